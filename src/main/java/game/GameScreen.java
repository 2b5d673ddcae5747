/*
 * Runs the game: the frame step drives effects and power-ups, counts down the clock, and moves
 * between levels. When a level is cleared or time runs out, `pending` records what comes next and
 * a message is started; the step acts on `pending` only once that message is no longer busy. Keys
 * pause, resume, move a cursor clamped to the grid, and select the cell under it. Drawing layers
 * the header digits, the time bar, the board, the cursor, the effects and power-ups, and the pause
 * shade, each over the last.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.ui.DrawUtil;
import app.ui.GameMidlet;
import app.ui.ScreenCanvas;

/**
 * The game: a new game at level 1 each time the menu opens it, the cursor and the player's keys,
 * the clock, the HUD and the board with its effects.
 */
public final class GameScreen extends ScreenCanvas {

    // Rows of meg.png that PowerUpManager.startEffectAt shows after the 22 bonuses
    public static final int MESSAGE_LEVEL_DONE = 22;
    public static final int MESSAGE_TIME_UP = 23;

    // null until the menu opens the game, and again once it is over
    public GameState state;
    int cursorX;
    int cursorY;
    // What follows the message on screen: 1 the next level, 2 back to the menu
    int pending;

    /**
     * elapsed is in milliseconds. Nothing moves while paused; the clock stops while a bonus or a
     * message is shown.
     */
    public final boolean advance(final int elapsed) {
        // After a game ends `state` is null, so the next frame step starts a fresh game at level
        // 1, with the cursor at the top-left cell and the music started.
        if (state == null) {
            state = new GameState();
            cursorX = 0;
            cursorY = 0;
            pending = 0;
            ScreenCanvas.startMusic();
        }
        if (ScreenCanvas.paused) {
            // Returning false skips the repaint; a key press still forces one through the canvas.
            return false;
        }
        // Effects are advanced before power-ups, and both still run on the frame that ends the
        // game.
        state.effects.tick(elapsed, state);
        state.powerUps.update(elapsed, state);
        // While busy, the clock and the checks below are skipped, so no time is lost during a
        // bonus or message.
        if (state.powerUps.busy) {
            return true;
        }
        // `pending` is checked before `cleared`, so a level-done message starts the next level
        // only after it finishes, and is not started a second time.
        if (pending == 1) {
            pending = 0;
            state.startLevel(state.level + 1);
        } else if (pending == 2) {
            // Clearing `state` both ends this game and makes the next visit to this screen start a
            // new one.
            state = null;
            ScreenCanvas.onPause();
            GameMidlet.instance.switchScreen(1);
        } else if (state.cleared()) {
            pending = 1;
            state.powerUps.startEffectAt(MESSAGE_LEVEL_DONE);
        } else {
            // Time counts down in milliseconds and is clamped so the time bar never gets a
            // negative width: 20 ms left with 30 elapsed gives -10, then 0 and the time-up
            // message.
            state.time -= elapsed;
            if (state.time <= 0) {
                state.time = 0;
                pending = 2;
                state.powerUps.startEffectAt(MESSAGE_TIME_UP);
            }
        }
        return true;
    }

    /**
     * A key resumes a paused game; the left soft key pauses. Board keys wait while a bonus or a
     * message is shown.
     */
    public final void handleKeyPressed(final int keyCode, final int action) {
        // Keys that arrive before the first frame step has created a game are ignored.
        if (state == null) {
            return;
        }
        // The key that resumes is used only for that, never also as a move.
        if (ScreenCanvas.paused) {
            ScreenCanvas.paused = false;
            ScreenCanvas.startMusic();
            return;
        }
        if (keyCode == -6) {
            ScreenCanvas.paused = true;
            ScreenCanvas.onPause();
            return;
        }
        // Board keys are also ignored between the end of a message and the step that acts on
        // `pending`.
        if (state.powerUps.busy || pending != 0) {
            return;
        }
        if (action == UP || keyCode == KEY_NUM2) {
            // Moves clamp at the grid's edges rather than wrapping.
            cursorY = Math.max(cursorY - 1, 0);
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            cursorY = Math.min(cursorY + 1, GameConfig.rows - 1);
        } else if (action == LEFT || keyCode == KEY_NUM4) {
            cursorX = Math.max(cursorX - 1, 0);
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            cursorX = Math.min(cursorX + 1, GameConfig.columns - 1);
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            state.select(cursorX, cursorY);
        }
    }

    public final void drawFrame(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight);
        if (state == null) {
            return;
        }
        // Level at the left of the header, score at its right, both 8-pixel digits
        int y = GameConfig.headerHeight - 12 >> 1;
        // The level's x is gridLeft plus 8 pixels per digit, e.g. level 12 gives gridLeft + 16;
        // the score's x is the grid's right edge.
        DrawUtil.drawDigits(g, Assets.digits, 10, GameConfig.gridLeft + DrawUtil.countDigits(state.level) * 8, y, state.level, DrawUtil.countDigits(state.level), 8);
        DrawUtil.drawDigits(g, Assets.digits, 10, GameConfig.gridLeft + GameConfig.gridPixelWidth, y, state.score, DrawUtil.countDigits(state.score), 8);
        // Time left as a bar in the footer
        y = ScreenCanvas.screenHeight - GameConfig.hudHeight + GameConfig.textGap;
        g.setColor(0x404040);
        g.fillRect(GameConfig.gridLeft, y, GameConfig.gridPixelWidth, GameConfig.borderSize);
        g.setColor(0x00c000);
        // Multiplying before dividing keeps integer precision: a width of 200 with 15000 of 60000
        // ms left gives 50 pixels.
        g.fillRect(GameConfig.gridLeft, y, GameConfig.gridPixelWidth * state.time / state.maxTime, GameConfig.borderSize);

        state.effects.drawBoard(g, Assets.tiles, Assets.blindImage, state.palette);
        g.setColor(0xffff00);
        // The frame starts 2 pixels up and left of the cell's corner and spans one cell size.
        g.drawRect(GameConfig.gridLeft + cursorX * GameConfig.cellSize - 2, GameConfig.gridTop + cursorY * GameConfig.cellSize - 2, GameConfig.cellSize, GameConfig.cellSize);
        state.effects.drawEffects(g, state);
        state.powerUps.draw(g);
        if (ScreenCanvas.paused) {
            DrawUtil.drawShade(g, 0, 0, ScreenCanvas.screenWidth, ScreenCanvas.screenHeight, 8);
            g.setColor(0xffffff);
            g.drawString("Пауза", ScreenCanvas.screenWidth / 2, ScreenCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
// :~
