/*
 * Tests GameState's rules directly on state objects, without keys. The class boots the headless
 * host once and then runs GameConfig.computeLayout, which gives the 5-column by 6-row grid every
 * test assumes. Each test starts from a new GameState under noBonus's fixed random picks and uses
 * lay to set an exact board. It then calls findLink, select, removeCells or applyBonus and checks
 * visibleTiles, emptyCells, score and the effect list. lay, noBonus and onlyBonus are public
 * static, so HostTest can set up boards on the running game with them.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.Host;

/**
 * The rules that play rests on, on the 5 x 6 board of a 240 x 320 screen.
 */
public class GameStateTest {

    GameState state;

    @BeforeClass
    public static void startHost() {
        Host.start();
        GameConfig.computeLayout();
    }

    @Before
    public void newState() {
        state = new GameState();
        state.random = new Random(1);
        noBonus(state);
    }

    /**
     * Lays a board out, one string a row: '.' empty, a digit a tile kind. No line is locked, no
     * tile selected and no effect runs.
     */
    public static void lay(GameState state, String... rows) {
        // Replacing the effect list drops any running effect left from the board before.
        state.effects = new EffectList();
        state.selectedX = -1;
        // emptyCells is recounted from the '.' cells, so it always matches the laid board.
        state.emptyCells = 0;
        // There must be GameConfig.rows strings of at least GameConfig.columns characters each, or
        // charAt or the array index throws; cells are stored as visibleTiles[y][x].
        for (int y = 0; y < GameConfig.rows; y++) {
            state.rowLocked[y] = false;
            for (int x = 0; x < GameConfig.columns; x++) {
                state.columnLocked[x] = false;
                char c = rows[y].charAt(x);
                state.visibleTiles[y][x] = c == '.' ? -1 : c - '0';
                if (c == '.') {
                    state.emptyCells++;
                }
            }
        }
        // refresh runs only after every cell and lock has been written, so it works from the whole
        // new board.
        state.refresh();
    }

    // A chance above every level's range: no bonus is drawn
    public static void noBonus(GameState state) {
        // Every nextInt call returns n - 1, the largest value allowed, so nextInt(100) gives 99;
        // this fixes every random pick, not just the bonus draw.
        state.random = new Random(1) {
            public int nextInt(int n) {
                return n - 1;
            }
        };
    }

    // Every bonus but id drawn already, and a chance that draws it
    public static void onlyBonus(GameState state, int id) {
        // All entries of used are set and then id is cleared, and usedCount is set to 21
        // alongside; returning 0 from every nextInt call makes each random pick take the lowest
        // value.
        Arrays.fill(state.powerUps.used, true);
        state.powerUps.used[id] = false;
        state.powerUps.usedCount = 21;
        state.random = new Random(1) {
            public int nextInt(int n) {
                return 0;
            }
        };
    }

