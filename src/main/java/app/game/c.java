package app.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// key codes: -1..-4 arrow keys (up, down, left, right), -6 left soft key
final class c extends FullCanvas {
    @SuppressWarnings("deprecation")
    protected final void keyReleased(int arg0) {
        GameEngine.handleKeyReleased(arg0);

        switch (arg0) {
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
            GameState.fireKey = false;

            break ;
        }
        }
    }
    @SuppressWarnings("deprecation")
    protected final void keyPressed(int arg0) {
        switch (arg0) {
        case -4: {
            GameState.keyRight = true;
            GameState.slideKey = true;

            break ;
        }
        case -3: {
            GameState.keyLeft = true;
            GameState.chipKey = true;

            break ;
        }
        case -1: {
            GameState.keyUp = true;
            GameState.chargeKey = true;

            break ;
        }
        case -2: {
            GameState.keyDown = true;
            GameState.lobKey = true;

            break ;
        }
        case -6: {
            GameState.fireKey = true;

            break ;
        }
        }

        GameEngine.handleKeyPressed(arg0);
    }
    
    @SuppressWarnings("deprecation")
    protected final void keyRepeated(int arg0) {
        keyPressed(arg0);
    }
    
    @SuppressWarnings("deprecation")
    protected final void paint(Graphics arg0) {
        GameEngine.paintFrame(arg0);
    }
}
