/*
 * Plays tournament matches through a simulated phone and checks round progress, the saved Continue
 * point, the hall of fame and the champion screen. Tests run in name order, and the job tests
 * share state: job06 saves round 1, job07 restarts and resumes that save, and job08 plays the
 * resumed match and loses. The final test starts fresh and reuses the hall of fame left by job08.
 * Scores are forced by writing GameState fields directly.
 */
package app.game;

import static app.game.Phone.DOWN;
import static app.game.Phone.FIRE;
import static app.game.Phone.game;
import static app.game.Phone.press;
import static app.game.Phone.waitUntil;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rounds, Continue after a restart, the hall of fame and the champion, on the Nokia canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentJobsTest {
    /**
     * Runs once before all tests, so only the first test begins at the main menu; later tests
     * start where the previous one stopped.
     */
    @BeforeClass
    public static void startPhone() {
        Phone.toMainMenu();
    }

    /** Plays both halves through the game's own frames, with the clock moved on to 45:00, ending on the given score. */
    static void playToFullTime(int homeGoals, int awayGoals) {
        final GameState game = game();
        game.matchClock = 26976;
        waitUntil("half time", () -> game.screenId == 7);
        Phone.next(7);
        Phone.kickOff();
        // Written after the second kick-off and before the clock jump, so full time sees exactly
        // the given score.
        GameState.homeGoals = homeGoals;
        GameState.awayGoals = awayGoals;
        game.matchClock = 26976;
        // Half time uses the same screen 7, so period 2 is what marks full time.
        waitUntil("full time", () -> game.screenId == 7 && GameState.period == 2);
        Phone.next(7);
    }

    /**
     * The record lookup must come before the read, since readScore reads from the record
     * findScoreRecord selected.
     */
    static int saved(int level) {
        game().saveData.findScoreRecord(level);
        return game().saveData.readScore();
    }

    @Test
    public void job06WinLeadsToTheNextRoundAgainstTheNextTeam() {
        Phone.newMatch();
        GameState game = game();
        assertEquals(0, game.playerTeam);
        assertEquals(1, game.aiTeam);
        playToFullTime(2, 0);
        assertEquals("versus the next team", 4, game.screenId);
        assertEquals(1, GameState.round);
        assertEquals(2, game.aiTeam);
        assertEquals(2, game.totalScore);
        assertEquals("the round is saved", 1, saved(8));
    }

    @Test
    public void job07ContinueResumesTheSavedRoundAfterRestart() {
        Phone.restart();
        Phone.toMainMenu();
        GameState game = game();
        // The 1 is the round that job06 saved.
        assertEquals(1, GameState.savedLevel);
        press(DOWN);
        assertEquals("Continue is offered", 2, game.menuCursor);
        press(FIRE);
        assertEquals(4, game.screenId);
        assertEquals(1, GameState.round);
        assertEquals(0, game.playerTeam);
        assertEquals(2, game.aiTeam);
    }

    @Test
    public void job08LossEndsTheTournamentAndEntersTheHallOfFame() {
        GameState game = game();
        Phone.next(4);
        Phone.kickOff();
        playToFullTime(0, 1);
        assertEquals("knocked out", 2, game.screenId);
        press(FIRE);
        Phone.moveTo(4);
        press(FIRE);
        assertEquals(11, game.screenId);
        assertEquals(0, game.topTeam);
        // Worked example: 2 goals from job06's win plus 0 from this loss gives 2.
        assertEquals("the goals of both rounds", 2, game.topGoals);
        assertEquals(1, game.topRounds);
        assertEquals(-1, game.midTeam);

        Phone.restart();
        // game() is fetched again after the restart, because the old reference would still show
        // the earlier state.
        game = game();
        assertEquals("kept in the record store", 2, game.topGoals);
        assertEquals(0, game.topTeam);
    }

    @Test
    public void tournamentWonInTheFinalShowsTheChampionScreen() {
        Phone.newMatch();
        GameState game = game();
        GameState.round = 8;
        playToFullTime(3, 1);
        assertEquals("the champion screen", 2, game.screenId);
        assertEquals(9, GameState.round);
        assertEquals(0, GameState.savedLevel);
        assertEquals("the new best entry", 3, game.topGoals);
        assertEquals(9, game.topRounds);
        // The earlier best of 2 goals from job08 moves down to the middle entry.
        assertEquals(2, game.midGoals);
    }
}
