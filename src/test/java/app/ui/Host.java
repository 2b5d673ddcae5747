/*
 * Boots the game MIDlet in MicroEmulator's headless host on a 240 x 320 resizable device with an
 * in-memory record store, then lets tests drive it by key code. start must run first, because
 * press reads GameMidlet.instance and GameMidlet.display, which exist only once the host has
 * launched the MIDlet. Every wait polls a condition every 20 ms through waitFor, which fails the
 * test with an AssertionError when its time runs out.
 */
package app.ui;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless host, as a player's device would, and
 * presses its keys through the host.
 */
public final class Host {

    public static synchronized void start() {
        // Launching only while no instance exists means test classes that each call start share
        // one MIDlet, and synchronized stops two of them launching it at once.
        if (GameMidlet.instance == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "app.ui.GameMidlet"});
            waitFor(() -> GameMidlet.canvas != null && ScreenCanvas.current != null, 10000);
        }
    }

    public static void press(int... keyCodes) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
        for (int keyCode : keyCodes) {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
            // The host queues key events in order: once a call queued after them has run, the
            // screen has handled the key. A MIDlet that exits runs no more calls.
            final boolean[] handled = new boolean[1];
            GameMidlet.display.callSerially(() -> handled[0] = true);
            waitFor(() -> handled[0] || GameMidlet.exiting, 5000);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    public static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            pause(20);
        }
    }
}
