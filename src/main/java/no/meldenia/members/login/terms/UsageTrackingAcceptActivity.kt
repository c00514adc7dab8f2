/*
 * Asks the user to accept or decline usage tracking. It can open in a reminder variant and can
 * also offer to postpone. Accepting submits at once. Declining goes through a confirm dialog and
 * then an OK dialog before submitting. Remind later opens the main screen and stores nothing. A
 * submit shows a blocking progress dialog until the consent helper calls onConsentUpdated or
 * onError. On success the answer is stored and the next login destination replaces the task.
 */
package no.meldenia.members.login.terms

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.usage_tracking_accept.*
import no.meldenia.members.R
import no.meldenia.members.communication.TermsAndConditionsFacade
import no.meldenia.members.communication.TermsModifiedException
import no.meldenia.members.consent.MarketingConsentTaskListener
import no.meldenia.members.consent.UpdateMarketingConsentHelper
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.LoginRedirectIntentFactory
import no.meldenia.members.login.UserAcceptStore
import no.meldenia.members.main.MainActivity
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.DialogFactory
import no.meldenia.members.utils.FontHelper

class UsageTrackingAcceptActivity : AppCompatActivity(),
        View.OnClickListener,
        MarketingConsentTaskListener {

  /**
   * All three helpers are lazy, so they are built on first use, after the activity's context is
   * ready.
   */
  private val acceptStore by lazy {
    UserAcceptStore(this)
  }

  private val errorHandler by lazy {
    CoopErrorHandler(this)
  }

  /**
   * This activity is both the context and the listener, so helper results come back to
   * onConsentUpdated and onError.
   */
  private val consentHelper by lazy {
    UpdateMarketingConsentHelper(this, this)
  }

  private var progressDialog: ProgressDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.usage_tracking_accept)
    FontHelper.setActionBarFont(supportActionBar!!, this, getString(R.string.usage_tracking_title))
    handleReminderExtra()
    bindButtons()
    checkTermsModified()
  }

  private fun handleReminderExtra() {
    // A missing extra counts as false, which gives the plain layout.
    intent.getBooleanExtra(userNeedsRemindingExtraKey, false).let {
      if (it) showReminderText()
    }
  }

  private fun showReminderText() {
    usage_tracking_header_view.visibility = View.VISIBLE
    usageTrackingAcceptDescription.text = getText(R.string.consent_remind_user_consent_text)
    usageTrackingAcceptDisclaimer.text = getText(R.string.consent_remind_user_disclaimer_text)
    remindMeLaterTextView.visibility = View.VISIBLE
    // In reminder mode a header sits above the description, so the description gets an 8dp top
    // margin converted to pixels. For example, a display density of 2.0 gives 16px, and toInt
    // drops any fraction.
    usageTrackingAcceptDescription.layoutParams.let {
      val layoutParams = it as LinearLayout.LayoutParams
      val topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
      layoutParams.setMargins(0, topMargin, 0, 0)
      usageTrackingAcceptDescription.layoutParams = layoutParams
    }
  }

  private fun bindButtons() {
    usageTrackingAcceptYesButton.setOnClickListener(this)
    usageTrackingAcceptNoButton.setOnClickListener(this)
    remindMeLaterTextView.setOnClickListener(this)
  }

  /**
   * The check throws and then catches its own exception so that modified terms go through the same
   * error handler as other failures.
   */
  private fun checkTermsModified() {
    try {
      checkTermsChanged()
    } catch (e: TermsModifiedException) {
      errorHandler.handleError(e)
    }
  }

  @Throws(TermsModifiedException::class)
  private fun checkTermsChanged() {
    if (TermsAndConditionsFacade(this).shouldShowWarning()) {
      throw TermsModifiedException()
    }
  }

  override fun onClick(view: View) {
    when (view.id) {
      usageTrackingAcceptYesButton.id -> onAcceptClicked()
      usageTrackingAcceptNoButton.id -> showDeclineDialog()
      remindMeLaterTextView.id -> onRemindLater()
    }
  }

  private fun onAcceptClicked() = submitConsent(true)

  /**
   * Only the positive choice moves on to the second confirmation; the negative one cancels the
   * dialog and sends nothing.
   */
  private fun showDeclineDialog() {
    DialogFactory.showDualChoiceConfirmDialog(this,
            getString(R.string.usage_tracking_decline_title),
            getString(R.string.usage_tracking_decline_message),
            DialogInterface.OnClickListener { _, _ -> showDeclineConfirmation() },
            DialogInterface.OnClickListener { di, _ -> di.cancel() })
  }

  /**
   * No answer is stored here, so the consent question can come up again later.
   */
  private fun onRemindLater() {
    openMain()
  }

  private fun showDeclineConfirmation() {
    DialogFactory.showOkDialog(getString(R.string.usage_tracking_decline_title),
            getString(R.string.usage_tracking_consent_declined_confirmation_text),
            this,
            DialogInterface.OnClickListener { _, _ -> submitConsent(false) })
  }

  private fun submitConsent(accepted: Boolean) {
    showProgress()
    consentHelper.updateConsent(accepted)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean =
          when (item.itemId) {
            android.R.id.home -> {
              onBackPressed()
              true
            }
            else -> super.onOptionsItemSelected(item)
          }

  private fun showProgress() {
    // Any earlier dialog is dismissed first, so repeated submits don't stack dialogs. Being
    // non-cancelable blocks input until a helper callback dismisses it.
    dismissProgress()
    progressDialog = ProgressDialog(this).apply {
      setMessage(getString(R.string.common_progress_please_wait))
      isIndeterminate = true
      setCancelable(false)
      show()
    }
  }

  private fun dismissProgress() {
    progressDialog?.dismiss()
  }

  override fun onConsentUpdated(accepted: Boolean) {
    dismissProgress()
    showAcceptResult(accepted)
  }

  override fun onError(e: Exception) {
    dismissProgress()
    errorHandler.handleError(e)
  }

  /**
   * An acceptance waits for the OK tap before saving. A rejection saves at once because the user
   * already confirmed it through two dialogs.
   */
  private fun showAcceptResult(accepted: Boolean) {
    if (accepted) {
      DialogFactory.showOkDialog(getString(R.string.usage_tracking_accept_dialog_title),
              getString(R.string.usage_tracking_accepted_message),
              this,
              DialogInterface.OnClickListener { _, _ -> saveConsent(UserProfile.Consent.ACCEPTED) })
    } else {
      saveConsent(UserProfile.Consent.REJECTED)
    }
  }

  private fun saveConsent(consent: UserProfile.Consent) {
    // The answered flag is set together with the consent value, before navigating on.
    acceptStore.setHasAnsweredUsageTracking(true)
    acceptStore.setHasAcceptedUsageTracking(consent)
    proceedToLogin()
  }

  private fun proceedToLogin() {
    val intent = LoginRedirectIntentFactory.getNextActivityIntent(this)
    // TaskStackBuilder launches the intent as a new cleared task, so this screen and everything
    // below it are dropped. finish() covers this instance as well.
    TaskStackBuilder.create(this).addNextIntent(intent).startActivities()
    finish()
  }

  private fun openMain() {
    startActivity(MainActivity.createIntent(this))
    finish()
  }

  override fun onDestroy() {
    super.onDestroy()
    // If no consent was ever submitted, this call creates the lazy helper just to dispose of it.
    consentHelper.disposeDisposable()
  }

  companion object {

    private const val userNeedsRemindingExtraKey = "user_needs_reminding_key"

    /**
     * Passing true opens the reminder variant, with the header, the reminder texts and the
     * remind-me-later option.
     */
    fun createLaunchIntent(context: Context, userNeedsReminding: Boolean): Intent {
      val intent = Intent(context, UsageTrackingAcceptActivity::class.java)
      intent.putExtra(userNeedsRemindingExtraKey, userNeedsReminding)
      return intent
    }
  }
}
