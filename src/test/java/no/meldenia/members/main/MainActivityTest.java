/*
 * Opens the main screen with Robolectric for an account logged in through StoredLogin, with Google
 * API availability shadowed. It checks the member card, the drawer's membership switch, the coupon
 * badge, and how the payment feature state shapes the screen. Server data is changed in place
 * through MemberServer.data() before an action or a fresh login, so the next request sees the
 * change. The payment tests replace the activity field with a new main screen after each change,
 * so the helpers read that newer screen.
 */
package no.meldenia.members.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import no.meldenia.members.R;
import no.meldenia.members.ShadowGoogleApiAvailability;
import no.meldenia.members.StoredLogin;
import no.meldenia.members.Waits;
import no.meldenia.members.promo.card.PromoDialogCard;
import no.meldenia.members.promo.card.UserGuideCard;
import no.meldenia.members.server.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The main screen of a logged-in member against the member server stand-in: the member card, the
 * membership switch in the drawer, the coupon tile's refresh on a coupon broadcast and what the
 * member's payment state shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        StoredLogin.of("kari@example.no", "Hemmelig1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test starts only after the main content layout has turned visible.
        Waits.until(() -> activity.findViewById(R.id.mainContentLayout).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A hidden badge reads as "0", so any count text left on a hidden badge is ignored.
     */
    private String couponBadge() {
        View couponItem = activity.findViewById(R.id.couponItem);
        TextView count = couponItem.findViewById(R.id.main_menu_view_badge_count);
        return couponItem.findViewById(R.id.main_menu_view_badge).getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
    }

    /** Kari's payment feature in the given state (null: none), logged in again on a new main screen. */
    private void paymentState(String state) throws Exception {
        // The feature object sits under profile.features in the account's server record. null
        // removes it, and any other value becomes its state.
        JsonObject features = MemberServer.data().member("kari@example.no").getAsJsonObject("profile").getAsJsonObject("features");
        if (state == null) {
            features.remove("mobilePayment");
        } else {
            features.getAsJsonObject("mobilePayment").addProperty("state", state);
        }
        StoredLogin.of("kari@example.no", "Hemmelig1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The one-second idle lets the new screen's posted work run before the helpers read it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private boolean mobilePayRow() {
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_drawer_mobile_pay).isVisible();
    }

    /**
     * Returns the first direct child of the holder that is an instance of the given type, or null
     * when there is none.
     */
    private View card(Class<?> type) {
        ViewGroup holder = activity.findViewById(R.id.cardHolder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (type.isInstance(holder.getChildAt(i))) {
                return holder.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsTheMembersNameAndCard() {
        assertEquals("Kari Nordmann", text(R.id.membercard_title));
        assertEquals("Kari Nordmann", text(R.id.membercard_subtitle));
        assertNotNull(((ImageView) activity.findViewById(R.id.barcodeView)).getDrawable());
    }

    @Test
    public void switchingMembershipInTheDrawerUpdatesTheCard() {
        ViewGroup memberships = activity.findViewById(R.id.nav_drawer_header_membership_container);
        // The drawer header holds two entries. Clicking the second selects that membership, and
        // the card subtitle must follow it.
        assertEquals(2, memberships.getChildCount());

        memberships.getChildAt(1).performClick();

        assertEquals("Nordmann husstand", text(R.id.membercard_subtitle));
    }

    @Test
    public void couponBroadcastRefreshesTheCouponTile() {
        // Waits for the first coupon load so that before holds a real count.
        Waits.until(() -> !couponBadge().equals("0"));
        int before = Integer.parseInt(couponBadge());
        // deepCopy keeps the copy separate, so giving it a new offerId adds a second coupon
        // instead of renaming the first. The coupon list is keyed by membership number.
        JsonObject coupon = MemberServer.data().object("coupons").getAsJsonArray("7080001234560").get(0).getAsJsonObject().deepCopy();
        coupon.addProperty("offerId", "C-NEW");
        MemberServer.data().object("coupons").getAsJsonArray("7080001234560").add(coupon);

        // The broadcast alone must trigger a reload, after which the badge shows one more coupon.
        activity.sendBroadcast(new Intent("no.meldenia.members.ACTION_NEW_COUPONS"));

        Waits.until(() -> couponBadge().equals(String.valueOf(before + 1)));
    }

    @Test
    public void inactivePaymentOffersOnboardingUntilItsCardIsDismissed() throws Exception {
        paymentState("INACTIVE");
        // INACTIVE shows the drawer's mobile pay row and hides the pager switch.
        assertTrue(mobilePayRow());
        assertEquals(View.GONE, activity.findViewById(R.id.pagerSwitch).getVisibility());

        // The dismissal must outlast the screen: after a fresh login in the same state, the promo
        // card is gone.
        card(PromoDialogCard.class).findViewById(R.id.promoInfoCardDismissButton).performClick();
        paymentState("INACTIVE");

        assertNull(card(PromoDialogCard.class));
    }

    @Test
    public void paymentActiveOnDeviceShowsQrPageAndUserGuideInsteadOfOnboarding() throws Exception {
        paymentState("ACTIVE_ON_DEVICE");

        // ACTIVE_ON_DEVICE inverts the inactive case: the drawer row is hidden, the pager switch
        // is shown and a user guide card appears.
        assertFalse(mobilePayRow());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagerSwitch).getVisibility());
        assertNotNull(card(UserGuideCard.class));
    }

    @Test
    public void noPaymentFeatureHidesPayment() throws Exception {
        paymentState(null);

        // With no payment feature at all, both the drawer row and the pager switch are hidden.
        assertFalse(mobilePayRow());
        assertEquals(View.GONE, activity.findViewById(R.id.pagerSwitch).getVisibility());
    }

    @Test
    public void qrPagesCardButtonShowsTheMainPage() throws Exception {
        paymentState("ACTIVE_ON_DEVICE");
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 1 is the QR page, and the card button there must return the pager to page 0.
        pager.setCurrentItem(1);

        activity.findViewById(R.id.qrCodeShowCardButton).performClick();

        assertEquals(0, pager.getCurrentItem());
    }
}
