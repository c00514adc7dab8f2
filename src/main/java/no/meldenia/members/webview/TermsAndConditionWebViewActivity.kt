/*
 * Shows terms and conditions in a web view, with accept and decline buttons that setupViews makes
 * visible. Both buttons and the back key route through this activity. Accepting records the event,
 * tells the change handler and closes the screen. Declining or pressing back records the event and
 * asks the handler to warn about logout, leaving the screen open.
 */
package no.meldenia.members.webview

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import no.meldenia.members.R
import no.meldenia.members.communication.TermsAndConditionsChangedHandler
import no.meldenia.members.utils.UrlHelper
import no.meldenia.members.utils.font.ProximaNovaMediumTextView

/**
 * Activity for displaying Terms and conditions with accept/decline buttons
 */
class TermsAndConditionWebViewActivity : BaseWebViewActivity(), View.OnClickListener {

    /**
     * Set in setupViews. Because the property is lateinit, a click or back press before that point
     * would throw.
     */
    private lateinit var termsAndConditionsChangedHandler: TermsAndConditionsChangedHandler

    override fun requiresAccessToken(): Boolean {
        return false
    }

    override fun setupViews() {

        bindClickListeners()

        findViewById<LinearLayout>(R.id.termsAndConditionsButtonsContainer).visibility = View.VISIBLE

        createChangeHandler();
    }

    private fun createChangeHandler() {
        termsAndConditionsChangedHandler = TermsAndConditionsChangedHandler(this);
    }

    override fun loadContent() {}

    /**
     * Compares the clicked view's id with each button's id; clicks from any other view are
     * ignored.
     */
    override fun onClick(clickedView: View) {
        val id = clickedView.id
        if (id == findViewById<ProximaNovaMediumTextView>(R.id.termsAndConditionsAcceptButton).id) {
            acceptTerms()
        } else if (id == findViewById<ProximaNovaMediumTextView>(R.id.termsAndConditionsDeclineButton).id) {
            onDeclineClicked()
        }
    }

    private fun onDeclineClicked() {
        declineTerms()
    }

    private fun acceptTerms() {
        usageTracker.trackTermsAndConditionsAccepted()
        termsAndConditionsChangedHandler.handleTermsAndConditionsAccepted();
        finish()
    }

    /**
     * Doesn't finish the activity, so the screen stays until the handler acts on the warning.
     */
    private fun declineTerms() {
        usageTracker.trackTermsAndConditionsDeclineClickedInWebView()
        termsAndConditionsChangedHandler.warnUserOfLogout();
    }

    private fun bindClickListeners() {
        findViewById<ProximaNovaMediumTextView>(R.id.termsAndConditionsAcceptButton).setOnClickListener(this)
        findViewById<ProximaNovaMediumTextView>(R.id.termsAndConditionsDeclineButton).setOnClickListener(this)
    }

    /**
     * Doesn't call super, so back never closes the screen directly and takes the same path as the
     * decline button.
     */
    override fun onBackPressed() {
        declineTerms();
    }

    companion object {
        /**
         * Builds the same extras as the other web view launchers and also sets
         * terms_and_cond_changed to true.
         */
        fun createLaunchIntent(context: Context,
                         url: String,
                         titleResourceId: Int,
                         titleString: String?,
                         trackingIsLoggedIn: Boolean,
                         screenName: String?): Intent {

            val resolvedUrl = UrlHelper.resolveUrl(context, url)

            val intent = Intent(context, TermsAndConditionWebViewActivity::class.java)
            intent.putExtra("url", resolvedUrl)
            intent.putExtra("title_resource_id", context.getString(titleResourceId))
            intent.putExtra("title_string", titleString)
            intent.putExtra("tracking_is_logged_in", trackingIsLoggedIn)
            intent.putExtra("screenName", screenName)
            intent.putExtra("terms_and_cond_changed", true)
            return intent
        }
    }
}
