/*
 * Onboarding screen that greets the member by first name and only lets them continue once a terms
 * checkbox is ticked. onCreate gives the button and two texts one shared click listener, then
 * loads the user profile through UserProfileFacade, whose callback fills in the texts that use the
 * name. onClick dispatches by view id. The button moves on only when the checkbox is ticked, and
 * otherwise plays a shrink-and-bounce animation on the checkbox; the two texts open web pages.
 * Both ways to the next screen, click and long press, finish this activity so back does not return
 * here.
 */
package no.meldenia.members.payment.onboarding

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.CheckBox
import android.widget.LinearLayout
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.profile.UserProfileCallback
import no.meldenia.members.login.profile.UserProfileFacade
import no.meldenia.members.utils.SnackBarFactory
import no.meldenia.members.utils.UrlOpener
import no.meldenia.members.utils.font.ProximaNovaBoldButton
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.utils.font.TiemposHeadlineBoldTextView
import no.meldenia.members.webview.GenericWebViewActivity

class PaymentOnBoardingActivity : AppCompatActivity(), View.OnClickListener {

    companion object BankIdLauncher {
        /**
         * Explicit intent for this activity with no extras, so the screen needs nothing from its
         * caller.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PaymentOnBoardingActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.onboarding_activity)

        findViewById<ProximaNovaBoldButton>(ViewIds.bankIdButton).setOnClickListener(this)

        // Long press opens the rejected screen directly
        findViewById<ProximaNovaBoldButton>(ViewIds.bankIdButton).setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire and run proceedToBankId.
            override fun onLongClick(v: View?): Boolean {
                val intent = PaymentOnboardingRejectedActivity.createIntent(this@PaymentOnBoardingActivity)
                startActivity(intent)
                finish()
                return true
            }
        })

        // Both texts share the activity's onClick, which tells them apart by id.
        findViewById<ProximaNovaMediumTextView>(ViewIds.hvaHvisText).setOnClickListener(this)
        findViewById<ProximaNovaMediumTextView>(ViewIds.acceptTermsText).setOnClickListener(this)

        // Texts that embed the first name keep their layout defaults until the profile callback
        // runs.
        loadUserProfile()
    }

    private fun loadUserProfile() {
        val profileLoader = UserProfileFacade(this, object : UserProfileCallback {
            override fun onUserProfileFetched(userProfile: UserProfile) {
                // The !! requires the profile to have a first name; a null one throws here instead
                // of rendering.
                showFirstName(userProfile.firstName!!)
            }

            override fun onUserProfileUpdated(userProfile: UserProfile) {
                showFirstName(userProfile.firstName!!)
            }

            // On failure the name texts keep their layout values, and an error snackbar carrying
            // the exception message is shown in parent_view.
            override fun onUserProfileFetchFailed(exception: Exception) {
                SnackBarFactory.createBasicErrorSnackbar(this@PaymentOnBoardingActivity, findViewById<LinearLayout>(ViewIds.parent_view), "Fetching User Profile failed:\n" + exception.message).show()
            }
        })
        // Starts the fetch; results come back only through the callback object above.
        profileLoader.fetchUserProfile(UserProfileFacade.DesiredMethodType.FROM_FILE)
    }

    private fun showFirstName(firstName: String) {
        // Each string resource is formatted with the first name as its argument.
        findViewById<TiemposHeadlineBoldTextView>(ViewIds.isItYouHeader).text = getString(R.string.payment_onboarding_member_title, firstName)
        findViewById<ProximaNovaMediumTextView>(ViewIds.enrollDescription).text = getString(R.string.payment_onboarding_explanation_text, firstName)
        // Wrapping the text in u tags lets Html.fromHtml render it underlined.
        val underlineText = "<u>${ getString(R.string.payment_onboarding_what_if, firstName) }</u>"
        findViewById<ProximaNovaMediumTextView>(ViewIds.hvaHvisText).text = Html.fromHtml(underlineText)
    }

    override fun onClick(view: View) {
        // The ids of the looked-up views equal the ViewIds constants; a view id that matches none
        // of them is ignored.
        val id: Int = view.id
        if (id == findViewById<ProximaNovaBoldButton>(ViewIds.bankIdButton).id) {
            proceedToBankId()
        } else if (id == findViewById<ProximaNovaMediumTextView>(ViewIds.hvaHvisText).id) {
            UrlOpener.openUrl(this, "https://terms.example/htmldata/terms/mb/index1.html")
        } else if (id == findViewById<ProximaNovaMediumTextView>(ViewIds.acceptTermsText).id) {
            openTerms()
        }
    }

    private fun openTerms() {
        val intent: Intent = GenericWebViewActivity.createIntent(this, "https://terms.example/htmldata/terms/mb/index.html",
                R.string.terms_and_conditions_title, null, false, null)

        startActivity(intent)
    }

    private fun proceedToBankId() {
        // The checkbox is read at click time, so ticking it is the only condition for moving on.
        if (findViewById<CheckBox>(ViewIds.checkBox).isChecked) {

            val bankIdIntent = BankIdWebViewActivity.createIntent(this)
            startActivity(bankIdIntent)
            // finish() removes this screen, so pressing back on the next one skips it.
            finish()
        } else {
            // Terms not accepted: shrink the checkbox, then bounce it back
            val animatorSet1 = ObjectAnimator.ofFloat(findViewById<CheckBox>(ViewIds.checkBox), "scaleX", 1.0f, 0.8f).apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
            }

            val animatorSet2 = ObjectAnimator.ofFloat(findViewById<CheckBox>(ViewIds.checkBox), "scaleY", 1.0f, 0.8f).apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
            }

            val phase1 = AnimatorSet().also { animatorSet ->
                animatorSet.playTogether(animatorSet1, animatorSet2)
            }

            val animatorSet3 = ObjectAnimator.ofFloat(findViewById<CheckBox>(ViewIds.checkBox), "scaleX", 0.8f, 1.8f, 1.0f).apply {
                duration = 800
                interpolator = BounceInterpolator()
            }

            val animatorSet4 = ObjectAnimator.ofFloat(findViewById<CheckBox>(ViewIds.checkBox), "scaleY", 0.8f, 1.8f, 1.0f).apply {
                duration = 800
                interpolator = BounceInterpolator()
            }

            val phase2 = AnimatorSet().also { animatorSet ->
                animatorSet.playTogether(animatorSet3, animatorSet4)
            }

            // playSequentially starts phase2 only after phase1 ends, so the bounce begins from the
            // shrunk 0.8 scale; each refused tap builds and starts a new set.
            val animatorSet = AnimatorSet().apply {
                playSequentially(phase1, phase2)
            }
            animatorSet.start()
        }
    }
}
