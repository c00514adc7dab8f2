/*
 * Runs the member app's consent, terms and settings screens under Robolectric against a local
 * member server, started before each test and stopped after it. Each test logs in through the
 * login facade, which fetches tokens and then the profile. It then drives a screen with clicks and
 * checks what the server stored, what the local stores hold and which screen started next. Dialogs
 * are read and answered through Robolectric's latest-dialog shadow. Answers sent asynchronously
 * are awaited by polling the dialog's message.
 */
package no.meldenia.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import no.meldenia.members.main.MainActivity;
import no.meldenia.members.consent.ConsentActivity;
import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.login.LoginActivity;
import no.meldenia.members.login.LoginFacade;
import no.meldenia.members.login.UserAcceptStore;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.terms.UsageTrackingAcceptActivity;
import no.meldenia.members.push.PushTokenPersistor;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.webview.GenericWebViewActivity;
import no.meldenia.members.webview.TermsAndConditionWebViewActivity;

/**
 * The consent prompt after login, the consent screen, the terms flow and the settings, for a
 * logged-in member of the member server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndConsentTest {

    private Context context;
    private AuthPersistor authPersistor;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        // Reads the tokens that login stores, so tests can check that logout clears them.
        authPersistor = new AuthPersistor(context);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private void logIn(String userId, String password) throws Exception {
        // Authenticates first, so the profile fetch that follows is sent with the new tokens.
        LoginFacade loginFacade = new LoginFacade(context);
        loginFacade.authenticate(userId, password);
        loginFacade.fetchProfile();
    }

    private static String serverConsent(String member) {
        // Reads the consent from the server's member record rather than from the app, so a test
        // sees what the app sent.
        return MemberServer.data().member(member).getAsJsonObject("profile").get("marketingAnalysisConsent").getAsString();
    }

    /** The latest dialog, of the platform's or of the support library's kind. */
    private static void clickDialogButton(int which) {
        // The dialog may be the framework AlertDialog or the support library's; both return their
        // buttons by the DialogInterface constants.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idled so that whatever the click posted runs before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has been shown yet or it has no standard message view, so
        // polling callers can compare before a dialog exists.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void consentPromptAnswerReachesTheServerAndIsNotAskedAgain() throws Exception {
        logIn("per@example.no", "Passord2");
        // A fresh login with no answer on record should ask for consent.
        assertTrue(new UserAcceptStore(context).shouldPromptAnalysisConsent());

        // Launched with true, which the check below shows makes the remind-me-later link visible.
        UsageTrackingAcceptActivity activity = Robolectric.buildActivity(UsageTrackingAcceptActivity.class,
                UsageTrackingAcceptActivity.Companion.createLaunchIntent(context, true)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remindMeLaterTextView).getVisibility());
        activity.findViewById(R.id.usageTrackingAcceptYesButton).performClick();

        String accepted = activity.getString(R.string.usage_tracking_accepted_message);
        // The answer is sent asynchronously, so the test polls until the success dialog's message
        // appears.
        Waits.until(() -> accepted.equals(dialogMessage()));
        assertEquals("ACCEPTED", serverConsent("per@example.no"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Once answered, the store no longer asks, so the prompt is not shown again.
        assertFalse(new UserAcceptStore(context).shouldPromptAnalysisConsent());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentScreenWithdrawsTheConsent() throws Exception {
        logIn("kari@example.no", "Hemmelig1");
        // The box starts checked from the consent given in the fetched profile.
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        CheckBox box = activity.findViewById(R.id.consentCheckBox);
        assertTrue(box.isChecked());

        box.setChecked(false);
        activity.findViewById(R.id.consentAcceptButton).performClick();
        // The withdrawal is confirmed in a dialog before the request goes out.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        String withdrawn = activity.getString(R.string.consent_revoke_revocation_successful);
        Waits.until(() -> withdrawn.equals(dialogMessage()));
        assertEquals("REJECTED", serverConsent("kari@example.no"));
        // The local store is updated as well as the server.
        assertEquals(UserProfile.Consent.REJECTED, new UserAcceptStore(context).getMarketAnalysisConsent());
    }

    @Test
    public void consentResultAfterTheScreenIsGoneShowsNoDialog() throws Exception {
        logIn("kari@example.no", "Hemmelig1");
        // RxJava's io scheduler is replaced by a test scheduler, so the request runs only when
        // triggerActions is called, which happens after the screen is destroyed.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            ActivityController<ConsentActivity> controller = Robolectric.buildActivity(ConsentActivity.class).setup();
            ConsentActivity activity = controller.get();
            ((CheckBox) activity.findViewById(R.id.consentCheckBox)).setChecked(false);
            activity.findViewById(R.id.consentAcceptButton).performClick();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The screen is destroyed while the withdrawal request is still pending.
            controller.pause().stop().destroy();

            io.triggerActions();
            ShadowLooper.idleMainLooper();
            // No success message means the late result did not open a dialog for the destroyed
            // screen.
            assertFalse(activity.getString(R.string.consent_revoke_revocation_successful).equals(dialogMessage()));
        } finally {
            // Reset in finally so the replaced scheduler does not carry into other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void declinedTermsLogOut() throws Exception {
        logIn("kari@example.no", "Hemmelig1");
        TermsAndConditionWebViewActivity activity = Robolectric.buildActivity(TermsAndConditionWebViewActivity.class,
                TermsAndConditionWebViewActivity.Companion.createLaunchIntent(context,
                        "https://cdcimg.meldenia.no/htmldata/terms/index.html", R.string.terms_and_conditions_title,
                        null, false, null)).setup().get();
        // The accept and decline buttons are shown for this launch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.termsAndConditionsButtonsContainer).getVisibility());

        activity.findViewById(R.id.termsAndConditionsDeclineButton).performClick();
        assertEquals(activity.getString(R.string.you_did_not_accept_the_new_terms_and_conditions_do_you_want_to_log_out),
                dialogMessage());
        // Confirming the logout question clears both tokens and opens the login screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertNull(authPersistor.getToken());
        assertNull(authPersistor.getRefreshToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsLogoutClearsTheLogin() throws Exception {
        logIn("kari@example.no", "Hemmelig1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The logout row acts at once, without a confirmation dialog.
        activity.findViewById(R.id.logoutView).performClick();

        assertNull(authPersistor.getToken());
        assertNull(authPersistor.getRefreshToken());
        assertTrue(new LoginFacade(context).needsLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsRowsDoTheirJobs() throws Exception {
        // without the payment feature the mobile-payment row is hidden
        MemberServer.data().member("kari@example.no").getAsJsonObject("profile")
                .getAsJsonObject("features").remove("mobilePayment");
        // The feature is removed on the server before login, so the fetched profile lacks it.
        logIn("kari@example.no", "Hemmelig1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The version row shows the app's version name after the word Versjon.
        assertEquals("Versjon 2.10.6", ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.consentSwitch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.mobilePayView).getVisibility());

        ((SwitchCompat) activity.findViewById(R.id.pushNotificationSwitch)).setChecked(false);
        // Switching it off stores the user's push choice in the push token store straight away.
        assertFalse(new PushTokenPersistor(context).isPushEnabledInAppByUser());

        // The click goes to an interceptor view over the consent switch, which opens the consent
        // screen instead of toggling the switch.
        activity.findViewById(R.id.consentSwitchInterceptor).performClick();
        assertEquals(ConsentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.termsAndConditionsView).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms row opens the generic web screen, with the terms address under the url extra.
        assertEquals("https://cdn.example/htmldata/terms/index.html", terms.getStringExtra("url"));
    }
}
