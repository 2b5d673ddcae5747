/*
 * Serves as both the shared canvas and the base of every screen. Once shown, it runs a thread that
 * every 30 ms asks the current screen to `advance` and repaints it when that returns true or a key
 * was pressed. Paint, the frame step and key handling all lock the canvas, so a screen's handlers
 * never overlap its drawing or advancing. `setScreen` must have set `current` before the canvas is
 * first shown, because the loop, paint and key handlers use it without a null check. The statics
 * also load, start, stop and free the game's images, data flag and music.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import game.Assets;
import game.GameConfig;
import game.GameState;

/**
 * Every screen extends this class, but only the shared instance, GameMidlet.canvas, is shown. Its
 * frame loop, paint and key events serve whichever screen setScreen made current; the statics hold
 * the state that screens share.
 */
public class ScreenCanvas extends Canvas implements Runnable {

    /**
     * Each construction overwrites these, so every screen sees the size of the last canvas built.
     */
    public static int screenWidth;
    public static int screenHeight;
    // Page flags read by DrawUtil.getLocalizedText
    public static boolean altText;
    public static boolean lastPage;
    public static boolean titleOnly;
    public static boolean paused;
    public static boolean gameLoaded;
    // Chosen on the menu's music page; loadGameSounds loads the music only while it is set
    public static boolean soundOn;
    public static Player music;
    static ScreenCanvas current;

    /**
     * The loop runs only while both flags are true; clearing either ends the thread after its
     * current pass.
     */
    public boolean running;
    public boolean repainting;
    private Thread loop;
    /**
     * Makes a key press force one repaint even when the screen's `advance` reports no change;
     * `keyPressed` sets it and `run` consumes it.
     */
    private boolean keyChanged;

    /**
     * Full screen mode first, so the size read here is the whole screen that LayoutConfig and
     * GameConfig lay out.
     */
    public ScreenCanvas() {
        this.setFullScreenMode(true);
        ScreenCanvas.screenWidth = this.getWidth();
        ScreenCanvas.screenHeight = this.getHeight();
    }

    public static final void setScreen(final ScreenCanvas screen) {
        ScreenCanvas.current = screen;
    }

    /**
     * The loop starts the first time the canvas is shown; a resume shows it again and keeps the
     * running loop.
     */
    protected final void showNotify() {
        // `loop` is never cleared here, so a later `showNotify` never starts a second thread.
        if (this.loop == null) {
            this.running = true;
            this.repainting = true;
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    public final void run() {
        while (this.running && this.repainting) {
            final int dt = GameMidlet.instance.elapsedSinceLast();
            boolean changed;
            // Reading and clearing `keyChanged` inside the same lock that `keyPressed` takes means
            // a press arriving meanwhile is either seen now or kept for the next pass, never lost.
            synchronized (this) {
                changed = ScreenCanvas.current.advance(dt) || this.keyChanged;
                this.keyChanged = false;
            }
            if (changed) {
                this.repaint();
                // `serviceRepaints` waits until the paint has run, so each frame is finished
                // before the thread sleeps.
                this.serviceRepaints();
            }
            try {
                // Caps the loop at about 33 passes a second; the elapsed time is measured each
                // pass rather than assumed to be 30 ms.
                Thread.sleep(30);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    protected final void paint(final Graphics graphics) {
        synchronized (this) {
            ScreenCanvas.current.drawFrame(graphics);
        }
    }

    protected final void keyPressed(final int keyCode) {
        // The game action is looked up outside the lock, as it needs no screen state.
        final int action = this.actionOf(keyCode);
        synchronized (this) {
            ScreenCanvas.current.handleKeyPressed(keyCode, action);
            this.keyChanged = true;
        }
    }

    protected final void keyReleased(final int keyCode) {
        final int action = this.actionOf(keyCode);
        synchronized (this) {
            ScreenCanvas.current.handleKeyReleased(keyCode, action);
        }
    }

    // Soft keys have no game action; some devices throw for them
    private int actionOf(final int keyCode) {
        try {
            return this.getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    /**
     * elapsed is in milliseconds; returns true when the frame must be redrawn.
     */
    public boolean advance(final int elapsed) {
        // The base screen reports no change, so a screen that does not override this is redrawn
        // only after key presses.
        return false;
    }

    public void handleKeyPressed(final int keyCode, final int gameAction) {
    }

    public void handleKeyReleased(final int keyCode, final int gameAction) {
    }

    public void drawFrame(final Graphics graphics) {
    }

    public static final void loadGameImages() {
        // Each field is passed in and then replaced by what `loadImage` returns.
        Assets.tiles = DrawUtil.loadImage(Assets.tiles, "tiles.png");
        Assets.blindImage = DrawUtil.loadImage(Assets.blindImage, "blind.png");
        Assets.digits = DrawUtil.loadImage(Assets.digits, "digits.png");
        GameState.markImage = DrawUtil.loadImage(GameState.markImage, "mark.png");
    }

    public static final void initGameData() {
        // The layout is computed before `gameLoaded` is set, so `setSound` only loads music once
        // the layout exists.
        GameConfig.computeLayout();
        ScreenCanvas.gameLoaded = true;
    }

    /**
     * Loads the music once, only with sound on. A player the device cannot make leaves the game
     * silent.
     */
    public static final void loadGameSounds() {
        if (!ScreenCanvas.soundOn || ScreenCanvas.music != null) {
            return;
        }
        try {
            // The player is realized and prefetched here so a later `start` does not wait on
            // loading. A loop count of -1 repeats the music until it is stopped.
            ScreenCanvas.music = Manager.createPlayer(ScreenCanvas.class.getResourceAsStream(DrawUtil.resourcePath + "music.mid"), "audio/midi");
            ScreenCanvas.music.realize();
            ScreenCanvas.music.prefetch();
            ScreenCanvas.music.setLoopCount(-1);
        } catch (Exception ex) {
            // Any failure leaves `music` null, and `startMusic` and `onPause` then simply skip it.
            ScreenCanvas.music = null;
        }
    }

    /**
     * 1 frees the game images, 2 the game data, 3 the music.
     */
    public static final void freeResource(final int resource) {
        // Any value other than 1, 2 or 3 does nothing.
        switch (resource) {
            case 1: {
                Assets.tiles = null;
                Assets.blindImage = null;
                Assets.digits = null;
                GameState.markImage = null;
                return;
            }
            case 2: {
                // Only the flag is cleared; `setSound` then defers loading the music until the
                // game data is loaded again.
                ScreenCanvas.gameLoaded = false;
                return;
            }
            case 3: {
                if (ScreenCanvas.music != null) {
                    // `close` releases the device player; clearing the field lets `loadGameSounds`
                    // create a new one.
                    ScreenCanvas.music.close();
                    ScreenCanvas.music = null;
                }
                break;
            }
        }
    }

    public static final void openUrl(final String url) {
        try {
            // Failures, such as a URL the device cannot handle, are caught and printed, so the
            // game carries on.
            GameMidlet.instance.platformRequest(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void startMusic() {
        try {
            if (ScreenCanvas.music != null) {
                ScreenCanvas.music.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void onPause() {
        try {
            if (ScreenCanvas.music != null) {
                // `stop` keeps the player's position, so a later `startMusic` resumes where it
                // stopped.
                ScreenCanvas.music.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
