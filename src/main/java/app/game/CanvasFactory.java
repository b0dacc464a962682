/*
 * Chooses which Canvas the game draws on. The constructor probes for the FullCanvas class;
 * createCanvas then loads the full-screen canvas c when the probe succeeded, otherwise the plain
 * canvas a, and returns null if neither can be created.
 */
package app.game;

import javax.microedition.lcdui.Canvas;

final class CanvasFactory {
    public boolean fullCanvasAvailable = false;

    CanvasFactory() {
        // The probe runs only if GameEngine was constructed first and read the platform property;
        // otherwise the flag stays false.
        if (GameEngine.platform != null) {
            try {
                Class.forName("com.nokia.mid.ui.FullCanvas");

                this.fullCanvasAvailable = true;
            } catch (Throwable e) {
                this.fullCanvasAvailable = false;
            }
        }
    }

    final Canvas createCanvas() {
        if (fullCanvasAvailable) {
            try {
                Class fullCanvasClass = Class.forName("app.game.c");
                GameEngine.fullCanvasMode = true;

                return (Canvas) fullCanvasClass.newInstance();
            } catch (Throwable e) {
            }
        }

        try {
            Class plainCanvasClass = Class.forName("app.game.a");

            return (Canvas) plainCanvasClass.newInstance();
        } catch (Throwable e) {
        }

        return null;
    }
}
