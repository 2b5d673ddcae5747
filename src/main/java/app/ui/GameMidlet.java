/*
 * Application entry point that builds the single canvas and the three screen objects on first
 * start and keeps them in static fields so other classes can reach them. switchScreen moves
 * between them by code: 0 for the splash, 1 for the menu and 2 for the game. Game resources are
 * loaded on the first move to the game. Pausing and destroying forward to ScreenCanvas, and a
 * small timer tracks milliseconds between calls for the frame loop.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

    public static Display display;
    public static GameMidlet instance;
    public static ScreenCanvas canvas;
    static SplashScreen splashScreen;
    static MenuScreen menuScreen;
    static game.GameScreen gameScreen;
    public static boolean exiting;
    /**
     * Each of the eight entries is set to 40 by resetTimer.
     */
    private int[] slotValues = new int[8];
    private int elapsedMs;
    /**
     * Wall-clock time of the last resetTimer or elapsedSinceLast call.
     */
    private long lastTickMs;

    public GameMidlet() {
        GameMidlet.instance = this;
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameMidlet.canvas = null;
        GameMidlet.menuScreen = null;
        GameMidlet.gameScreen = null;
        // Resources 1, 2 and 3 are released after the screen references are dropped.
        ScreenCanvas.freeResource(1);
        ScreenCanvas.freeResource(2);
        ScreenCanvas.freeResource(3);
    }

    public final void quit(boolean proceed) {
        // With proceed false, the canvas loop flags are cleared and serverUrl is opened before
        // shutdown. With proceed true, shutdown starts at once.
        if (!proceed) {
            GameMidlet.exiting = true;
            GameMidlet.canvas.running = false;
            GameMidlet.canvas.repainting = false;
            ScreenCanvas.openUrl(LayoutConfig.serverUrl);
        }
        try {
            this.destroyApp(true);
            this.notifyDestroyed();
            return;
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }

    protected final void pauseApp() {
        ScreenCanvas.paused = true;
        ScreenCanvas.onPause();
    }

    protected final void startApp() throws MIDletStateChangeException {
        resetTimer();
        // exiting was set by an earlier quit(false), so a restart goes straight to shutdown.
        if (GameMidlet.exiting) {
            this.quit(true);
        }
        // display is null only on the first start, so screens are built once. A resume after
        // pauseApp only shows the canvas again.
        if (GameMidlet.display == null) {
            GameMidlet.canvas = new ScreenCanvas();
            GameMidlet.menuScreen = new MenuScreen();
            GameMidlet.splashScreen = new SplashScreen();
            GameMidlet.gameScreen = new game.GameScreen();
            GameMidlet.display = Display.getDisplay(this);
            this.switchScreen(0);
        }
        showCurrent();
    }

    public static final void showCurrent() {
        GameMidlet.display.setCurrent(GameMidlet.canvas);
    }

    public final void switchScreen(final int screen) {
        // Codes other than 0, 1 and 2 leave the current screen in place.
        switch (screen) {
            case 0: {
                ScreenCanvas.setScreen(GameMidlet.splashScreen);
                return;
            }
            case 1: {
                ScreenCanvas.setScreen(GameMidlet.menuScreen);
                return;
            }
            case 2: {
                // Game resources are loaded once, on first entry
                if (!ScreenCanvas.gameLoaded) {
                    ScreenCanvas.loadGameImages();
                    ScreenCanvas.initGameData();
                    ScreenCanvas.loadGameSounds();
                }
                ScreenCanvas.setScreen(GameMidlet.gameScreen);
                break;
            }
        }
    }

    /**
     * Called on every startApp so that time spent paused is not counted as one long frame.
     */
    public final void resetTimer() {
        this.elapsedMs = 0;
        this.lastTickMs = System.currentTimeMillis();
        for (int i = 0; i < 8; ++i) {
            this.slotValues[i] = 40;
        }
    }

    /**
     * Returns milliseconds since the previous call and adds them to elapsedMs. Example: reset at
     * 1000, calls at 1250 and 1300 return 250 and 50, and elapsedMs becomes 300.
     */
    public final int elapsedSinceLast() {
        final long now;
        final int elapsed = (int) ((now = System.currentTimeMillis()) - this.lastTickMs);
        this.elapsedMs += elapsed;
        this.lastTickMs = now;
        return elapsed;
    }
}
