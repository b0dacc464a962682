/*
 * Calls the game's rule methods directly on a live match. The class setup starts a new match and
 * pauses it, so the engine paints only the pause menu and leaves alone the fields the tests set.
 * The kickOff helper resets period, score, ends and kick-off team and lays the match out again,
 * giving each test a known first-half start. The tests cover the score-record layout, hall-of-fame
 * ranking, text loading, unit placement, goal and out-of-play rules, the half-time clock, menu
 * cursor moves and the kick keys. Most of them restore the statics they change in finally blocks.
 */
package app.game;

import static app.game.Phone.game;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running game while its match is
 * paused (the engine then paints the pause menu only and leaves the match alone).
 */
public class RulesTest {
    @BeforeClass
    public static void pausedMatch() {
        Phone.newMatch();
        Phone.pause();
    }

    /** A first-half kick-off for the player's team, laid out anew from the map. */
    static GameState kickOff() {
        GameState game = game();
        GameState.period = 0;
        GameState.homeGoals = 0;
        GameState.awayGoals = 0;
        // Direction 1 is the first-half layout; job05 sees -1 after half time.
        game.direction = 1;
        game.kickOffTeam = game.playerTeam;
        // startMatch places every unit from the map again, so each test starts from the same
        // layout whatever the previous test moved.
        game.startMatch();
        return game;
    }

    @Test
    public void scoreStoreKeepsOneRecordALevelInItsLayout() throws Exception {
        ScoreStore store = game().saveData;
        assertTrue(store.saveLevel(30));
        assertTrue(store.saveScore(1234, 7));
        assertTrue(store.saveLevel(31));
        assertTrue(store.saveScore(-5, 0));
        // The count is taken after levels 30 and 31 have both been written, so saving level 30
        // once more must leave it unchanged.
        int records = store.getRecordCount();
        store.saveLevel(30);
        store.saveScore(99, 0);
        assertEquals("saving a level again rewrites its record", records, store.getRecordCount());
        store.findScoreRecord(31);
        assertEquals(-5, store.readScore());
        store.findScoreRecord(30);
        assertEquals(99, store.readScore());
        // findScoreRecord still returns true for a level that was never saved, and readScore then
        // yields 0.
        assertTrue(store.findScoreRecord(32));
        assertEquals("a level never saved reads 0", 0, store.readScore());

        byte[] level30 = null;
        byte[] levelRecord = null;
        // Opened without create, straight through RMS, to inspect the raw records behind the
        // ScoreStore API.
        RecordStore rms = RecordStore.openRecordStore("wfbScores", false);
        RecordEnumeration all = rms.enumerateRecords(null, null, false);
        while (all.hasNextElement()) {
            byte[] record = all.nextRecord();
            // Records are told apart by length: a 13-byte record with index 4 equal to 30 is level
            // 30's score record, and a 5-byte record is the level record, of which there must be
            // exactly one.
            if (record.length == 13 && record[4] == 30) {
                level30 = record;
            } else if (record.length == 5) {
                assertNull("one level record", levelRecord);
                levelRecord = record;
            }
        }
        assertArrayEquals(new byte[] {2, 0, 0, 0, 30, 0, 0, 0, 99, 0, 0, 0, 0}, level30);
        assertArrayEquals("the last level saved", new byte[] {1, 0, 0, 0, 30}, levelRecord);
    }

    /**
     * Sets team, goals and rounds, saves them, then loads, so the top, middle and low fields show
     * what the store now holds.
     */
    static void enterHallOfFame(int team, int goals, int rounds) {
        GameState game = game();
        game.playerTeam = (byte) team;
        game.totalScore = goals;
        GameState.round = rounds;
        game.saveHallOfFame();
        game.loadHallOfFame();
    }

    @Test
    public void saveHallOfFameKeepsTheBestThreeInOrder() {
        GameState game = game();
        byte playerTeam = game.playerTeam;
        try {
            enterHallOfFame(4, 3, 2);
            enterHallOfFame(5, 5, 4);
            enterHallOfFame(6, 1, 1);
            // Read as team, goals, rounds triples from the top: goals 5, 3 and 1 rank in that
            // order whatever the entry order.
            assertArrayEquals(new int[] {5, 5, 4, 4, 3, 2, 6, 1, 1}, hallOfFame());
            enterHallOfFame(7, 4, 3);
            // Team 7 with 4 goals lands between 5 and 3; the old middle (4, 3, 2) moves to the
            // bottom and (6, 1, 1) drops out.
            assertArrayEquals("a new second moves the second down", new int[] {5, 5, 4, 7, 4, 3, 4, 3, 2}, hallOfFame());
            enterHallOfFame(8, 2, 1);
            // Team 8's 2 goals are below the lowest 3, so the table is unchanged.
            assertArrayEquals("below the third stays out", new int[] {5, 5, 4, 7, 4, 3, 4, 3, 2}, hallOfFame());
        } finally {
            // Restores the fields the entries overwrote, so the paused match keeps its own team.
            game.playerTeam = playerTeam;
            GameState.round = 0;
            game.totalScore = 0;
        }
    }

