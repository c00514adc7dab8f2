package no.meldenia.members;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import java.io.FileOutputStream;

import no.meldenia.members.server.MemberServer;
import no.meldenia.members.store.list.StoresAndOpeningHoursActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, with the member server stand-in running: StartupActivity
 * (with -Dstart.action, e.g. ACTION_NEW_COUPONS, and -Dstart.member, a login from the stand-in's
 * data, stored as logged in), then each screen it leads to. Prints the screen reached and draws it
 * to target/start-screen.png. Not part of the test suite: run it with
 * mvn -B -o test -Dtest=StartApp [-Dstart.action=...] [-Dstart.member=...].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so a failing start leaves no server running.
        MemberServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // As a phone has them: its device id, and its location, which the app may read.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a7be14d0865");
            // Granted before the first screen starts, so the app finds location permitted from its
            // first check.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            StoresAndOpeningHoursActivityTest.locateDeviceAt(59.924, 10.759);
            // An empty property means no stored login, so the app starts logged out.
            String member = System.getProperty("start.member", "");
            if (!member.isEmpty()) {
                // The password comes from the server's own data for that login.
                StoredLogin.of(member, MemberServer.data().member(member).get("password").getAsString());
            }
            Intent intent = new Intent(app, StartupActivity.class);
            String action = System.getProperty("start.action", "");
            if (!action.isEmpty()) {
                // A bare name gets the app's prefix: ACTION_NEW_COUPONS becomes
                // no.meldenia.members.ACTION_NEW_COUPONS. A name containing a dot is used as
                // given.
                intent.setAction(action.contains(".") ? action : "no.meldenia.members." + action);
            }
            Activity screen = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
            // Each screen is set up with the intent that started it, until one starts no further
            // screen of this app.
            for (Intent next = settle(app); next != null; next = settle(app)) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
            System.out.println("Screen: " + screen.getClass().getName());
            draw(screen, "target/start-screen.png");
            System.out.println("Picture: target/start-screen.png");
        } finally {
            MemberServer.stop();
        }
    }

    /** Lets the screen's background work run for a while; returns the last screen it started, if any. */
    private static Intent settle(Application app) throws InterruptedException {
        Intent last = null;
        // 100 rounds of 20 ms gives background threads about two seconds. Idling the main looper
        // each round delivers their results.
        for (int i = 0; i < 100; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                // Intents for other apps, or without a component, are skipped; of this app's, only
                // the last one started is kept.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    last = next;
                }
            }
        }
        return last;
    }

    private static void draw(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at exactly 480 by 800 pixels, so the picture always has
        // that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
