/*
 * Full-screen canvas used when FullCanvas is available. GameEngine ignores arrow game actions in
 * this mode, so this class maps the raw arrow and left soft key codes to GameState flags itself.
 * It also forwards every event to GameEngine, which handles the number keys, FIRE and selection.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// key codes: -1..-4 arrow keys (up, down, left, right), -6 left soft key
final class c extends FullCanvas {
    @SuppressWarnings("deprecation")
    protected final void keyReleased(int keyCode) {
        GameEngine.handleKeyReleased(keyCode);

        switch (keyCode) {
        case -4: {
            GameState.keyRight = false;

            break ;
        }
        case -3: {
            GameState.keyLeft = false;

            break ;
        }
        case -1: {
            GameState.keyUp = false;

            break ;
        }
        case -2: {
            GameState.keyDown = false;

            break ;
        }
        case -6: {
            GameState.keySoftLeft = false;

            break ;
        }
        }
    }
    @SuppressWarnings("deprecation")
    protected final void keyPressed(int keyCode) {
        // Flags are set before GameEngine.handleKeyPressed, so the handleSelect call made there
        // already sees this press.
        switch (keyCode) {
        case -4: {
            GameState.keyRight = true;
            GameState.rightPressed = true;

            break ;
        }
        case -3: {
            GameState.keyLeft = true;
            GameState.leftPressed = true;

            break ;
        }
        case -1: {
            GameState.keyUp = true;
            GameState.upPressed = true;

            break ;
        }
        case -2: {
            GameState.keyDown = true;
            GameState.downPressed = true;

            break ;
        }
        case -6: {
            // The soft key sets only its held flag, with no latched pressed flag.
            GameState.keySoftLeft = true;

            break ;
        }
        }

        GameEngine.handleKeyPressed(keyCode);
    }
    
    @SuppressWarnings("deprecation")
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    
    @SuppressWarnings("deprecation")
    protected final void paint(Graphics g) {
        GameEngine.paintFrame(g);
    }
}