    /**
     * Flattens the three ranks into team, goals, rounds triples, top first, for a single array
     * comparison.
     */
    static int[] hallOfFame() {
        GameState g = game();
        return new int[] {g.topTeam, g.topGoals, g.topRounds, g.midTeam, g.midGoals, g.midRounds,
            g.lowTeam, g.lowGoals, g.lowRounds};
    }

    @Test
    public void loadTextLinesSkipsEmptyLinesAndDecodesUtf8() {
        // Asking for 3 lines from the test resource; the expected texts show blank lines skipped
        // and non-ASCII text decoded as UTF-8.
        String[] lines = game().loadTextLines("/lines.txt", 3);
        assertEquals("Kick off", lines[0]);
        assertEquals("Caf\u00e9", lines[1]);
        assertEquals("\u8db3\u7403", lines[2]);
        // Index 3 exists but stays null: no more than the three requested lines are read.
        assertNull("no more than asked for", lines[3]);
    }

    @Test
    public void setupUnitsPlacesTeamsBallRefereeAndKickOffFromTheMap() {
        GameState game = kickOff();
        int home = 0;
        int away = 0;
        int balls = 0;
        int referees = 0;
        int elements = 0;
        // Counts live units by type: a type equal to a team with the matching team field is that
        // side's player, 16 the ball, 19 the referee, and 17 or 18 the counted elements; any type
        // below 16 must also have a positive anchor.
        for (Sprite unit : game.units) {
            if (unit.life > 0) {
                if (unit.type < 16) {
                    assertTrue("an anchor", unit.anchorX > 0 && unit.anchorY > 0);
                }
                if (unit.type == game.playerTeam && unit.team == game.playerTeam) {
                    home++;
                } else if (unit.type == game.aiTeam && unit.team == game.aiTeam) {
                    away++;
                } else if (unit.type == 16) {
                    balls++;
                } else if (unit.type == 19) {
                    referees++;
                } else if (unit.type == 17 || unit.type == 18) {
                    elements++;
                }
            }
        }
        // Expected counts: 10 per side, one ball, one referee and two units of types 17 and 18.
        assertArrayEquals(new int[] {10, 10, 1, 1, 2}, new int[] {home, away, balls, referees, elements});
        // Half the pitch height in pixels; the keepers, codes 35 and 55, must lie on opposite
        // sides of it.
        int half = GameState.mapRows * GameState.tileSize / 2;
        assertTrue("the player's keeper at the bottom goal", game.units[Phone.unitFromMap(35)].posY > half);
        assertTrue("the computer's keeper at the top goal", game.units[Phone.unitFromMap(55)].posY < half);

        Sprite ball = game.units[GameState.ballUnit];
        Sprite taker = game.units[Phone.unitFromMap(26)];
        // On the player's kick-off, taker 26 and the ball both stand on the home kick-off point.
        assertEquals(game.homeKickOffX, taker.posX);
        assertEquals(game.homeKickOffY, taker.posY);
        assertEquals(game.homeKickOffX, ball.posX);
        assertEquals(game.homeKickOffY, ball.posY);

        // setupUnits alone, without startMatch, re-lays the units for the computer's kick-off.
        game.kickOffTeam = game.aiTeam;
        game.setupUnits();
        taker = game.units[Phone.unitFromMap(46)];
        assertEquals("the computer's kick-off", game.awayKickOffX, taker.posX);
        assertEquals(game.awayKickOffY, taker.posY);
        // In this case the ball sits 2 pixels left of the away kick-off point, not on it.
        assertEquals(game.awayKickOffX - 2, ball.posX);
    }

