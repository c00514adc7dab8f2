/*
 * Runs the coupon list, the redeemed list, the zoom hand-off and the no-coupon card through
 * Robolectric against MemberServer, whose coupon data is keyed by membership id. setUp logs in,
 * saves the fetched profile to UserProfileStore and selects the first membership. A test may
 * select another membership or edit the server's coupons before openCouponList, which builds the
 * list activity and waits until its progress bar is gone. Rows are found by description among the
 * RecyclerView's attached children, so a row has to be laid out before it can be checked.
 * waitUntil moves the looper clock forward, which lets delayed work such as animations finish, and
 * the zoom test reuses it.
 */
package no.meldenia.members.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.meldenia.members.R;
import no.meldenia.members.coupons.remote.CouponFacade;
import no.meldenia.members.coupons.zoom.CouponZoomActivity;
import no.meldenia.members.domain.Coupon;
import no.meldenia.members.domain.Graphic;
import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.membercard.storage.MembershipPersistor;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.testing.ButterKnifeClicks;
import no.meldenia.members.webview.GenericWebViewActivity;

/**
 * The coupon screens against the member server stand-in, logged in as Kari (memberships
 * 7080001234560 and the household 7080001234577).
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {

    private Context context;
    private UserProfile profile;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        AuthPersistor authPersistor = new AuthPersistor(context);
        new TokenFetcher(authPersistor).fetch("kari@example.no", "Hemmelig1");
        profile = new UserProfileFetcher(authPersistor, context).fetch();
        // Saving the profile puts it where UserProfileStore readers find it, while the test keeps
        // its own copy for selectMembership.
        UserProfileStore.getInstance(context).saveAndUpdateUserProfile(profile);
        selectMembership(0);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Index follows the order of memberships in the fetched profile: 0 shows the coupons of
     * 7080001234560 and 1 those of 7080001234577, as the tests below rely on.
     */
    private void selectMembership(int index) {
        new MembershipPersistor(context).setSelectedMembership(profile.memberships.get(index));
    }

    private Activity openCouponList() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(CouponListActivity.class,
                CouponListActivity.Companion.createLaunchIntent(context)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main looper, its clock 10 ms a step, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time; the condition is checked before each step, so nothing
        // runs if it already holds, and fail() ends the test on a timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            // idleFor moves the looper's clock, so posted delays and animations advance 10 ms per
            // round while the sleep is what takes the real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Only children the RecyclerView has laid out are searched, each cast to CouponView; a coupon
     * scrolled out of view is not found and ends in an AssertionError.
     */
    private static CouponView couponView(Activity activity, int recyclerId, String description) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            CouponView view = (CouponView) recyclerView.getChildAt(i);
            if (description.contentEquals(view.couponText.getText())) {
                return view;
            }
        }
        throw new AssertionError("no coupon " + description);
    }

    private static JsonObject serverCoupon(String membership, int index) {
        // Reads the coupon object the server holds for that membership and array index, so changes
        // the app made on the server show up here.
        return MemberServer.data().object("coupons").getAsJsonArray(membership).get(index).getAsJsonObject();
    }

    private static String memberCardTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.membercard_title)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for any TextView whose text contains the substring, so a
     * message can be found anywhere under a container.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listShowsTheSelectedMembershipsCouponsFromTheServerAndMarksThemSeen() throws Exception {
        Activity activity = openCouponList();

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, recyclerView.getVisibility());
        // C-101 has a redemption and belongs to the redeemed list.
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        CouponView coffee = couponView(activity, R.id.recyclerView, "20 % på kaffe");
        assertEquals(View.VISIBLE, coffee.activateButton.getVisibility());
        assertTrue(coffee.validityView.getText().toString().startsWith("Gyldig til "));
        // No listed coupon of this membership is active yet, so the card title reads the zero
        // form.
        assertEquals("Du har ingen aktive kuponger", memberCardTitle(activity));

        CouponFacade facade = new CouponFacade(context);
        // Opening the list marks the selected membership's coupons as seen and leaves the
        // household membership's one unseen coupon untouched.
        assertEquals(0, facade.getNumberOfUnseenCoupons("7080001234560"));
        assertEquals(1, facade.getNumberOfUnseenCoupons("7080001234577"));
        // Takes the first BADGE_COUNT_UPDATE broadcast found; the default of -1 makes a missing
        // badge_count extra fail the check for 0.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
                .findFirst().orElse(null);
        assertNotNull(badge);
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void activatingACouponActivatesItOnTheServerAndInTheList() throws Exception {
        Activity activity = openCouponList();
        CouponView coffee = couponView(activity, R.id.recyclerView, "20 % på kaffe");

        coffee.activateButton.performClick();
        // The title changes when the activation animation has ended.
        waitUntil(() -> "Du har 1 aktiv kupong".equals(memberCardTitle(activity)));
        // A further second of looper time lets pending posts after the animation run before the
        // row is looked up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Index 0 of this membership's server array is the coffee coupon; the activation wrote an
        // activationDate onto it.
        assertTrue(serverCoupon("7080001234560", 0).has("activationDate"));
        CouponView activated = couponView(activity, R.id.recyclerView, "20 % på kaffe");
        assertEquals(View.VISIBLE, activated.activatedFrame.getVisibility());
        assertEquals(View.GONE, activated.activateButton.getVisibility());
        assertEquals("Klar til bruk", activated.label.getText().toString());
        // The cached list changes too: its first entry, the same coupon, is now ACTIVE.
        assertEquals(CouponState.ACTIVE, new CouponFacade(context).getCachedCoupons().get(0).getCouponState());
    }

    @Test
    public void newCouponsBroadcastRefreshesTheListFromTheServer() throws Exception {
        Activity activity = openCouponList();
        // A third coupon is appended to the server's array for the selected membership; the screen
        // only shows it after the broadcast makes it fetch again.
        JsonObject coupon = new JsonObject();
        coupon.addProperty("offerId", "C-103");
        coupon.addProperty("description", "Pant x 2");
        coupon.addProperty("endTime", 1893456000000L);
        MemberServer.data().object("coupons").getAsJsonArray("7080001234560").add(coupon);

        context.sendBroadcast(new Intent("no.meldenia.members.ACTION_NEW_COUPONS"));

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> recyclerView.getAdapter().getItemCount() == 3);
        // couponView searches only attached children, so the third row is scrolled into place and
        // given a second of looper time to be laid out first.
        recyclerView.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, couponView(activity, R.id.recyclerView, "Pant x 2").activateButton.getVisibility());
    }

    @Test
    public void failedActivationShowsTheServersMessage() throws Exception {
        Activity activity = openCouponList();

        // The server refuses to activate the fruit coupon; its error text is looked for anywhere
        // under the content container.
        couponView(activity, R.id.recyclerView, "Halv pris på frukt").activateButton.performClick();
        waitUntil(() -> showsText(activity.findViewById(R.id.couponContentContainer), "The coupon has expired"));

        // Index 2 of the server array is the fruit coupon, which stays without an activationDate.
        assertFalse(serverCoupon("7080001234560", 2).has("activationDate"));
        // After the message the row has to be back in its idle state, with the button enabled and
        // the progress hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CouponView fruit = couponView(activity, R.id.recyclerView, "Halv pris på frukt");
        assertTrue(fruit.activateButton.isEnabled());
        assertEquals(View.GONE, fruit.progressView.getVisibility());
    }

    @Test
    public void couponWithAnActivationDateShowsAsActive() throws Exception {
        // The household membership's data holds one coupon that already carries an activationDate
        // and one without.
        selectMembership(1);
        Activity activity = openCouponList();

        CouponView bag = couponView(activity, R.id.recyclerView, "Gratis handlenett");
        assertEquals(View.VISIBLE, bag.activatedFrame.getVisibility());
        assertEquals(View.GONE, bag.activateButton.getVisibility());
        assertEquals("Klar til bruk", bag.label.getText().toString());
        assertEquals(View.VISIBLE, couponView(activity, R.id.recyclerView, "15 % på ost").activateButton.getVisibility());
        assertEquals("Du har 1 aktiv kupong", memberCardTitle(activity));
    }

    @Test
    public void couponWithARedemptionShowsInTheRedeemedList() throws Exception {
        // The list screen opens first and the redeemed screen is only idled, not waited on, so
        // this test relies on the coupons the list screen loaded.
        openCouponList();

        Activity redeemed = Robolectric.buildActivity(RedeemedCouponsActivity.class,
                RedeemedCouponsActivity.createLaunchIntent(context)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recyclerView = redeemed.findViewById(R.id.recycler_view);
        // Only the coupon with a redemption is here; the two without one stay in the main list.
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        CouponView bread = couponView(redeemed, R.id.recycler_view, "2 for 1 på brød");
        assertEquals("Brukt", bread.label.getText().toString());
        assertEquals(View.GONE, bread.activateButton.getVisibility());
        assertEquals(View.GONE, redeemed.findViewById(R.id.empty_message).getVisibility());
    }

    @Test
    public void zoomButtonOpensTheCouponsGraphic() throws Exception {
        Activity activity = openCouponList();

        couponView(activity, R.id.recyclerView, "20 % på kaffe").zoomButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponZoomActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the coupon's Graphic as a serializable extra, and its URL is the
        // relative path from the server data.
        assertEquals("img/coupon-c100.png", ((Graphic) next.getSerializableExtra("EXTRA_COUPON_GRAPHIC")).getUrl());
    }

    @Test
    public void viewReboundToACouponWithoutGraphicKeepsShowingItsText() throws Exception {
        // A real 40x30 PNG in the cache dir gives the first binding an image it can load from a
        // file URI.
        File png = new File(context.getCacheDir(), "coffee.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Activity activity = openCouponList();
        List<Coupon> coupons = new CouponFacade(context).getCachedCoupons();
        coupons.get(0).setGraphics(Collections.singletonList(new Graphic(40, 30, Uri.fromFile(png).toString())));
        // The cached coupons are edited in memory: the first gets the local image, the second no
        // graphic at all.
        coupons.get(1).setGraphics(null);
        CouponView view = new CouponView(activity);

        // Binds to the image coupon and at once to the text-only coupon; a load started for the
        // first binding must not hide the second binding's text.
        view.bind(coupons.get(0));
        view.bind(coupons.get(1));
        // Waits a full second of wall time while the looper runs, so the first image load has time
        // to finish.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);

        assertEquals("Halv pris på frukt", view.couponText.getText().toString());
        assertEquals(View.VISIBLE, view.couponText.getVisibility());
        assertEquals(View.GONE, view.imageView.getVisibility());
    }

    @Test
    public void withoutCouponsTheCardOpensTheMemberBenefitsPage() throws Exception {
        // Replaces the selected membership's coupon array with an empty one before the screen
        // loads.
        MemberServer.data().object("coupons").add("7080001234560", new JsonArray());
        Activity activity = openCouponList();

        View card = activity.findViewById(R.id.noCouponCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        ButterKnifeClicks.enable();
        card.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/medlemsfordeler/index.html"));
    }
}
