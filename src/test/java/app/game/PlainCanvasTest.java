/*
 * Runs the game on the plain MIDP canvas, where pausing is a Pause command rather than a soft key.
 * Its tests check that the command is shown only during play and that the canvas is shorter than
 * 220 pixels to leave room for commands. They also check that a held 4 key keeps the LEFT game
 * action from registering.
 */
package app.game;

import static app.game.Phone.game;
import static app.game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.ui.CommandUI;

/** A phone without the Nokia UI: the plain MIDP canvas, run without the stand-in on the class path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlainCanvasTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * Scans the commands shown on the current screen for the game's pause command, comparing by
     * identity; it returns false when none match.
     */
    static boolean pauseCommandShown() {
        for (Object command : Phone.display().getCurrentUI().getCommandsUI()) {
            if (((CommandUI) command).getCommand() == ww_Main.pauseCommand) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job10PauseCommandPausesTheMatchOnThePlainCanvas() {
        Phone.newMatch();
        assertTrue("Pause in the match", pauseCommandShown());
        Phone.pause();
        // The engine is in its paused phase, not merely showing screen 1.
        assertEquals(ww_Main.pausedPhase, game().phase);
        assertFalse("no Pause in the pause menu", pauseCommandShown());
        Phone.resume();
        assertTrue(pauseCommandShown());
    }

    @Test
    public void job14PlainCanvasWhenTheNokiaUiIsMissing() {
        assertEquals("app.game.a", GameEngine.canvas.getClass().getName());
        assertFalse(GameEngine.fullCanvasMode);
        assertTrue("room for the commands", GameEngine.canvas.getHeight() < 220);
    }

    @Test
    public void numberKeyWinsOverTheLeftGameAction() {
        // The finally block releases 4 and clears its latched press, so no held key leaks into
        // later tests even if an assertion fails.
        try {
            Phone.hold(Phone.LEFT);
            // Plain LEFT is taken as expected when nothing else is held, which makes the later
            // negative check meaningful.
            waitUntil("left", () -> GameState.keyLeft);
            Phone.release(Phone.LEFT);
            waitUntil("left released", () -> !GameState.keyLeft);

            Phone.hold(Canvas.KEY_NUM4);
            waitUntil("4", () -> GameState.keyLeftAlt);
            // A full press of LEFT while 4 is down must set neither the held flag nor the pressed
            // flag.
            Phone.press(Phone.LEFT);
            assertFalse("4 held: LEFT is not taken as well", GameState.keyLeft);
            assertFalse(GameState.leftPressed);
        } finally {
            Phone.release(Canvas.KEY_NUM4);
            GameState.leftAltPressed = false;
        }
    }
}
