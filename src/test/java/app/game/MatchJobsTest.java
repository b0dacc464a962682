/*
 * Plays one match through the menus, with the tests run in name order. Each test starts where the
 * one before left the shared game: team select and the versus screen, key control and a shot from
 * the kick-off, half time forced by setting the clock, options reached from the pause menu, and
 * pausing by soft key and by hiding the canvas. The class setup only brings the game to the main
 * menu, so every test depends on the running MIDlet and the statics that earlier tests left
 * behind.
 */
package app.game;

import static app.game.Phone.DOWN;
import static app.game.Phone.FIRE;
import static app.game.Phone.LEFT;
import static app.game.Phone.RIGHT;
import static app.game.Phone.SOFT_LEFT;
import static app.game.Phone.UP;
import static app.game.Phone.game;
import static app.game.Phone.press;
import static app.game.Phone.waitFrames;
import static app.game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, a match, its halves and the pause menu, on the Nokia canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchJobsTest {
    @BeforeClass
    public static void startPhone() {
        Phone.toMainMenu();
    }

    /**
     * Looks up the live unit that the map placed with this code; Phone.unitFromMap throws an
     * AssertionError if no live unit carries it.
     */
    static Sprite unitWithCode(int code) {
        return game().units[Phone.unitFromMap(code)];
    }

    @Test
    public void job03NewGameChoosesTeamShowsVersusAndStartsTheMatch() {
        GameState game = game();
        press(FIRE);
        assertEquals(5, game.screenId);
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, game.playerTeam);
        press(LEFT);
        assertEquals(1, game.playerTeam);
        // Down, down, up nets one step, so the squad cursor ends on 2 without being clamped at
        // either end.
        press(DOWN);
        press(DOWN);
        press(UP);
        assertEquals("the squad scrolls", 2, game.subCursor);
        press(FIRE);
        assertEquals(4, game.screenId);
        assertEquals(1, game.playerTeam);
        assertEquals(2, game.aiTeam);
        assertEquals(0, GameState.round);

        // Phone.next waits until the versus screen accepts keys before FIRE leaves it; pressing
        // earlier would be ignored.
        Phone.next(4);
        Phone.kickOff();
        assertNotNull("the team's player frames", game.spriteImages[1][12]);
        assertNotNull("the opponent's player frames", game.spriteImages[2][12]);
        assertEquals(1, unitWithCode(26).team);
        assertEquals(2, unitWithCode(46).team);
    }

    @Test
    public void job04KeysMoveTheNearestPlayerAndShoot() {
        GameState game = game();
        final Sprite ball = game.units[GameState.ballUnit];
        // The taker index is captured here so that the later wait can tell when the ball has left
        // this unit.
        waitUntil("the kick-off taker on the ball", () -> GameState.ballHolder == GameState.nearestHomeUnit);
        int taker = GameState.ballHolder;
        Sprite player = game.units[taker];
        assertEquals(game.playerTeam, player.team);
        Sprite opponent = unitWithCode(46);
        int opponentX = opponent.posX;
        int opponentY = opponent.posY;
        int x = player.posX;

        // Holding 6 for two frames is enough to turn the player to heading 2 and move it to a
        // larger x.
        Phone.hold(Canvas.KEY_NUM6);
        waitFrames(2);
        Phone.release(Canvas.KEY_NUM6);
        assertEquals(2, player.heading);
        assertTrue("the player runs right", player.posX > x);

        // A fall of more than 16 in posY counts as the ball flying toward the top goal, which the
        // player's team attacks in the first half.
        final int y = ball.posY;
        press(Canvas.KEY_POUND);
        waitUntil("the shot", () -> GameState.ballHolder != taker);
        waitUntil("the ball to fly toward the top goal", () -> ball.posY < y - 16);
        // The opponent's position was sampled before any key was sent, so a change in either
        // coordinate shows that the computer moved it.
        assertTrue("the computer moves its players", opponent.posX != opponentX || opponent.posY != opponentY);
        assertTrue("the clock runs", game.matchClock > 0);
    }

    @Test
    public void job05HalfTimeShowsResultThenSecondHalfWithEndsSwapped() {
        final GameState game = game();
        Sprite bottomKicker = unitWithCode(26);
        Sprite topKicker = unitWithCode(46);
        // Just below the 27024 that RulesTest shows ending the first half, so half time comes
        // after a few clock steps instead of a full half.
        game.matchClock = 26976;
        waitUntil("half time", () -> game.screenId == 7);
        assertEquals(1, GameState.period);
        // Ends have changed: direction is -1 from here on.
        assertEquals(-1, game.direction);

        Phone.next(7);
        Phone.kickOff();
        assertEquals(game.texts[202], game.messageText);
        // After the swap, the unit placed with code 46 at the top belongs to the player's team,
        // and code 26 at the bottom to the computer's.
        assertEquals("the top half is now the player's team", game.playerTeam, topKicker.team);
        assertEquals(game.aiTeam, bottomKicker.team);
    }

    @Test
    public void job09OptionsFromThePauseMenuSkipDifficulty() {
        GameState game = game();
        Phone.pause();
        // Down then FIRE on the pause menu opens options, with the cursor starting on item 2
        // because item 1 is not offered here.
        press(DOWN);
        press(FIRE);
        assertEquals(10, game.screenId);
        assertEquals(2, game.menuCursor);
        press(UP);
        // Up from 2 skips item 1 and wraps to the last item, 5.
        assertEquals("difficulty is skipped", 5, game.menuCursor);
        press(DOWN);
        assertEquals(2, game.menuCursor);
        press(UP);
        press(FIRE);
        assertEquals("Back returns to the pause menu", 1, game.screenId);
        // Difficulty is still at its starting value because the cursor never reached it.
        assertEquals(1, GameState.difficultyLevel);
        // Resuming leaves the match running for job10.
        Phone.resume();
    }

    @Test
    public void job10PauseFreezesTheMatchUntilResume() {
        final GameState game = game();
        // The left soft key pauses on the full-screen canvas.
        press(SOFT_LEFT);
        assertEquals(1, game.screenId);
        int clock = game.matchClock;
        waitFrames(5);
        assertEquals("the clock stops", clock, game.matchClock);
        // FIRE with the cursor still on the first item resumes, and kickOff waits for play before
        // the clock is checked.
        press(FIRE);
        Phone.kickOff();
        waitUntil("the clock to run again", () -> game.matchClock > clock);

        // Showing another Displayable hides the canvas; the game has to fall back to the pause
        // menu on its own.
        ww_Main.display.setCurrent(new Form("Incoming call"));
        waitUntil("the pause menu while the canvas is hidden", () -> game.screenId == 1);
        // The canvas must be shown again before keys reach it, hence the wait.
        ww_Main.display.setCurrent(GameEngine.canvas);
        waitUntil("the canvas", () -> GameEngine.canvas.isShown());
        // Item 3 of the pause menu leaves the match for the main menu.
        Phone.moveTo(3);
        press(FIRE);
        assertEquals("Main menu", 3, game.screenId);
    }
}