    @Test
    public void resolveMoveCountsGoalsAndGivesGoalKicksAndCorners() {
        GameState game = kickOff();
        int tile = GameState.tileSize;
        Sprite ball = game.units[GameState.ballUnit];
        // A holder index equal to unitCount means no unit holds the ball, so resolveMove treats it
        // as loose.
        GameState.ballHolder = GameState.unitCount;
        // Tile (24, 4) at height 0 lies in the top goal: the player's team scores, the message is
        // their name plus text 199, and the kick-off passes to the other side.
        ball.posX = 24 * tile;
        ball.posY = 4 * tile;
        ball.height = 0;
        assertEquals(GameState.STEP_DONE, game.resolveMove(new Bounds(), GameState.ballUnit, 0));
        assertEquals("a goal in the top goal is the player's", 1, GameState.homeGoals);
        assertEquals(0, GameState.awayGoals);
        assertEquals(game.teamName(game.playerTeam, false) + game.texts[199], game.messageText);
        assertEquals("the other team kicks off", game.aiTeam, game.kickOffTeam);

        // Last touched by home unit 27, the same spot at height 30 goes over the bar: no goal,
        // text 200, and the computer's keeper becomes the last touch, with the ball on his anchor
        // for the goal kick.
        GameState.lastTouchUnit = Phone.unitFromMap(27);
        ball.posX = 24 * tile;
        ball.posY = 4 * tile;
        ball.height = 30;
        assertEquals(GameState.STEP_DONE, game.resolveMove(new Bounds(), GameState.ballUnit, 0));
        assertEquals("over the bar is no goal", 1, GameState.homeGoals);
        assertEquals(game.texts[200], game.messageText);
        Sprite keeper = game.units[Phone.unitFromMap(55)];
        assertEquals("a goal kick for the computer's keeper", Phone.unitFromMap(55), GameState.lastTouchUnit);
        assertEquals(keeper.anchorX, ball.posX);
        assertEquals(keeper.anchorY, ball.posY);

        // Tile (10, 4) last touched by away unit 47 gives a corner: the ball moves to tile (7, 5),
        // and a player of the player's team is placed on it as the new last touch.
        GameState.lastTouchUnit = Phone.unitFromMap(47);
        ball.posX = 10 * tile;
        ball.posY = 4 * tile;
        ball.height = 0;
        assertEquals(GameState.STEP_DONE, game.resolveMove(new Bounds(), GameState.ballUnit, 0));
        assertEquals("a corner", 7 * tile, ball.posX);
        assertEquals(5 * tile, ball.posY);
        Sprite corner = game.units[GameState.lastTouchUnit];
        assertEquals("taken by the player's team", game.playerTeam, corner.team);
        assertEquals(ball.posX, corner.posX);
        assertEquals(ball.posY, corner.posY);
    }

    @Test
    public void drawHudEndsTheHalfAfter45MinutesAndPlaysAGoldenGoalAfterADraw() {
        GameState game = kickOff();
        // An off-screen image supplies a Graphics, so drawHud runs its clock logic without
        // touching the display.
        Graphics g = Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics();
        GameState.ballHolder = GameState.unitCount;
        try {
            // At 27000, which the message calls 45:00, the first half goes on; one step of 24 past
            // it ends the half.
            game.matchClock = 27000;
            game.drawHud(g);
            assertEquals("45:00 is still the first half", 0, GameState.period);
            game.matchClock += 24;
            game.drawHud(g);
            assertEquals(1, GameState.period);
            assertEquals("the half-time result", 7, game.screenId);
            // Half time swaps ends, flags the pending swap and resets the clock to 0.
            assertEquals("ends change", -1, game.direction);
            assertEquals(1, game.pendingSwap);
            assertEquals(0, game.matchClock);

            // At 1-1 after time in the second half, play continues: period stays 1 and text 201 is
            // shown.
            GameState.homeGoals = 1;
            GameState.awayGoals = 1;
            game.matchClock = 27024;
            game.drawHud(g);
            assertEquals("a draw plays on", 1, GameState.period);
            assertEquals(game.texts[201], game.messageText);
            assertEquals(1, game.frameOffset);

            // A goal that breaks the draw ends the match: period 2 and the result screen 7.
            GameState.homeGoals = 2;
            game.drawHud(g);
            assertEquals("the golden goal ends it", 2, GameState.period);
            assertEquals(7, game.screenId);
        } finally {
            // Screen 1 is the pause menu again, so the engine goes back to leaving the match
            // alone.
            game.setScreen(1);
        }
    }

    /**
     * Sets exactly one direction flag from the key, runs one cursor step that must not count as a
     * selection, and returns the new cursor.
     */
    static int moveCursor(int key, int items) {
        GameState.keyUp = key == Phone.UP;
        GameState.keyDown = key == Phone.DOWN;
        GameState.keyLeft = key == Phone.LEFT;
        GameState.keyRight = key == Phone.RIGHT;
        assertFalse(game().moveMenuCursor(items));
        return game().menuCursor;
    }

