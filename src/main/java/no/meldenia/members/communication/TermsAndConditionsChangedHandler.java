/*
 * Handles the user-facing side of a terms change. The notice dialog's button opens the terms page
 * in a web view; the logout warning dialog either logs the user out or just closes. Each choice is
 * recorded through UsageTrackerFacade. handleTermsAndConditionsAccepted clears the warning flag
 * that TermsAndConditionsFacade sets when the terms hash changes.
 */
package no.meldenia.members.communication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.utils.DialogFactory;
import no.meldenia.members.utils.LogoutHelper;
import no.meldenia.members.webview.TermsAndConditionWebViewActivity;

public class TermsAndConditionsChangedHandler {

	private Context context;
	private TermsAndConditionsFacade facade;
	private UsageTrackerFacade usageTrackerFacade;

	public TermsAndConditionsChangedHandler(Context context) {
		this.context = context;
		facade = new TermsAndConditionsFacade(context);
		usageTrackerFacade = new UsageTrackerFacade(context);
	}

	public void handleTermsAndCondChanged() {
		String message = context.getString(R.string.terms_warning_message);
		DialogFactory.showTermsAndConditionDialog(context, message, createOnShowTermsAndCondClickListener());
	}

	public void warnUserOfLogout() {
		DialogFactory.showLogoutWarningDialog(context, createOnDeclineClickListener(), createCloseLogoutWarningClickListener());
	}

	private DialogInterface.OnClickListener createOnDeclineClickListener() {
		// The listeners ignore the dialog and the button index and just call the matching handler.
		return (dialog, which) -> onDeclineClicked();
	}

	private DialogInterface.OnClickListener createCloseLogoutWarningClickListener() {
		return (dialog, which) -> onCloseLogoutWarningDialog();
	}

	private DialogInterface.OnClickListener createOnShowTermsAndCondClickListener() {
		return (dialog, which) -> onShowClicked();
	}

	private void onShowClicked() {
		usageTrackerFacade.trackTermsAndConditionsShowClickedInDialog();
		String remoteUrl = "https://cdcimg.meldenia.no/htmldata/terms/index.html";
		// Opens the terms page in its own activity; the remaining arguments are passed as null and
		// false.
		Intent intent = TermsAndConditionWebViewActivity.Companion.createLaunchIntent(context, remoteUrl, R.string.title_change_pin, null, false, null);
		context.startActivity(intent);
	}

	public void handleTermsAndConditionsAccepted() {
		// Only the flag is cleared. compareHash has already saved the new hash, so the same
		// version does not warn again.
		facade.putShouldShowWarning(false);
	}

	private void onCloseLogoutWarningDialog() {
		// Closing the warning only records the event; the session stays.
		usageTrackerFacade.trackTermsAndConditionsClosedLogoutDialog();
	}

	private void onDeclineClicked() {
		usageTrackerFacade.trackTermsAndConditionsDeclined();
		// Declining is the only choice here that ends the session, through LogoutHelper.
		LogoutHelper.Companion.logOutLaunchingLogin(context, false);
	}

}
