/*
 * Lets the user give or withdraw market-analysis consent with a checkbox that starts from the
 * value held in UserAcceptStore. The accept button becomes usable once the box is flipped away
 * from its starting state. Confirming with the box checked sends the update at once; with it
 * unchecked, a decline dialog asks first. UpdateMarketingConsentHelper is created lazily and
 * reports back through onConsentUpdated or onError. On success the checkbox value is stored and a
 * result dialog closes the screen; on error the controls return and the exception goes to
 * CoopErrorHandler.
 */
package no.meldenia.members.consent

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.UserAcceptStore
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.font.ProximaNovaMediumButton

class ConsentActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, MarketingConsentTaskListener {

    companion object {
        /**
         * Carries no extras, because the screen reads its starting state from UserAcceptStore.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ConsentActivity::class.java)
        }
    }

    private lateinit var userAcceptStore: UserAcceptStore
    private var consentToggled = false

    /**
     * Created at construction, so CoopErrorHandler gets an activity that may not yet have gone through
     * onCreate.
     */
    private val errorLogger = CoopErrorHandler(this)
    // Delegate initialization so that Activity is set up before Helper is created.
    // Helper will only be created when updateConsent method is called.
    private val consentUpdateHelperLazy = lazy { UpdateMarketingConsentHelper(this, this) }
    /**
     * Reading through the Lazy object lets onDestroy check isInitialized without creating the
     * helper just to dispose it.
     */
    private val consentUpdateHelper by consentUpdateHelperLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consent_activity)
        initConsentCheckBox()
        initAcceptButton()
    }

    override fun onDestroy() {
        // A result that arrives after the screen is gone has no window to show its dialog on.
        if (consentUpdateHelperLazy.isInitialized()) consentUpdateHelper.disposeDisposable()
        super.onDestroy()
    }

    /**
     * Every menu item, including the up arrow, acts as back.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun initConsentCheckBox() {
        userAcceptStore = UserAcceptStore(this)
        // The stored value is applied before the listener is attached, so this does not count as a
        // user toggle.
        findViewById<CheckBox>(ViewIds.consentCheckBox).isChecked = userAcceptStore.getMarketAnalysisConsent() == UserProfile.Consent.ACCEPTED
        findViewById<CheckBox>(ViewIds.consentCheckBox).setOnCheckedChangeListener(this)
    }

    private fun initAcceptButton() {
        findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the accept button is handled; clicks from other views are ignored.
        if (v.id == findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).id) {
            onConfirmClicked()
        }
    }

    private fun onConfirmClicked() {
        if (findViewById<CheckBox>(ViewIds.consentCheckBox).isChecked) {
            acceptConsent()
        } else {
            showDeclineDialog()
        }
    }

    /**
     * The flag flips on each change, so accept is enabled after an odd number of toggles and
     * disabled after an even number. For example, stored ACCEPTED, then unchecked enables it, and
     * checked again disables it, because the box is back at the stored value.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!consentToggled) {
            consentToggled = true
            setAcceptEnabled(true)
        } else {
            consentToggled = false
            setAcceptEnabled(false)
        }
    }

    /**
     * Clearing the click listener as well as disabling the button keeps onClick from firing while
     * it is off.
     */
    private fun setAcceptEnabled(enabled: Boolean) {
        if (enabled) {
            findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).setOnClickListener(this)
            findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).isEnabled = true
        } else {
            findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).setOnClickListener(null)
            findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).isEnabled = false
        }
    }

    private fun acceptConsent() {
        // Disabling the checkbox first keeps its value fixed while the request runs, because
        // onConsentUpdated reads it to decide what to store.
        showProgressViews()
        sendConsentUpdate(true)
    }

    private fun showDeclineDialog() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.usage_tracking_decline_title))
                .setMessage(R.string.usage_tracking_decline_message)
                .setPositiveButton(R.string.common_confirm, confirmListener())
                .setNegativeButton(R.string.common_cancel, cancelListener())
                .show()
    }

    /**
     * Only this confirm path sends a decline. Cancel leaves the checkbox unchecked and nothing is
     * sent.
     */
    private fun confirmListener(): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                sendConsentUpdate(false)
                showProgressViews()
                dialog.dismiss()
            }

    private fun cancelListener(): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }

    private fun okListener(): DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Dismissing the result dialog is the only way this screen closes itself after an
                // update.
                finish()
            }

    private fun showProgressViews() {
        findViewById<CheckBox>(ViewIds.consentCheckBox).isEnabled = false
        findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).visibility = View.GONE
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
    }

    private fun hideProgressViews() {
        findViewById<CheckBox>(ViewIds.consentCheckBox).isEnabled = true
        findViewById<ProximaNovaMediumButton>(ViewIds.consentAcceptButton).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
    }

    private fun sendConsentUpdate(consent: Boolean) {
        consentUpdateHelper.updateConsent(consent)
    }

    /**
     * The value stored comes from the checkbox, not from the success argument.
     */
    override fun onConsentUpdated(success: Boolean) {
        setAcceptEnabled(false)
        hideProgressViews()
        userAcceptStore.setHasAcceptedUsageTracking(
                if (findViewById<CheckBox>(ViewIds.consentCheckBox).isChecked)
                    UserProfile.Consent.ACCEPTED
                else
                    UserProfile.Consent.REJECTED
        )
        // The dialog must come after the store write, because the title and message read the
        // consent back from UserAcceptStore.
        showResultDialog()
    }

    private fun showResultDialog() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResultTitle())
                .setMessage(getResultMessage())
                .setPositiveButton(R.string.ok, okListener())
                .show()
    }

    private fun getResultTitle(): Int {
        return if (userAcceptStore.getMarketAnalysisConsent() == UserProfile.Consent.ACCEPTED) {
            R.string.usage_tracking_accept_dialog_title
        } else {
            R.string.usage_tracking_decline_dialog_title
        }
    }

    private fun getResultMessage(): Int =
            if (userAcceptStore.getMarketAnalysisConsent() == UserProfile.Consent.ACCEPTED) {
                R.string.usage_tracking_accepted_message
            } else {
                // Any stored value other than ACCEPTED gets the revocation message.
                R.string.consent_revoke_revocation_successful
            }

    override fun onError(e: Exception) {
        // The accept button keeps its enabled state, so after the controls return the user can
        // press it again to retry.
        hideProgressViews()
        errorLogger.handleError(e)
    }
}
