/*
 * Sign-up screen that offers two routes: opening the external membership page with tracker ids
 * attached to the URL, or starting a member status query that returns login credentials. onCreate
 * binds the buttons through ButterKnife and creates the analytics tracker, which onResume and the
 * click handlers then use. When the query activity finishes with RESULT_OK under request code 1,
 * the LoginCredentials it serialized into the result are passed to the login screen, and this
 * activity closes.
 */
package no.meldenia.members.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.login.LoginActivity;
import no.meldenia.members.login.LoginCredentials;
import no.meldenia.members.login.register.member_status.MemberStatusQueryActivity;
import no.meldenia.members.utils.FontHelper;
import no.meldenia.members.utils.UrlOpener;

public class SignUpActivity extends AppCompatActivity {

	@BindView(R.id.become_member_button) Button becomeMemberButton;
	@BindView(R.id.registerUserButton) Button registerUserButton;

	public static Intent createIntent(Context context) {
		return new Intent(context, SignUpActivity.class);
	}

	private UsageTrackerFacade analyticsTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_activity);
		ButterKnife.bind(this);
		analyticsTracker = new UsageTrackerFacade(this);
		setupToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the query or from the external page counts as
		// another screen view.
		analyticsTracker.trackScreenView("Ny bruker", false);
	}

	private void setupToolbar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeActionContentDescription(R.string.content_description_back);
		}

		FontHelper.setActionBarFont(getSupportActionBar(), this, getString(R.string.sign_up_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@OnClick(R.id.become_member_button)
	void onBecomeMemberClicked() {
		UrlOpener.Companion.openUrl(this, analyticsTracker.attachTrackerIdsToUrl("https://secure.members.example/bli-medlem"));
		// The external-link event is logged after the open call, using the same URL as the one
		// opened but without the tracker ids.
		trackMemberLinkOpened();
	}

	private void trackMemberLinkOpened() {
		analyticsTracker.trackExternalLinkEvent("secure.members.example", "https://secure.members.example/bli-medlem");
	}

	@OnClick(R.id.registerUserButton)
	void onRegisterUserClicked() {
		// Request code 1 must match the check in onActivityResult, or the returned credentials are
		// ignored.
		startActivityForResult(MemberStatusQueryActivity.Companion.createIntent(this), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Expects data and its extras to be present whenever the result is OK. The extra key
			// comes from MemberStatusQueryActivity, so both sides use the same key.
			LoginCredentials loginCredentials =
					(LoginCredentials) data.getExtras().getSerializable(MemberStatusQueryActivity.Companion.getExtraKey());
			navigateToLogin(loginCredentials);
		}

	}

	private void navigateToLogin(LoginCredentials loginCredentials) {
		startActivity(LoginActivity.Companion.createIntent(this, loginCredentials));
		// Finishing removes the sign-up screen, so pressing back from login does not return here.
		finish();
	}
}