    /**
     * Turns visibleTiles back into the strings lay takes, with '.' for -1 and a digit for a kind,
     * so whole boards compare with assertArrayEquals.
     */
    String[] rows() {
        String[] rows = new String[GameConfig.rows];
        for (int y = 0; y < GameConfig.rows; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < GameConfig.columns; x++) {
                int v = state.visibleTiles[y][x];
                row.append(v == -1 ? '.' : (char) ('0' + v));
            }
            rows[y] = row.toString();
        }
        return rows;
    }

    /**
     * The first element of findLink's result is the number of straight segments, so this returns 1
     * to 3 for a route and 0 when there is none.
     */
    int segments(int x1, int y1, int x2, int y2) {
        int[] link = state.findLink(x1, y1, x2, y2);
        return link == null ? 0 : link[0];
    }

    /**
     * The number of tiles on the board: 30 cells less the empty ones.
     */
    int filled() {
        return GameConfig.rows * GameConfig.columns - state.emptyCells;
    }

    @Test
    public void aNewGameFillsTheGridWithPairs() {
        assertEquals(5, GameConfig.columns);
        assertEquals(6, GameConfig.rows);
        assertEquals(0, state.emptyCells);
        // Ten counters, one for each kind from 0 to 9; each count must be even because a new game
        // deals tiles in pairs.
        int[] counts = new int[10];
        for (int y = 0; y < GameConfig.rows; y++) {
            for (int x = 0; x < GameConfig.columns; x++) {
                counts[state.visibleTiles[y][x]]++;
                assertEquals(state.visibleTiles[y][x], state.tiles[y][x]);
            }
        }
        for (int kind = 0; kind < 10; kind++) {
            assertEquals(0, counts[kind] % 2);
        }
        // The starting time is the level's time multiplied by 1000.
        assertEquals(GameConfig.levelTimeOf(1) * 1000, state.time);
    }

    @Test
    public void linksOfOneTwoAndThreeLines() {
        // The 1s at (0,0) and (2,0) join in one straight segment, as do (0,0) and (0,2); joining
        // (2,0) with (0,2) needs one corner, so two segments.
        lay(state, "1.1..", ".....", "1....", ".....", ".....", ".....");
        assertEquals(1, segments(0, 0, 2, 0));
        assertEquals(1, segments(0, 0, 0, 2));
        assertEquals(2, segments(2, 0, 0, 2));

        // Both one-corner routes taken: two corners through column 2
        lay(state, "41.2.", ".3...", "...1.", ".....", ".....", ".....");
        // The corner at (3,0) holds a 2, and the way down from (1,0) meets the 3 at (1,1), so both
        // one-corner routes are blocked; the array reads as the count 3, the ends (1,0) and (3,2),
        // then the corners (2,0) and (2,2).
        assertArrayEquals(new int[] {3, 1, 0, 3, 2, 2, 0, 2, 2}, state.findLink(1, 0, 3, 2));
    }

    @Test
    public void linksRunThroughTheOutsideRingOnly() {
        // The two 1s are walled off by the 2s between them and the full row of 3s below, so the
        // route leaves above the grid; it has three segments, and both corners have y = -1
        // (link[6] and link[8]).
        lay(state, "1221.", "33333", ".....", ".....", ".....", ".....");
        int[] link = state.findLink(0, 0, 3, 0);
        assertEquals(3, link[0]);
        assertEquals(-1, link[6]);
        assertEquals(-1, link[8]);

        // Every row has a tile left of column 4, so the route from (4,0) to (4,5) runs just right
        // of the grid, with corner x equal to columns, that is 5.
        lay(state, "....1", "...22", "...33", "...44", "...55", "...61");
        link = state.findLink(4, 0, 4, 5);
        assertEquals(GameConfig.columns, link[5]);

        // A tile boxed in on all four sides has no link
        lay(state, "1....", "..2..", ".212.", "..2..", ".....", ".....");
        assertNull(state.findLink(0, 0, 2, 2));
    }

    @Test
    public void selectionRemovesOnlyAJoinedPairOfOneKind() {
        // A 1 and then a 2 are selected, which removes nothing and moves the selection to the 2;
        // the 2 then joins its pair at (3,5) through the empty column 3, so empty cells go from 26
        // to 28 and score gains 10.
        lay(state, "12...", ".....", ".....", ".....", ".....", "...21");
        state.select(0, 0);
        state.select(1, 0);
        assertEquals("another kind becomes the selection", 1, state.selectedX);
        assertEquals(26, state.emptyCells);
        state.select(3, 5);
        assertEquals(28, state.emptyCells);
        assertEquals(-1, state.visibleTiles[0][1]);
        assertEquals(-1, state.selectedX);
        assertEquals(10, state.score);
        assertEquals(state.maxTime, state.time);
    }

    void slide(int level, String[] before, int[] removed, String[] after) {
        state.level = level;
        lay(state, before);
        int tiles = filled() - removed.length / 2;
        state.removeCells(removed);
        // A line that slides is locked: its tiles cannot be selected
        assertEquals(level % 5 == 1, state.selectable(0, 0));
        // Each case removes cells in column 0 or row 0, so that line's lock tells whether the
        // slide is still running.
        for (int i = 0; i < 100 && (state.columnLocked[0] || state.rowLocked[0]); i++) {
            state.effects.tick(50, state);
        }
        assertArrayEquals("level " + level, after, rows());
        // The slide only moves tiles: the count falls by exactly the removed tiles, and tiles must
        // end equal to visibleTiles row by row.
        assertEquals(tiles, filled());
        for (int y = 0; y < GameConfig.rows; y++) {
            assertArrayEquals(state.visibleTiles[y], state.tiles[y]);
        }
    }

    @Test
    public void slidesOfTheFourLevelsAfterTheFirst() {
        // Level 2 from above, 3 from the left, 4 from below, 5 from the right
        slide(2, new String[] {"1....", "2...5", "9....", "3....", "9....", "4...6"}, new int[] {0, 2, 0, 4},
                new String[] {".....", "....5", "1....", "2....", "3....", "4...6"});
        slide(3, new String[] {"19293", ".....", "5....", ".....", ".....", "6...."}, new int[] {1, 0, 3, 0},
                new String[] {"..123", ".....", "5....", ".....", ".....", "6...."});
        slide(4, new String[] {"1...5", "9....", "2....", "9....", "3....", "4...6"}, new int[] {0, 1, 0, 3},
                new String[] {"1...5", "2....", "3....", "4....", ".....", "....6"});
        slide(5, new String[] {"19293", ".....", "5....", ".....", ".....", "6...."}, new int[] {1, 0, 3, 0},
                new String[] {"123..", ".....", "5....", ".....", ".....", "6...."});
        // The first level of the next group keeps removed cells empty
        slide(6, new String[] {"19293", ".....", ".....", ".....", ".....", "....."}, new int[] {1, 0, 3, 0},
                new String[] {"1.2.3", ".....", ".....", ".....", ".....", "....."});
    }

    @Test
    public void bonusHintsMarkAJoinablePair() {
        lay(state, "1..2.", ".....", "3...2", ".....", ".....", ".....");
        // The 2s at (3,0) and (4,2) are the only joinable pair, since the 1 and the 3 have no
        // partner; savedLayout[0] holds their cells as x, y, x, y.
        state.applyBonus(2);
        assertArrayEquals(new int[] {3, 0, 4, 2}, state.effects.savedLayout[0]);
        assertArrayEquals(new int[] {2, 2}, state.effects.savedLayout[1]);
    }

    @Test
    public void bonusBombRemovesAPairOfOneKindAnywhere() {
        lay(state, "1.2..", "3....", "..1..", ".....", ".....", ".....");
        // Bonus 3 removes both 1s and leaves the 2 and the 3, so empty cells go from 26 to 28.
        state.applyBonus(3);
        assertArrayEquals(new String[] {"..2..", "3....", ".....", ".....", ".....", "....."}, rows());
        assertEquals(28, state.emptyCells);
    }

    @Test
    public void bonusInstantFillFillsUnlockedEmptyCellsWithPairs() {
        lay(state, "1....", ".....", ".....", ".....", ".....", "....1");
        // Column 4 is locked, so the fill leaves it as laid: empty except for the 1 at (4,5).
        state.columnLocked[4] = true;
        state.applyBonus(4);
        // Index 0 counts empty cells, 1 + kind the tiles of a kind
        int[] counts = new int[11];
        for (int y = 0; y < GameConfig.rows; y++) {
            assertEquals(y == 5 ? 1 : -1, state.visibleTiles[y][4]);
            for (int x = 0; x < 4; x++) {
                counts[state.visibleTiles[y][x] + 1]++;
            }
        }
        // 23 empty cells: one stays empty; the 1 laid at (0,0) is not new
        assertEquals(1, counts[0]);
        // The laid 1 is taken out of kind 1's count, so only new tiles are tested for being in
        // pairs.
        counts[2]--;
        for (int kind = 1; kind < 11; kind++) {
            assertEquals(0, counts[kind] % 2);
        }
        // Six cells stay empty: the five in locked column 4 plus the one left over in columns 0 to
        // 3.
        assertEquals(6, state.emptyCells);
    }

    @Test
    public void bonusesRemoveTwoPairsOrOne() {
        lay(state, "11...", "22...", "33...", ".....", ".....", ".....");
        // Bonus 6 removes two pairs, so 6 tiles become 2 and empty cells go to 28; bonus 7 then
        // removes the last pair.
        state.applyBonus(6);
        assertEquals(2, filled());
        assertEquals(28, state.emptyCells);
        state.applyBonus(7);
        assertEquals(0, filled());
    }

    @Test
    public void bonusFadeHidesEveryOtherTileForAWhile() {
        lay(state, "1122.", ".....", ".....", ".....", ".....", ".....");
        // The mask in effects.board hides every other cell starting at x = 0 while visibleTiles
        // keeps the tile; after 5000 of ticks the mask shows the real tiles again.
        state.applyBonus(10);
        assertArrayEquals(new int[] {-1, 1, -1, 2, -1}, state.effects.board[0]);
        assertEquals(1, state.visibleTiles[0][1]);
        state.effects.tick(5000, state);
        assertArrayEquals(new int[] {1, 1, 2, 2, -1}, state.effects.board[0]);
    }

    @Test
    public void bonusShuffleKeepsTheKindsAndTheFilledCells() {
        lay(state, "11223", "34455", "66778", "89900", ".....", ".....");
        // A seeded Random replaces noBonus's fixed picks, so the shuffle's picks vary; under
        // noBonus every pick would be the same.
        state.random = new Random(1);
        state.applyBonus(13);
        String[] after = rows();
        assertNotEquals("11223", after[0]);
        // '.' sorts before the digits, so the sorted characters read as ten empty cells and then
        // each kind twice; this shows that kinds were kept, nothing was added or lost, and only
        // filled cells took part.
        char[] kinds = String.join("", after).toCharArray();
        Arrays.sort(kinds);
        assertEquals("..........00112233445566778899", new String(kinds));
        assertEquals(".....", after[4]);
    }

    @Test
    public void bonusTransformTurnsOneKindIntoAnother() {
        lay(state, "11...", "..2..", ".....", "....2", ".....", ".....");
        // After the bonus, the 1 at (0,0) matches the 2 at (2,1) and the 1 at (1,0) matches the 2
        // at (4,3), with all four tiles still on the board.
        state.applyBonus(19);
        assertEquals(4, filled());
        assertEquals(state.visibleTiles[0][0], state.visibleTiles[1][2]);
        assertEquals(state.visibleTiles[0][1], state.visibleTiles[3][4]);
    }

    @Test
    public void bonusOneKindVanishes() {
        lay(state, "11...", "..2..", ".....", "....2", "1....", "..1..");
        // Six tiles lie on the board, so 24 cells start empty; all four 1s go, even though not
        // every one can be joined to another, leaving 28 empty cells.
        state.applyBonus(20);
        assertArrayEquals(new String[] {".....", "..2..", ".....", "....2", ".....", "....."}, rows());
        assertEquals(28, state.emptyCells);
    }

    @Test
    public void bonusFreezeBlindsALineThatCannotBeSelected() {
        // On a board full of 1s any line can be blinded; the blinded cells carry mark 10 in
        // effects.board, five for a row or six for a column, and none of them can be selected.
        lay(state, "11111", "11111", "11111", "11111", "11111", "11111");
        state.applyBonus(21);
        int blinded = 0;
        for (int y = 0; y < GameConfig.rows; y++) {
            for (int x = 0; x < GameConfig.columns; x++) {
                if (state.effects.board[y][x] == 10) {
                    blinded++;
                    assertFalse(state.selectable(x, y));
                }
            }
        }
        assertTrue(blinded == 5 || blinded == 6);
        state.effects.tick(5000, state);
        assertTrue(state.selectable(0, 0) && state.selectable(4, 5));
    }

    @Test
    public void bonusTwoSecondsAddsTimeOnceAnnounced() {
        lay(state, "11...", ".....", ".....", ".....", ".....", ".....");
        onlyBonus(state, 17);
        state.time = 10000;
        // Joining the pair draws bonus 17; time is read after the join, so the 2000 is measured
        // from whatever the join left.
        state.select(0, 0);
        state.select(1, 0);
        int given = state.time;
        // Updating powerUps by hand in steps of 40 until busy clears runs the announcement to its
        // end, when the time is added.
        while (state.powerUps.busy) {
            state.powerUps.update(40, state);
        }
        assertEquals(given + 2000, state.time);
    }

    @Test
    public void bonusesWithNothingToActOnChangeNothing() {
        String[] empty = {".....", ".....", ".....", ".....", ".....", "....."};
        // Each of these bonuses is applied to an empty board and must leave it empty, with no
        // effect timer started.
        int[] ids = {2, 3, 6, 7, 10, 13, 19, 20, 21};
        for (int i = 0; i < ids.length; i++) {
            lay(state, empty);
            state.applyBonus(ids[i]);
            assertArrayEquals(empty, rows());
            assertEquals(30, state.emptyCells);
            assertEquals(0, state.effects.timers[0][0] + state.effects.timers[1][0]);
        }
        // No joinable pair for hints, and a full board for instant fill
        lay(state, "1....", ".....", "..2..", ".314.", "..5..", ".....");
        state.applyBonus(7);
        state.applyBonus(2);
        assertEquals(6, filled());
        assertEquals(0, state.effects.savedLayout[0].length);
        lay(state, "11111", "11111", "11111", "11111", "11111", "11111");
        // On a full board instant fill has no empty cell to fill, so emptyCells stays 0.
        state.applyBonus(4);
        assertEquals(0, state.emptyCells);
    }
}
