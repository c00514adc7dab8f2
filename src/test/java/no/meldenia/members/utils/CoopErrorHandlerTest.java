/*
 * Builds a plain Activity and a CoopErrorHandler on it before each test. getErrorMessage is
 * checked for the string each exception maps to. handleErrorIfNecessary is checked for whether it
 * takes the error on itself, and handleError for the dialog it shows. Outcomes are read through
 * Robolectric's latest dialog, latest toast and next started intent. After a dialog button is
 * clicked the main looper is idled, so work the click posted runs before the intent is checked.
 */
package no.meldenia.members.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.ServiceErrorException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import no.meldenia.members.R;
import no.meldenia.members.communication.SessionExpiredException;
import no.meldenia.members.communication.TermsModifiedException;
import no.meldenia.members.login.LoginActivity;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.InvalidCredentialsException;
import no.meldenia.members.webview.TermsAndConditionWebViewActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each kind of error through CoopErrorHandler: the message it gives and what it does.
 */
@RunWith(RobolectricTestRunner.class)
public class CoopErrorHandlerTest {

    private Activity activity;
    private CoopErrorHandler handler;

    @Before
    public void setUp() {
        // A bare Activity built through setup() can show dialogs and record the intents started
        // from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new CoopErrorHandler(activity);
    }

    @Test
    public void eachErrorGivesItsMessage() {
        assertEquals(activity.getString(R.string.error_msg_invalid_credentials),
                handler.getErrorMessage(new InvalidCredentialsException()));
        // A ServiceErrorException's own message is shown as it stands; an empty message falls back
        // to error_msg_unknown.
        assertEquals("Kortet er sperret", handler.getErrorMessage(new ServiceErrorException("Kortet er sperret")));
        assertEquals(activity.getString(R.string.error_msg_unknown), handler.getErrorMessage(new ServiceErrorException("")));
        // A RequestExecutorException is judged by its cause, and its own message "x" never shows.
        // An unknown host means no network, a socket timeout means timed out, and an invalid
        // response means a server error.
        assertEquals(activity.getString(R.string.error_msg_no_network_connection),
                handler.getErrorMessage(new RequestExecutorException("x", new UnknownHostException())));
        assertEquals(activity.getString(R.string.error_msg_network_timed_out),
                handler.getErrorMessage(new RequestExecutorException("x", new SocketTimeoutException())));
        assertEquals(activity.getString(R.string.error_msg_server_error),
                handler.getErrorMessage(new RequestExecutorException("x", new InvalidResponseException("{}"))));
        // getErrorMessage gives only the unexpected-error text for an expired session, though
        // handleErrorIfNecessary acts on that exception itself.
        assertEquals(activity.getString(R.string.error_msg_unexpected_error),
                handler.getErrorMessage(new SessionExpiredException()));
        // Any exception type not mapped above gets error_msg_unknown.
        assertEquals(activity.getString(R.string.error_msg_unknown), handler.getErrorMessage(new IllegalStateException()));
    }

    @Test
    public void plainErrorShowsItsMessageInADialog() {
        // False leaves the error to the caller; handleError then shows its message in an alert
        // dialog.
        assertFalse(handler.handleErrorIfNecessary(new InvalidCredentialsException()));

        handler.handleError(new InvalidCredentialsException());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_msg_invalid_credentials),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void expiredSessionLogsOutToTheLoginScreen() {
        // A stored token lets the logout be seen as the token turning null.
        new AuthPersistor(activity).setToken("token-1");

        assertTrue(handler.handleErrorIfNecessary(new SessionExpiredException()));

        assertNull(new AuthPersistor(activity).getToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The user is told by toast why they were sent to login.
        assertEquals(activity.getString(R.string.session_expired_please_login_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outdatedClientShowsTheUpgradeDialog() {
        new AuthPersistor(activity).setToken("token-1");

        // The market URI carried by the exception is what the upgrade button later opens.
        assertTrue(handler.handleErrorIfNecessary(new OutdatedProtocolVersionException("market://details?id=no.meldenia.members")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.force_update_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's click posted before the token and intent are checked.
        ShadowLooper.idleMainLooper();

        // Upgrading also clears the stored token.
        assertNull(new AuthPersistor(activity).getToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=no.meldenia.members", next.getDataString());
    }

    @Test
    public void changedTermsStartTheTermsFlow() {
        assertTrue(handler.handleErrorIfNecessary(new TermsModifiedException()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.terms_warning_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsAndConditionWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The terms page address is passed under the "url" extra.
        assertEquals("https://cdcimg.meldenia.no/htmldata/terms/index.html", next.getStringExtra("url"));
    }
}
