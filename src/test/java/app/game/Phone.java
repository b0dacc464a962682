package app.game;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host inside the
 * test's JVM (one run a test class, its record store in memory), sends keys
 * to the canvas that CanvasFactory made, and waits for the game's own frames.
 */
final class Phone {
    /**
     * Raw key codes sent to the display. They are negative, so they never clash with the number
     * keys, whose codes are positive characters such as Canvas.KEY_NUM4.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;

    /**
     * Set once and never cleared. Every test class in the JVM shares one running MIDlet, and a
     * later start() only waits for its canvas.
     */
    private static boolean started = false;

    static GameState game() {
        return GameEngine.game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Starts the MIDlet the way the emulator's launcher does, once a JVM. */
    static synchronized void start() {
        if (!started) {
            started = true;
            // The emulator runs on its own thread so that start() can return and poll. It is a
            // daemon so it does not keep the JVM alive once the tests end.
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "app.game.ww_Main"});
                }
            });
            host.setDaemon(true);
            host.start();
        }
        // A caller that finds the MIDlet already started also waits here, so no caller goes on
        // before the canvas is up.
        waitUntil("the MIDlet's canvas is shown",
                () -> game() != null && GameEngine.canvas.isShown());
    }

    /** Ends the MIDlet the way the phone does when it is switched off, then starts it again in the same emulator. */
    static void restart() {
        try {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitUntil("the MIDlet has ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof ww_Main));
        // a new start on a phone has fresh statics: back to the values the class starts with
        GameState.round = 0;
        GameState.savedLevel = 0;
        GameState.musicOn = 1;
        GameState.difficultyLevel = 1;
        GameState.showEffects = 1;
        GameState.showTiles = 1;
        // This keeps the old game so the wait below can tell the new one apart by identity.
        // Without it, the old canvas being shown would pass at once.
        final GameState before = game();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil("the MIDlet has started again", () -> game() != before && GameEngine.canvas.isShown());
    }

    static void hold(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    /** A key pressed and released, then two frames for the game to take it in. */
    static void press(int key) {
        hold(key);
        release(key);
        // Two frames let the engine read the key flags after both press and release have set them.
        waitFrames(2);
    }

    static void waitFrames(int frames) {
        final GameState game = game();
        // Counts from the frame of the game seen now. For example, frameCount 100 and frames 2
        // waits for frame 102.
        final int until = game.frameCount + frames;
        waitUntil(frames + " frames", () -> game.frameCount >= until);
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 60 s, polling every 20 ms. fail() throws, so the loop never runs past the
        // deadline.
        long end = System.currentTimeMillis() + 60000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    /** On a screen that takes keys only after its 20 frames: waits for them, then presses FIRE. */
    static void next(final int screen) {
        waitUntil("screen " + screen, () -> game().screenId == screen);
        // Both must hold before FIRE is pressed, or the screen drops the key.
        waitUntil("screen " + screen + " to take keys",
                () -> game().messageTimer > 21 && game().transitionFrames == 0);
        press(FIRE);
    }

    /** From the logo, or from a screen that any key leaves, to the main menu with the cursor on New game. */
    static void toMainMenu() {
        start();
        // Screen 9 is the logo; the screens that follow it each take FIRE in turn.
        if (game().screenId == 9) {
            next(9);
            next(8);
            next(0);
        } else if (game().screenId != 3) {
            press(FIRE);
        }
        waitUntil("the main menu", () -> game().screenId == 3);
        moveTo(1);
    }

    /** Moves the menu cursor with the down key. */
    static void moveTo(final int item) {
        // At most 8 presses, so a cursor that never reaches the item cannot loop for ever. The
        // wait below then fails on its timeout.
        for (int i = 0; i < 8 && game().menuCursor != item; i++) {
            press(DOWN);
        }
        waitUntil("menu item " + item, () -> game().menuCursor == item);
    }

    /** New game with team 0, through the versus screen, until the kick-off is played. */
    static void newMatch() {
        toMainMenu();
        press(FIRE);
        waitUntil("team select", () -> game().screenId == 5);
        press(FIRE);
        next(4);
        kickOff();
    }

    /** Waits for the match screen and its kick-off message to pass. */
    static void kickOff() {
        waitUntil("the match", () -> game().screenId == ww_Main.matchScreen && game().phase == ww_Main.playingPhase);
        waitUntil("play", () -> game().playPhase == 1);
    }

    /** The index of the unit that the map placed with the given code (26-35 home, 46-55 away). */
    static int unitFromMap(int code) {
        // Only live units count, so a map code found on a removed unit is skipped.
        for (int i = 0; i < GameState.unitCount; i++) {
            if (game().units[i].life > 0 && game().units[i].mapCode == code) {
                return i;
            }
        }
        throw new AssertionError("no unit from map code " + code);
    }

    /** Pauses the match through the game's own pause (the engine then paints the pause menu only). */
    static void pause() {
        // The full-screen canvas has no commands, so the left soft key pauses. The plain canvas
        // pauses by its command, sent straight to the display.
        if (GameEngine.fullCanvasMode) {
            press(SOFT_LEFT);
        } else {
            display().commandAction(ww_Main.pauseCommand, GameEngine.canvas);
        }
        waitUntil("the pause menu", () -> game().screenId == 1);
        // Lets the engine run after the switch, so that callers find the pause menu already
        // painted.
        waitFrames(2);
    }

    /** Resume from the pause menu. */
    static void resume() {
        // Resume is item 1; the cursor is moved up to it, never down.
        while (game().menuCursor != 1) {
            press(UP);
        }
        press(FIRE);
        kickOff();
    }

    private Phone() {
    }
}
