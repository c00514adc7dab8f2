package no.meldenia.members.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.server.MemberServer;

/**
 * Logs a member in against the member server stand-in, and runs the main looper with its clock
 * going forward (the payment screens wait on delayed steps) until a condition holds.
 */
public final class PaymentTestSupport {

    private PaymentTestSupport() {
    }

    /**
     * Starts the member server stand-in and logs the member in. Animation frames stay paused: the
     * PIN view's bounce restarts itself without end, which the looper's forwarded clock would run
     * without end.
     */
    public static void startAndLogIn(String userId, String password) throws Exception {
        MemberServer.start();
        ShadowChoreographer.setPaused(true);
        new TokenFetcher(new AuthPersistor(RuntimeEnvironment.getApplication())).fetch(userId, password);
    }

    public static void runUntil(BooleanSupplier condition) {
        // A 20 second wall-clock limit, kept apart from the looper clock that is moved forward
        // below.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Each round moves the looper clock 100 ms so that delayed steps come due. It then
            // sleeps 10 ms of real time so background work can post its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
