/*
 * Checks three payment screens that make no server calls here: the onboarding info pager, the user
 * guide pager and the PIN reset in payment settings. Each activity is built with Robolectric and
 * driven by clicking its views. The tests then read the pager position, the visibility of the
 * arrow buttons and the next started activity recorded by the shadow.
 */
package no.meldenia.members.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.meldenia.members.R;
import no.meldenia.members.payment.onboarding.BankIdWebViewActivity;
import no.meldenia.members.payment.onboarding.PaymentOnBoardingActivity;
import no.meldenia.members.payment.onboarding.info.OnboardingInfoActivity;
import no.meldenia.members.payment.userguide.PaymentUserGuideActivity;

/**
 * The info pages before onboarding, the user guide and the PIN reset of the payment settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentGuideScreensTest {

    @Test
    public void infoPagesStepWithTheArrowsAndLeadToOnboarding() {
        OnboardingInfoActivity activity = Robolectric.buildActivity(OnboardingInfoActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.infoViewPager);
        View left = activity.findViewById(R.id.goLeftButton);
        View right = activity.findViewById(R.id.goRightButton);

        // Two clicks from page 0 reach page 2, where the right arrow is hidden; one step back to
        // page 1 shows it again.
        right.performClick();
        right.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, right.getVisibility());
        left.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, right.getVisibility());

        // The start button opens onboarding and also finishes the info screen.
        activity.findViewById(R.id.startVerificationButton).performClick();
        assertEquals(PaymentOnBoardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userGuideHidesTheArrowsAtItsEnds() {
        PaymentUserGuideActivity activity = Robolectric.buildActivity(PaymentUserGuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.guideViewPager);
        View right = activity.findViewById(R.id.goRightButton);

        // The guide has 4 pages, so 3 right clicks reach the last index, 3, where the right arrow
        // is gone and the left arrow stays visible.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            right.performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goLeftButton).getVisibility());
    }

    @Test
    public void resettingThePinGoesThroughIdentification() {
        PaymentSettingsActivity activity = Robolectric.buildActivity(PaymentSettingsActivity.class).setup().get();
        activity.findViewById(R.id.resetPin).performClick();

        // The reset asks for confirmation in an alert dialog, and the test accepts it with the
        // positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work queued by the dialog click has run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BankIdWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
