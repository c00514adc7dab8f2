/*
 * Turns exceptions from network calls into user-facing reactions. actionIsRequired picks out four
 * exception types that need special treatment. handleError routes an expired session to a forced
 * logout with a toast, changed terms to the terms handler, and an outdated protocol to an update
 * dialog. Anything else goes to an error dialog with a resolved message. handleErrorIfNecessary
 * combines the check and the handling, so callers can pass on only the special cases and deal with
 * the rest themselves.
 */
package no.meldenia.members.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.communication.SessionExpiredException;
import no.meldenia.members.communication.TermsAndConditionsChangedHandler;
import no.meldenia.members.communication.TermsModifiedException;

public class CoopErrorHandler {
    private final ErrorMessageResolver messageResolver;
    private final Context context;

    public CoopErrorHandler(Context context) {
        messageResolver = new ErrorMessageResolver(context);
        this.context = context;
    }

    /**
     * Use this method to figure out if the exception can be automatically handled
     * Example of application: An unhandled exception occurs, and we want to check if it
     * is an exception we need to add some textual information about in a dialog
     */
    public boolean actionIsRequired(Object caughtException) {
        return caughtException instanceof UnauthorizedException ||
                caughtException instanceof TermsModifiedException ||
                caughtException instanceof OutdatedProtocolVersionException ||
                caughtException instanceof SessionExpiredException;
    }

    /**
     * Use this method to handle exceptions that will most likely cause a deadend for the user
     */
    public void handleError(Exception caughtException) {
        // UnauthorizedException passes actionIsRequired but has no branch of its own, so here it
        // falls through to the generic message dialog.
        if (caughtException instanceof SessionExpiredException) {
            forceLogout();
        } else if (caughtException instanceof TermsModifiedException) {
            new TermsAndConditionsChangedHandler(context).handleTermsAndCondChanged();
        } else if (caughtException instanceof OutdatedProtocolVersionException) {
            showForceUpdateDialog(((OutdatedProtocolVersionException) caughtException).getUpgradeURL());
        } else {
            DialogFactory.showOkDialog(getErrorMessage(caughtException), context);
        }
    }

    public boolean handleErrorIfNecessary(Exception caughtException) {
        // True only after one of the four types from actionIsRequired has been handled. False
        // means nothing was shown and the caller still owns the error.
        if (actionIsRequired(caughtException)) {
            handleError(caughtException);
            return true;
        }

        return false;
    }

    /**
     * Clicking the button logs out first and then opens the upgrade link, so the user leaves the
     * app signed out.
     */
    private void showForceUpdateDialog(final String upgradeURL) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.force_update_dialog_title)
                .setMessage(R.string.force_update_dialog_message)
                .setPositiveButton(R.string.force_update_to_complete_process, (dialog, which) -> {
                    LogoutHelper.Companion.logOut(context, false);
                    openExternalURL(upgradeURL);
                })
                .create().show();
    }

    private void openExternalURL(String URL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        context.startActivity(intent);
    }

    public String getErrorMessage(Object caughtException) {
        return messageResolver.getErrorMessage(caughtException);
    }

    private void forceLogout() {
        trackTokenExpired();
        // The expiry is tracked before logout, and the toast appears after the login screen has
        // been launched.
        LogoutHelper.Companion.logOutLaunchingLogin(context, false);
        Toast.makeText(context, context.getString(R.string.session_expired_please_login_again), Toast.LENGTH_LONG).show();
    }

    private void trackTokenExpired() {
        UsageTrackerFacade usageTrackerFacade = new UsageTrackerFacade(context);
        usageTrackerFacade.trackTokenExpired();
    }
}
