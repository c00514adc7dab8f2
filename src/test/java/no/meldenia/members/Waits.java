package no.meldenia.members;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main looper while the app's background work (AsyncTask, RxJava io) talks to the member
 * server stand-in, until the condition holds.
 */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        // Twenty seconds overall. Each round idles the main looper, checks the condition and
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            // Checked after idling, so work already posted counts before the first check.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
