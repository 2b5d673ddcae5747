/*
 * Tests the running MIDlet end to end by pressing keys through Host and then reading its static
 * state: the current screen, the menu page, the sound flags and the game state. All methods share
 * one MIDlet and run in name order, so each starts from the screen the previous one left. That is
 * the menu after a, a loaded game after f, and the menu again after k; z must come last because it
 * ends the MIDlet. Tests that rewrite the board do so inside synchronized (GameMidlet.canvas), so
 * the edit is one step for anything else that locks the canvas.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import game.GameConfig;
import game.GameScreen;
import game.GameState;
import game.GameStateTest;

/**
 * The jobs as a player runs them: the MIDlet in MicroEmulator's headless host, driven by keys.
 * The methods run in name order, each from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest {

    /**
     * Negative key codes for the arrows, fire and the two soft keys, as these tests press them;
     * digit keys use the Canvas.KEY_NUM constants instead.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() {
        Host.start();
    }

    static GameScreen game() {
        return GameMidlet.gameScreen;
    }

    /**
     * Presses DOWN until the menu's selection equals item, then FIRE to open it; the menu must be
     * current and DOWN must reach item, or the loop never ends.
     */
    static void openMenuItem(int item) {
        MenuScreen menu = GameMidlet.menuScreen;
        while (menu.selected != item) {
            Host.press(DOWN);
        }
        Host.press(FIRE);
    }

    @Test
    public void a_splashHandsOverToTheMenu() {
        // The splash hands over by itself, so this waits rather than pressing; the size checked
        // afterwards is the device size Host.start passed to the host.
        Host.waitFor(() -> ScreenCanvas.current == GameMidlet.menuScreen, 15000);
        assertEquals(240, ScreenCanvas.screenWidth);
        assertEquals(320, ScreenCanvas.screenHeight);
    }

    @Test
    public void b_theLoopAndTheKeysServeTheCurrentScreen() {
        final int[] seen = new int[3];
        // A bare screen that sums what advance receives and records the last key code and game
        // action, so the loop and key routing are checked without any game logic.
        ScreenCanvas probe = new ScreenCanvas() {
            public boolean advance(int n) {
                seen[0] += n;
                return false;
            }

            public void handleKeyPressed(int keyCode, int gameAction) {
                seen[1] = keyCode;
                seen[2] = gameAction;
            }
        };
        ScreenCanvas.setScreen(probe);
        try {
            Host.pause(300);
            // The test waits 300 ms but asks for only 200, which leaves room for the loop's first
            // tick and slack in its timing.
            assertTrue("elapsed time reaches advance: " + seen[0], seen[0] >= 200);
            Host.press(UP);
            assertEquals(UP, seen[1]);
            assertEquals(Canvas.UP, seen[2]);
            // A soft key has no game action and still reaches the screen
            Host.press(LEFT_SOFT);
            assertEquals(LEFT_SOFT, seen[1]);
        } finally {
            // Restoring the menu in finally means later tests still start from it even when an
            // assertion here fails.
            ScreenCanvas.setScreen(GameMidlet.menuScreen);
        }
    }

    @Test
    public void c_aResumeBuildsNothingNew() throws Exception {
        ScreenCanvas canvas = GameMidlet.canvas;
        MenuScreen menu = GameMidlet.menuScreen;
        MIDletAccess access = MIDletBridge.getMIDletAccess(GameMidlet.instance);
        // Calling pauseApp and startApp directly plays the system pausing and resuming the MIDlet;
        // finding the same canvas, menu and current displayable afterwards shows that resuming
        // builds nothing new.
        access.pauseApp();
        assertTrue(ScreenCanvas.paused);
        access.startApp();
        assertSame(canvas, GameMidlet.canvas);
        assertSame(menu, GameMidlet.menuScreen);
        assertSame(canvas, GameMidlet.display.getCurrent());
        assertTrue(canvas.running);
        // The paused flag is cleared by hand so that the next test's keys and loop run unpaused.
        ScreenCanvas.paused = false;
    }

    @Test
    public void d_helpAndAboutShowTheirPages() {
        MenuScreen menu = GameMidlet.menuScreen;
        openMenuItem(MenuScreen.ITEM_HELP);
        assertTrue(menu.pageTexts()[1].startsWith("Игрок может"));
        // FIRE and DOWN both go to the next page; on page 2, the last, FIRE changes nothing, and
        // RIGHT_SOFT closes the pages, leaving page at -1.
        Host.press(FIRE);
        assertTrue(menu.pageTexts()[1].startsWith("Управление"));
        Host.press(DOWN);
        assertTrue(menu.pageTexts()[1].startsWith("Приятной"));
        Host.press(FIRE);
        assertEquals("no page after the last", 2, menu.page);
        Host.press(RIGHT_SOFT);
        assertEquals(-1, menu.page);

        openMenuItem(MenuScreen.ITEM_ABOUT);
        assertEquals("About US", menu.pageTexts()[0]);
        assertTrue(menu.pageTexts()[1].startsWith("All rights reserved"));
        Host.press(FIRE);
        assertEquals("Игра", menu.pageTexts()[0]);
        assertTrue(menu.pageTexts()[1].startsWith("Крупнейший"));
        // UP goes back one page, and LEFT_SOFT also closes the pages.
        Host.press(UP);
        assertEquals(0, menu.page);
        Host.press(LEFT_SOFT);
        assertEquals(-1, menu.page);
    }

    @Test
    public void e_textBreaksAtBothNewlinesAndWraps() {
        Font font = Font.getDefaultFont();
        // The first break is a backslash followed by n, the second a real newline; both split the
        // text, giving three lines.
        assertEquals(3, MenuScreen.wrap("a\\nb\nc", font, 200).size());
        String words = "one two three four five six seven eight nine ten";
        // The width fits exactly the first three words, so the first line must be those words and
        // no line may be wider; joining the lines with single spaces must give back the input,
        // showing no word was lost or split.
        int width = font.stringWidth("one two three");
        java.util.Vector lines = MenuScreen.wrap(words, font, width);
        assertEquals("one two three", lines.elementAt(0));
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(font.stringWidth(line) <= width);
            joined.append(i == 0 ? "" : " ").append(line);
        }
        assertEquals(words, joined.toString());
        // A word wider than the line is cut
        lines = MenuScreen.wrap("abcdefghijklmnop", font, font.stringWidth("abcd"));
        assertEquals("abcd", lines.elementAt(0));
    }

    @Test
    public void f_musicYesThenStartGameLoadsThePlayer() {
        openMenuItem(MenuScreen.ITEM_MUSIC);
        // The music page must end with its sound prompt; LEFT_SOFT answers yes, which turns sound
        // on and closes the page.
        assertTrue(GameMidlet.menuScreen.pageTexts()[1].endsWith("\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a ?"));
        Host.press(LEFT_SOFT);
        assertTrue(ScreenCanvas.soundOn);
        assertEquals(-1, GameMidlet.menuScreen.page);

        openMenuItem(MenuScreen.ITEM_START);
        // The game screen and its state appear only after the key has been handled, so this waits
        // for both; a fresh game then reports level 1 and the max time checked below.
        Host.waitFor(() -> ScreenCanvas.current == game() && game().state != null, 3000);
        assertTrue(ScreenCanvas.gameLoaded);
        assertNotNull(ScreenCanvas.music);
        assertEquals(1, game().state.level);
        assertEquals(100000, game().state.maxTime);
    }

    /**
     * Samples one pixel of board cell (x, y), stepping 38 pixels per cell from the grid's corner
     * and going 17 pixels in; masking drops alpha so the result compares as 0xRRGGBB.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, GameConfig.gridLeft + x * 38 + 17, GameConfig.gridTop + y * 38 + 17, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void g_keysJoinAPairAndRemoveIt() {
        GameScreen screen = game();
        synchronized (GameMidlet.canvas) {
            // No bonus is drawn, so nothing interrupts the keys
            screen.state.level = 1;
            GameStateTest.noBonus(screen.state);
            GameStateTest.lay(screen.state,
                "....4",
                "12.11",
                "2...4",
                "56789",
                "98765",
                "5.3.6");
        }
        int score = screen.state.score;
        // The board as drawn: a tile's cell in its kind's colour, an empty cell black
        Image frame = Image.createImage(240, 320);
        screen.drawFrame(frame.getGraphics());
        assertEquals(0xc83cdc, pixel(frame, 4, 0));
        assertEquals(0, pixel(frame, 0, 0));
        // The 1 at (0,1) and the 1 at (3,1), joined over the empty top row
        Host.press(Canvas.KEY_NUM2, Canvas.KEY_NUM4, DOWN, FIRE);
        assertEquals(0, screen.state.selectedX);
        assertEquals(1, screen.state.selectedY);
        // Three presses of 6 take the cursor from column 0 to column 3, and 5 selects the second
        // 1; the removal is waited for because it can finish after the key has been handled, and
        // the joined pair adds 10 to the score.
        Host.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        Host.waitFor(() -> screen.state.visibleTiles[1][3] == -1, 1000);
        assertEquals(-1, screen.state.visibleTiles[1][0]);
        assertEquals(score + 10, screen.state.score);
    }

    @Test
    public void h_pauseStopsTheClockAndAKeyResumes() {
        GameScreen screen = game();
        // LEFT_SOFT during play pauses the game; time read before and after a 300 ms wait must
        // match, then a key (here 6) resumes play and time counts down again.
        Host.press(LEFT_SOFT);
        assertTrue(ScreenCanvas.paused);
        int time = screen.state.time;
        Host.pause(300);
        assertEquals(time, screen.state.time);
        Host.press(Canvas.KEY_NUM6);
        assertFalse(ScreenCanvas.paused);
        Host.waitFor(() -> screen.state.time < time, 1000);
    }

    @Test
    public void i_aClearedBoardMovesToTheNextLevel() {
        GameScreen screen = game();
        synchronized (GameMidlet.canvas) {
            GameStateTest.noBonus(screen.state);
            GameStateTest.lay(screen.state,
                "1...1",
                ".....",
                ".....",
                ".....",
                ".....",
                ".....");
            // Selecting both ends of the only pair clears the board; the test waits for the bonus
            // system to turn busy and only then for level 2.
            screen.state.select(0, 0);
            screen.state.select(4, 0);
        }
        Host.waitFor(() -> screen.state.powerUps.busy, 1000);
        Host.waitFor(() -> screen.state.level == 2, 8000);
        // The new level deals tiles in pairs, so an empty cell is left only when the cell count is
        // odd; here 6 x 5 = 30 is even, so 30 % 2 = 0 cells stay empty.
        assertEquals(GameConfig.rows * GameConfig.columns % 2, screen.state.emptyCells);
    }

    @Test
    public void j_aBonusIsAnnouncedThenApplied() {
        GameScreen screen = game();
        GameState state = screen.state;
        synchronized (GameMidlet.canvas) {
            // Level 1 keeps removed cells empty; only bonus 20 (one kind vanishes) is left to draw
            state.level = 1;
            GameStateTest.onlyBonus(state, 20);
            GameStateTest.lay(state,
                "11...",
                ".....",
                "2.2..",
                ".....",
                "2...2",
                "....3");
            // Joining the 1s draws bonus 20 at once, so busy is already set when select returns;
            // the 2s stay until the announcement ends and then all vanish.
            state.select(0, 0);
            state.select(1, 0);
        }
        assertTrue(state.powerUps.busy);
        assertEquals(2, state.visibleTiles[2][0]);
        Host.waitFor(() -> !state.powerUps.busy, 8000);
        assertEquals(-1, state.visibleTiles[2][0]);
        assertEquals(-1, state.visibleTiles[4][4]);
    }

    @Test
    public void k_timeUpReturnsToTheMenu() {
        GameScreen screen = game();
        synchronized (GameMidlet.canvas) {
            // With 50 ms left, the clock runs out within a few ticks; on time-up the game drops
            // its state and the menu becomes current.
            screen.state.time = 50;
        }
        Host.waitFor(() -> ScreenCanvas.current == GameMidlet.menuScreen, 8000);
        assertNull(screen.state);
    }

    @Test
    public void l_musicNoClosesThePlayer() {
        openMenuItem(MenuScreen.ITEM_MUSIC);
        // RIGHT_SOFT answers no on the music page, which turns sound off and drops the player
        // created when the game loaded.
        Host.press(RIGHT_SOFT);
        assertFalse(ScreenCanvas.soundOn);
        assertNull(ScreenCanvas.music);
    }

    /**
     * Named with z so it runs last in name order, since no test can run after the MIDlet exits.
     */
    @Test
    public void z_exitEndsTheMidlet() {
        // The canvas is kept before exiting because GameMidlet.canvas becomes null; its running
        // flag then shows that the loop stopped.
        ScreenCanvas canvas = GameMidlet.canvas;
        openMenuItem(MenuScreen.ITEM_EXIT);
        Host.waitFor(() -> GameMidlet.exiting && GameMidlet.canvas == null, 3000);
        assertFalse(canvas.running);
        assertFalse(ScreenCanvas.gameLoaded);
    }
}
