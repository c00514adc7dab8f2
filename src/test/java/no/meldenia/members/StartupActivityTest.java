package no.meldenia.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

import no.meldenia.members.coupons.CouponListActivity;
import no.meldenia.members.domain.PromoMessage;
import no.meldenia.members.login.LoginActivity;
import no.meldenia.members.main.MainActivity;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.webview.GenericWebViewActivity;
import no.meldenia.members.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher's routes: first start, a known member who is logged out, a logged-in member, a
 * notification's action, and a device without Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartupActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        app = RuntimeEnvironment.getApplication();
        // ShadowGoogleApiAvailability.result is static and is shared by every test in the run.
        // Setting it back to SUCCESS here keeps a failure value set by one test from leaking into
        // the next.
        ShadowGoogleApiAvailability.result = ConnectionResult.SUCCESS;
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * A null action is a plain launcher start. setup() runs the activity through create, start and
     * resume, so any routing done in those callbacks has happened by the time it returns.
     */
    private StartupActivity start(String action) {
        Intent intent = new Intent(app, StartupActivity.class).setAction(action);
        return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns. Each call therefore yields the next
     * started screen, or null once none are left.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartReachesWelcomeAndAfterItLogin() {
        StartupActivity first = start(null);

        assertTrue(first.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), nextScreen());

        // Running the welcome screen once changes the route: the second plain start goes to login
        // instead of welcome.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        start(null);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void loggedInMemberGoesWhereLoginLeads() throws Exception {
        StoredLogin.of("kari@example.no", "Hemmelig1");

        start(null);

        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void newCouponsActionOpensTheCouponList() throws Exception {
        StoredLogin.of("kari@example.no", "Hemmelig1");

        start("no.meldenia.members.ACTION_NEW_COUPONS");

        // The coupon action may pass through other screens on the way, so only the last screen
        // started counts.
        String last = null;
        for (String screen = nextScreen(); screen != null; screen = nextScreen()) {
            last = screen;
        }
        assertEquals(CouponListActivity.class.getName(), last);
    }

    /**
     * Sends a promo notification's action, with the PromoMessage carried in the promo_extra extra.
     */
    private StartupActivity startWithPromo(String promotionType, String actionUrl) {
        PromoMessage promo = new PromoMessage();
        promo.setPromotionType(promotionType);
        promo.setActionUrl(actionUrl);
        promo.setTitle("Kaffe");
        Intent intent = new Intent(app, StartupActivity.class)
                .setAction("no.meldenia.members.ACTION_PROMO_MESSAGE").putExtra("promo_extra", promo);
        return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
    }

    @Test
    public void promoMessageOpensItsLinkOrItsScreen() throws Exception {
        StoredLogin.of("kari@example.no", "Hemmelig1");

        // An "NO" promo whose link uses the app's own scheme opens the coupon list directly. The
        // "FULLSCREEN" promo with an https link below ends in the web view after any screens in
        // between.
        startWithPromo("NO", "coop://coupons");
        assertEquals(CouponListActivity.class.getName(), nextScreen());

        startWithPromo("FULLSCREEN", "https://cdn.example/kaffe.html");
        String last = null;
        for (String screen = nextScreen(); screen != null; screen = nextScreen()) {
            last = screen;
        }
        assertEquals(GenericWebViewActivity.class.getName(), last);
    }

    @Test
    public void playServicesFixedThroughTheDialogRouteOnReturn() {
        // With an update required, StartupActivity starts nothing and waits.
        ShadowGoogleApiAvailability.result = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        assertNull(nextScreen());

        ShadowGoogleApiAvailability.result = ConnectionResult.SUCCESS;
        // Pausing and then resuming stands in for the user coming back from the Play services
        // dialog. With the answer now SUCCESS, the activity routes as on a first start and
        // finishes.
        startup.pause().resume();

        assertEquals(WelcomeActivity.class.getName(), nextScreen());
        assertTrue(startup.get().isFinishing());
    }

    @Test
    public void unsupportedPlayServicesRouteNothingAndTellWhy() {
        // A result that cannot be fixed leaves the activity open. It routes nowhere and shows a
        // dialog whose message is the not-supported string.
        ShadowGoogleApiAvailability.result = ConnectionResult.INTERNAL_ERROR;

        StartupActivity activity = start(null);

        assertFalse(activity.isFinishing());
        assertNull(nextScreen());
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.error_google_play_services_not_supported), message.getText().toString());
    }
}
