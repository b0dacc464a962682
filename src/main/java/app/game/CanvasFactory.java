package app.game;

import javax.microedition.lcdui.Canvas;

final class CanvasFactory {
    public boolean fullCanvasAvailable = false;

    CanvasFactory() {
        if (GameEngine.platform != null) {
            try {
                Class.forName("com.nokia.mid.ui.FullCanvas");

                this.fullCanvasAvailable = true;
            } catch (Throwable exception1) {
                this.fullCanvasAvailable = false;
            }
        }
    }

    final Canvas createCanvas() {
        if (fullCanvasAvailable) {
            try {
                Class fullScreenFactoryClass = Class.forName("app.game.c");
                GameEngine.fullCanvasMode = true;

                return (Canvas) fullScreenFactoryClass.newInstance();
            } catch (Throwable exception2) {
            }
        }

        try {
            Class basicFactoryClass = Class.forName("app.game.a");

            return (Canvas) basicFactoryClass.newInstance();
        } catch (Throwable exception3) {
        }

        return null;
    }
}
