/*
 * Plain Canvas used when the full-screen canvas is not chosen; it forwards key and paint events to
 * GameEngine's static handlers.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class a extends Canvas {
    @SuppressWarnings("deprecation")
    protected final void keyReleased(int keyCode) {
        GameEngine.handleKeyReleased(keyCode);
    }

    @SuppressWarnings("deprecation")
    protected final void keyPressed(int keyCode) {
        GameEngine.handleKeyPressed(keyCode);
    }

    /**
     * Repeats of a held key count as fresh presses, so the pressed flags and handleSelect fire
     * again on each repeat.
     */
    @SuppressWarnings("deprecation")
    protected final void keyRepeated(int keyCode) {
        GameEngine.handleKeyPressed(keyCode);
    }

    @SuppressWarnings("deprecation")
    protected final void paint(Graphics g) {
        GameEngine.paintFrame(g);
    }
}
