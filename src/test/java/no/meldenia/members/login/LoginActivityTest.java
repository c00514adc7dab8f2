/*
 * Drives the login screen through Robolectric against a member server that is started before each
 * test and stopped after it, and checks where each login outcome leads. Most tests build the
 * activity, fill both fields through logIn and click the button. They then wait for the activity
 * to finish or for an alert dialog to appear, because the answer arrives later. The stored token
 * is read back through AuthPersistor, the profile through UserProfileStore, and the next screen
 * from the intents the shadow recorded. The last test decodes the drawn barcode bitmap with ZXing
 * to see which membership it encodes.
 */
package no.meldenia.members.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import no.meldenia.members.main.MainActivity;
import no.meldenia.members.R;
import no.meldenia.members.Waits;
import no.meldenia.members.domain.UserProfile;
import no.meldenia.members.domain.UserProfileMarshaller;
import no.meldenia.members.transport.TProfileResponse;
import com.google.gson.Gson;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.profile.UserProfileStore;
import no.meldenia.members.login.terms.UsageTrackingAcceptActivity;
import no.meldenia.members.membercard.storage.MembershipPersistor;
import no.meldenia.members.server.MemberServer;

/**
 * The login screen against the member server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built on the application context in setUp, so it reads the same token storage the activities
     * under test write to.
     */
    private AuthPersistor authPersistor;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        authPersistor = new AuthPersistor(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Returns right after the click without waiting, so each caller chooses between waiting for
     * finishing and waiting for a dialog. The enabled check makes the test fail here when the form
     * rejects the given values.
     */
    private LoginActivity logIn(String userId, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userIdInputView)).setText(userId);
        ((EditText) activity.findViewById(R.id.userPasswordInputView)).setText(password);
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    /**
     * Returns null while no alert dialog has been shown, so it can serve as a wait condition.
     * Otherwise it reads the message view of the newest dialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void goodPasswordStoresTheTokenAndLeadsToTheMainScreen() {
        LoginActivity activity = logIn("kari@example.no", "Hemmelig1");

        Waits.until(activity::isFinishing);

        assertNotNull(authPersistor.getToken());
        // The profile id comes from the server's record for this account, showing that the profile
        // was fetched and stored along with the token.
        assertEquals("p-1001", UserProfileStore.getInstance(activity).getUserProfile().profileId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void undecidedConsentLeadsToTheConsentPrompt() {
        LoginActivity activity = logIn("per@example.no", "Passord2");

        Waits.until(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsageTrackingAcceptActivity.class.getName(), next.getComponent().getClassName());
        // With a default of false, this passes only when the extra is present and true.
        assertTrue(next.getBooleanExtra("user_needs_reminding_key", false));
    }

    @Test
    public void wrongPasswordShowsItsMessageAndStoresNoToken() {
        LoginActivity activity = logIn("kari@example.no", "feil");

        Waits.until(() -> dialogMessage() != null);

        assertEquals(activity.getString(R.string.error_msg_invalid_credentials), dialogMessage());
        // After failed credentials no token may be stored, the activity must stay open and the
        // form container must be visible for another try.
        assertNull(authPersistor.getToken());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginContentContainer).getVisibility());
    }

    @Test
    public void lockedAccountShowsTheLockedMessage() {
        LoginActivity activity = logIn("lise@example.no", "Laast3");

        Waits.until(() -> dialogMessage() != null);

        assertEquals(activity.getString(R.string.usage_tracking_account_locked), dialogMessage());
    }

    @Test
    public void emptyFieldKeepsTheLoginButtonOff() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userIdInputView)).setText("kari@example.no");
        ((EditText) activity.findViewById(R.id.userPasswordInputView)).setText("");

        // With one field empty the button stays disabled, so this test needs no server reply and
        // waits for nothing.
        assertFalse(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void storedTokenLogsInWithoutTheForm() throws Exception {
        // Fetching a token before the activity exists leaves a stored token behind. The activity
        // built next then finishes toward the main screen without the form being filled.
        new no.meldenia.members.login.auth.TokenFetcher(authPersistor).fetch("kari@example.no", "Hemmelig1");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Waits.until(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void credentialsFromRegistrationLogInByThemselves() {
        Intent intent = LoginActivity.Companion.createIntent(RuntimeEnvironment.getApplication(),
                new LoginCredentials("kari@example.no", "Hemmelig1"));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        Waits.until(activity::isFinishing);
        assertNotNull(authPersistor.getToken());
    }

    @Test
    public void memberCardShowsTheBarcodeOfTheActiveMembership() throws Exception {
        // Builds the profile the way a server reply is turned into one: Gson parses the JSON into
        // the transport type and the marshaller converts it. The two memberships differ in name
        // and scan number, so the test can tell which one the card shows.
        UserProfile profile = UserProfileMarshaller.INSTANCE.fromTransport(new Gson().fromJson(
                "{\"resultCode\":\"SUCCESS\",\"profile\":{\"id\":\"p-9\",\"fullName\":\"Kari Nordmann\",\"marketingAnalysisConsent\":\"ACCEPTED\","
                        + "\"memberships\":[{\"number\":\"1001\",\"name\":\"Kari\",\"scanNumber\":\"7080001234560\"},"
                        + "{\"number\":\"1002\",\"name\":\"Husstand\",\"scanNumber\":\"7080001234577\"}]}}",
                TProfileResponse.class));
        UserProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveAndUpdateUserProfile(profile);
        // Index 1 selects the second membership, with scan number 7080001234577. The card must
        // show that membership's name as subtitle and its number in the barcode, not the first
        // membership's 7080001234560.
        new MembershipPersistor(RuntimeEnvironment.getApplication()).setSelectedMembership(profile.memberships.get(1));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.memberCardView).getVisibility());
        assertEquals("Kari Nordmann", ((TextView) activity.findViewById(R.id.membercard_title)).getText().toString());
        assertEquals("Husstand", ((TextView) activity.findViewById(R.id.membercard_subtitle)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.barcodeView)).getDrawable()).getBitmap();
        assertEquals("7080001234577", decode(barcode));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // a quiet zone on each side, as a scanner needs
        int pad = 20;
        // Each row grows by 2 * pad. For a 300 px wide bitmap a row becomes 340 ints, and row y is
        // copied to start at y * 340 + 20, which leaves 20 white pixels on both sides.
        int[] padded = new int[(width + 2 * pad) * height];
        java.util.Arrays.fill(padded, 0xFFFFFFFF);
        for (int y = 0; y < height; y++) {
            System.arraycopy(pixels, y * width, padded, y * (width + 2 * pad) + pad, width);
        }
        RGBLuminanceSource source = new RGBLuminanceSource(width + 2 * pad, height, padded);
        // The hybrid binarizer turns luminance into black and white. decode throws when it finds
        // no barcode, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
