/*
 * Entry MIDlet. The constructor builds the engine, then the canvas factory, and starts the engine
 * thread on the chosen canvas before startApp runs. startApp shows that canvas and registers this
 * class as command listener only for the plain canvas; destroyApp clears the display and stops the
 * loop. When the pause command arrives outside the paused phase, commandAction opens screen 1 with
 * the menu cursor on entry 1.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ww_Main extends MIDlet implements CommandListener {
    public static Display display;
    public static GameEngine engine;
    public static CanvasFactory canvasFactory;
    
    public static int playingPhase = 0;
    public static int pausedPhase = 1;
    public static int matchScreen = 99;

    public static Command pauseCommand = new Command("Pause", Command.BACK, 2);

    public ww_Main() {
        display = Display.getDisplay(this);

        engine = new GameEngine();
        canvasFactory = new CanvasFactory();
        engine.start(this, canvasFactory.createCanvas());
    }

    public final void startApp() {
        if (!GameEngine.fullCanvasMode) {
            GameEngine.canvas.setCommandListener(this);
        }

        display.setCurrent(GameEngine.canvas);
    }
    
    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        engine.stop();
        notifyDestroyed();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // In full-canvas mode every command is ignored here.
        if (!GameEngine.fullCanvasMode) {
            if (command == pauseCommand) {
                if (GameEngine.game.phase != pausedPhase) {
                    GameEngine.game.setScreen(1);

                    GameEngine.game.menuCursor = 1;
                }
            }
        }
    }
}
