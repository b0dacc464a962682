package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class a extends Canvas {
    @SuppressWarnings("deprecation")
    protected final void keyReleased(int arg0) {
        GameEngine.handleKeyReleased(arg0);
    }

    @SuppressWarnings("deprecation")
    protected final void keyPressed(int args) {
        GameEngine.handleKeyPressed(args);
    }

    @SuppressWarnings("deprecation")
    protected final void keyRepeated(int args) {
        GameEngine.handleKeyPressed(args);
    }

    @SuppressWarnings("deprecation")
    protected final void paint(Graphics arg0) {
        GameEngine.paintFrame(arg0);
    }
}
