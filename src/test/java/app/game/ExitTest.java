/*
 * Drives the main menu's Exit item against an empty record store. It then checks that the MIDlet
 * ends, that the engine's frame counter stops advancing, and that the settings come back as
 * records, with sound and difficulty read through their record keys.
 */
package app.game;

import static app.game.Phone.FIRE;
import static app.game.Phone.game;
import static app.game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, from a record store that holds nothing yet. */
public class ExitTest {
    @Test
    public void job13ExitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        GameState game = game();
        assertEquals("nothing saved yet", 0, game.saveData.getRecordCount());
        // Set directly so that the saved 3 can be told apart from the starting difficulty of 1.
        GameState.difficultyLevel = 3;
        Phone.moveTo(6);
        Phone.hold(FIRE);
        waitUntil("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof ww_Main));
        // Sampling the frame count and then sleeping half a second shows that no further frame ran
        // after the MIDlet ended.
        long frames = GameEngine.frameCount;
        Thread.sleep(500L);
        assertEquals("the engine has stopped", frames, GameEngine.frameCount);

        assertEquals("seven settings and the level record", 8, game.saveData.getRecordCount());
        game.saveData.findScoreRecord(5);
        assertEquals("sound", 1, game.saveData.readScore());
        game.saveData.findScoreRecord(7);
        assertEquals("difficulty", 3, game.saveData.readScore());
    }
}