    @Test
    public void moveMenuCursorWrapsAndSkipsWhatCannotBeChosen() {
        GameState game = game();
        try {
            game.screenId = 3;
            // Main menu with no saved round: 1 down skips 2 to 3, then wraps both ways between 1
            // and 6; with a saved level, 2 becomes reachable.
            GameState.savedLevel = 0;
            game.menuCursor = 1;
            assertEquals("Continue skipped", 3, moveCursor(Phone.DOWN, 6));
            assertEquals(1, moveCursor(Phone.UP, 6));
            assertEquals("wraps to the bottom", 6, moveCursor(Phone.UP, 6));
            assertEquals("wraps to the top", 1, moveCursor(Phone.DOWN, 6));
            GameState.savedLevel = 1;
            assertEquals("Continue with a saved round", 2, moveCursor(Phone.DOWN, 6));

            game.screenId = 10;
            // Options entered from the pause menu skip item 1: 5 down wraps past 1 to 2, and 2 up
            // wraps to 5; entered from the main menu, 5 down lands on 1.
            game.optionsReturnScreen = 1;
            game.menuCursor = 5;
            assertEquals("difficulty skipped from the pause menu", 2, moveCursor(Phone.DOWN, 5));
            assertEquals(5, moveCursor(Phone.UP, 5));
            game.optionsReturnScreen = 3;
            assertEquals(1, moveCursor(Phone.DOWN, 5));

            game.screenId = 5;
            game.menuCursor = 1;
            // On team select, left and right wrap over the 10 teams, while the squad cursor clamps
            // at 1 and 12 instead of wrapping.
            assertEquals("left from the first team to the last", 10, moveCursor(Phone.LEFT, 10));
            assertEquals(1, moveCursor(Phone.RIGHT, 10));
            game.subCursor = 12;
            moveCursor(Phone.DOWN, 10);
            assertEquals("the squad ends at twelve", 12, game.subCursor);
            game.subCursor = 1;
            moveCursor(Phone.UP, 10);
            assertEquals(1, game.subCursor);

            // With star set, the call reports a selection and leaves the cursor where it was.
            GameState.keyStar = true;
            assertTrue("a select key selects", game.moveMenuCursor(10));
            assertEquals(1, game.menuCursor);
        } finally {
            GameState.keyStar = false;
            // Clears every key flag and savedLevel and returns to the pause menu, so later tests
            // see no key held and no Continue item.
            GameState.keyUp = GameState.keyDown = GameState.keyLeft = GameState.keyRight = false;
            GameState.savedLevel = 0;
            game.setScreen(1);
        }
    }

    @Test
    public void starPassesHashShootsAndWithoutTheBallBothTackle() {
        GameState game = kickOff();
        int taker = Phone.unitFromMap(26);
        Sprite player = game.units[taker];
        Sprite ball = game.units[GameState.ballUnit];
        // Makes unit 26 both the controlled unit and the ball holder, so the keys act as if it has
        // the ball.
        GameState.nearestHomeUnit = (byte) taker;
        GameState.ballHolder = taker;

        // Star starts a kick with shooting 0, which makes it a pass, and the press flag is
        // consumed so that one press gives one kick.
        GameState.starPressed = true;
        game.updateControlledUnit(null);
        assertEquals("* kicks", 1, player.kickTimer);
        assertEquals("a pass", 0, player.shooting);
        assertFalse("one key press, one kick", GameState.starPressed);
        GameState.poundPressed = true;
        game.updateControlledUnit(null);
        assertEquals("# shoots", 1, player.shooting);

        // With shooting cleared and heading 4, kickBall passes: the holder becomes unitCount and
        // the ball moves down the screen.
        player.shooting = 0;
        player.heading = 4;
        game.kickBall((byte) taker);
        assertEquals("the ball is let go", GameState.unitCount, GameState.ballHolder);
        assertTrue("passed down to a team-mate behind", ball.velocityY > 0);

        // The ball is now loose, so either key starts a tackle instead of a kick.
        player.tackling = 0;
        GameState.starPressed = true;
        game.updateControlledUnit(null);
        assertEquals("without the ball * tackles", 1, player.tackling);
        player.tackling = 0;
        GameState.poundPressed = true;
        game.updateControlledUnit(null);
        assertEquals("without the ball # tackles", 1, player.tackling);
    }
}
