/*
 * Exercises sign-up with Robolectric. The sign-up screen opens a member lookup, and the lookup
 * takes a member number and a date chosen in a date picker. Its outcome either starts the
 * user-info form for registration, finishes with credentials, or shows an error dialog. The
 * registration path goes on into a login built from the credentials the form returns, ending with
 * a stored token. Server outcomes are awaited with Waits.until, either on a started activity or on
 * the latest dialog message. Each dialog button click is followed by an idle of the main looper so
 * its handler runs.
 */
package no.meldenia.members.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import no.meldenia.members.testing.ButterKnifeClicks;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import no.meldenia.members.R;
import no.meldenia.members.Waits;
import no.meldenia.members.login.LoginActivity;
import no.meldenia.members.login.LoginCredentials;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.register.member_registration.UserInfoInputActivity;
import no.meldenia.members.login.register.member_status.MemberStatusQueryActivity;
import no.meldenia.members.server.MemberServer;

/**
 * Sign-up: member lookup by number and date of birth, then registration of the app user, against
 * the member server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() throws Exception {
        ButterKnifeClicks.enable();
        MemberServer.start();
        // ButterKnife's click debouncing is one static flag, set back by a post to the main looper;
        // a click in an earlier test can leave it off when that looper is gone.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is not public and is static, hence setAccessible and the null target object.
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Null while no alert dialog exists, so it can be polled. Otherwise it returns the newest
     * dialog's message text.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A year of 0 or less skips the date picker and leaves the date empty. The month goes to
     * DatePickerDialog.updateDate, which counts from 0, so (1990, 2, 5) picks 5 March 1990.
     */
    private MemberStatusQueryActivity lookUp(String memberNumber, int year, int month, int day) {
        MemberStatusQueryActivity activity = Robolectric.buildActivity(MemberStatusQueryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.memberNumberField)).setText(memberNumber);
        if (year > 0) {
            activity.findViewById(R.id.dateOfBirthField).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(year, month, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the picker's posted work so the chosen date is in the form before the continue
            // button is clicked.
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.continueRegistrationButton).performClick();
        return activity;
    }

    @Test
    public void signUpOpensTheMemberLookupForItsResult() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        activity.findViewById(R.id.registerUserButton).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MemberStatusQueryActivity.class.getName(), next.intent.getComponent().getClassName());
        // The lookup must be started for a result under request code 1.
        assertEquals(1, next.requestCode);
    }

    @Test
    public void unregisteredMemberGoesOnToRegistrationWhichCreatesTheProfileAndLogsIn() {
        MemberStatusQueryActivity lookup = lookUp("7080004567894", 1990, 2, 5);

        // peek leaves the record in place so the following get can take it.
        Waits.until(() -> shadowOf(lookup).peekNextStartedActivityForResult() != null);
        Intent registration = shadowOf(lookup).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoInputActivity.class.getName(), registration.getComponent().getClassName());

        UserInfoInputActivity input = Robolectric.buildActivity(UserInfoInputActivity.class, registration).setup().get();
        // The e-mail is prefilled from what the lookup found for this member number.
        assertEquals("anne@example.no", ((EditText) input.findViewById(R.id.emailField)).getText().toString());
        ((EditText) input.findViewById(R.id.passwordField)).setText("Sommer2026");
        input.findViewById(R.id.finishRegistrationButton).performClick();

        // The success text is a format string filled with the OK label, so both resources are read
        // to build the expected message.
        Waits.until(() -> input.getString(R.string.register_user_success, input.getString(android.R.string.ok))
                .equals(dialogMessage()));
        // The server now holds a member under the e-mail, showing that the registration request
        // was made before the dialog appeared.
        assertNotNull(MemberServer.data().member("anne@example.no"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog finishes the form with RESULT_OK and puts the new credentials
        // under the lookup's extra key. Those credentials then drive a login that must store a
        // token.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        LoginCredentials credentials = (LoginCredentials) shadowOf(input).getResultIntent()
                .getSerializableExtra(MemberStatusQueryActivity.Companion.getExtraKey());
        assertEquals("anne@example.no", credentials.getUserId());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), credentials)).setup().get();
        Waits.until(login::isFinishing);
        assertNotNull(new AuthPersistor(login).getToken());
    }

    @Test
    public void registeredMemberGoesBackToLoginWithTheMemberNumber() {
        MemberStatusQueryActivity lookup = lookUp("7080001234560", 1984, 1, 29);

        Waits.until(() -> lookup.getString(R.string.member_already_registered_message).equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(lookup.isFinishing());
        LoginCredentials credentials = (LoginCredentials) shadowOf(lookup).getResultIntent()
                .getSerializableExtra(MemberStatusQueryActivity.Companion.getExtraKey());
        // For an already registered member, the returned credentials carry the member number as
        // user id and no password.
        assertEquals("7080001234560", credentials.getUserId());
        assertNull(credentials.getPassword());
    }

    @Test
    public void unknownMemberShowsAnError() {
        MemberStatusQueryActivity lookup = lookUp("7080009999999", 1990, 2, 5);

        String notFound = lookup.getString(R.string.register_error_member_not_found);
        Waits.until(() -> notFound.equals(dialogMessage()));
        assertEquals(android.view.View.VISIBLE, lookup.findViewById(R.id.informationInputContainer).getVisibility());
    }

    @Test
    public void lookupWithoutNetworkShowsItsErrorAndBringsTheFormBack() {
        // The host property is read before stop and set again after it, so the lookup still goes
        // to that host while the server is stopped. The test then expects the I/O error message
        // and the form back.
        String host = System.getProperty(MemberServer.HOST_PROPERTY);
        MemberServer.stop();
        System.setProperty(MemberServer.HOST_PROPERTY, host);

        MemberStatusQueryActivity lookup = lookUp("7080004567894", 1990, 2, 5);

        String ioError = lookup.getString(R.string.error_msg_io_error);
        Waits.until(() -> ioError.equals(dialogMessage()));
        assertEquals(android.view.View.VISIBLE, lookup.findViewById(R.id.informationInputContainer).getVisibility());
    }

    @Test
    public void backingOutOfRegistrationBringsTheLookupFormBack() {
        MemberStatusQueryActivity lookup = lookUp("7080004567894", 1990, 2, 5);
        Waits.until(() -> shadowOf(lookup).peekNextStartedActivityForResult() != null);

        // A cancelled result with no data must bring the lookup form back and keep the activity
        // open.
        shadowOf(lookup).receiveResult(shadowOf(lookup).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertEquals(android.view.View.VISIBLE, lookup.findViewById(R.id.informationInputContainer).getVisibility());
        assertFalse(lookup.isFinishing());
    }

    @Test
    public void missingDateOfBirthShowsTheEmptyFieldMessage() {
        MemberStatusQueryActivity lookup = lookUp("7080004567894", 0, 0, 0);

        // There is no wait here: the empty-field message is shown during the click itself.
        assertEquals(lookup.getString(R.string.register_error_empty_field), dialogMessage());
    }
}
