/*
 * Walks a freshly started MIDlet through its start sequence and main menu, with the tests run in
 * name order. It covers the logo, the credits, the title with its loaded images, the main menu's
 * wrap and skip rules, the three extra select keys, options that survive a restart, help, sound
 * through the player object, and the canvas type. Each test after the first returns to the main
 * menu through Phone.toMainMenu, but statics such as sound and difficulty carry over from one test
 * to the next.
 */
package app.game;

import static app.game.Phone.DOWN;
import static app.game.Phone.FIRE;
import static app.game.Phone.SOFT_LEFT;
import static app.game.Phone.UP;
import static app.game.Phone.game;
import static app.game.Phone.press;
import static app.game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, main menu, options, help and sound, on the Nokia canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void job01StartShowsLogoCreditsLoadingTitleThenMainMenu() {
        // The screens advance on the game's own frames, so each step is awaited rather than
        // asserted at once.
        waitUntil("the logo", () -> game().screenId == 9);
        assertNotNull("/legal.png", game().logoImage);
        Phone.next(9);
        waitUntil("the credits", () -> game().screenId == 8);
        for (int i = 48; i <= 54; i++) {
            assertNotNull("credits text " + i, game().texts[i]);
        }
        Phone.next(8);
        waitUntil("the title", () -> game().screenId == 0);
        assertNotNull("/titlechar1.png", game().logoImage);
        // The last slots of the small-image and sprite-image tables are already filled by the time
        // the title appears.
        assertNotNull("the last image of /spakdata", game().smallImages[6][3]);
        assertNotNull("the last flag", game().spriteImages[9][13]);
        Phone.next(0);
        waitUntil("the main menu", () -> game().screenId == 3);
        assertNotNull("/titlechar3.png", game().backdropImage);
        assertEquals(1, game().menuCursor);
    }

    @Test
    public void job02MainMenuMovesSkipsContinueAndSelectsWithEachKey() {
        Phone.toMainMenu();
        press(DOWN);
        // With savedLevel 0, item 2 cannot be chosen, so one Down goes from 1 straight to 3.
        assertEquals("Continue is skipped with no saved round", 3, game().menuCursor);
        press(UP);
        press(UP);
        // Up from 3 skips 2 to reach 1, and the next Up wraps to the last item, 6.
        assertEquals("up from New game wraps to Exit", 6, game().menuCursor);
        press(DOWN);
        assertEquals(1, game().menuCursor);

        Phone.moveTo(4);
        // Star, pound and the left soft key each select the item under the cursor, so the cursor
        // is placed first.
        press(Canvas.KEY_STAR);
        assertEquals("* selects Hall of fame", 11, game().screenId);
        // FIRE leaves Hall of fame so that the menu can be used again.
        press(FIRE);
        Phone.moveTo(5);
        press(Canvas.KEY_POUND);
        assertEquals("# selects Options", 10, game().screenId);
        // In options, item 5 is Back.
        Phone.moveTo(5);
        press(SOFT_LEFT);
        assertEquals("the left soft key selects Back", 3, game().screenId);
    }

    @Test
    public void job09OptionsChangeAndReturnAtNextStart() {
        Phone.toMainMenu();
        Phone.moveTo(5);
        press(FIRE);
        assertEquals(10, game().screenId);
        assertEquals(1, game().menuCursor);
        // Each FIRE changes the option under the cursor: difficulty steps from 1 to 2, and the
        // three flags below it go from 1 to 0.
        press(FIRE);
        assertEquals(2, GameState.difficultyLevel);
        press(DOWN);
        press(FIRE);
        assertEquals(0, GameState.musicOn);
        press(DOWN);
        press(FIRE);
        assertEquals(0, GameState.showEffects);
        press(DOWN);
        press(FIRE);
        assertEquals(0, GameState.showTiles);
        press(DOWN);
        press(FIRE);
        assertEquals("Back returns to the main menu", 3, game().screenId);

        // Phone.restart destroys the MIDlet and resets these statics to their class values, so the
        // values seen afterwards can only come from the record store.
        Phone.restart();
        assertEquals(2, GameState.difficultyLevel);
        assertEquals(0, GameState.musicOn);
        assertEquals(0, GameState.showEffects);
        assertEquals(0, GameState.showTiles);
    }

    @Test
    public void job11HelpShowsTheControlsAndAnyKeyGoesBack() {
        Phone.toMainMenu();
        Phone.moveTo(3);
        press(FIRE);
        assertEquals(6, game().screenId);
        for (int i = 2; i <= 10; i++) {
            assertNotNull("help text " + i, game().texts[i]);
        }
        press(Canvas.KEY_NUM0);
        assertEquals(3, game().screenId);
    }

    @Test
    public void job12SoundPlaysThroughMmapiOnlyWhileSoundIsOn() {
        Phone.toMainMenu();
        // Sound is forced off directly; the two FIRE presses below open Help and leave it.
        GameState.musicOn = 0;
        Object before = game().sound.player;
        Phone.moveTo(3);
        press(FIRE);
        press(FIRE);
        // The same player reference means no new track was created.
        assertSame("no track while sound is off", before, game().sound.player);

        Phone.moveTo(5);
        press(FIRE);
        // Option 2 toggles sound back on.
        Phone.moveTo(2);
        press(FIRE);
        assertEquals(1, GameState.musicOn);
        Phone.moveTo(5);
        press(FIRE);
        before = game().sound.player;
        Phone.moveTo(3);
        press(FIRE);
        // Each select while sound is on replaces the player object.
        assertNotSame("a select plays a track", before, game().sound.player);
        assertNotNull(game().sound.player);
        // Leaves Help.
        press(FIRE);
    }

    @Test
    public void job14NokiaCanvasIsFullScreen() {
        // Phone.start does nothing more than wait for the canvas when the MIDlet is already
        // running.
        Phone.start();
        // With this canvas class in place, the engine reports full-screen mode and the canvas gets
        // the whole 220-pixel height.
        assertEquals("app.game.c", GameEngine.canvas.getClass().getName());
        assertTrue(GameEngine.fullCanvasMode);
        assertEquals(220, GameEngine.canvas.getHeight());
    }
}
