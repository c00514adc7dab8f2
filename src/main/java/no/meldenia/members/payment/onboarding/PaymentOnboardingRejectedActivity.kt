/*
 * Screen that tells the member, by first name, that onboarding was rejected;
 * PaymentOnBoardingActivity starts it on a long press and then finishes itself. The profile is
 * fetched the same way as there, through UserProfileFacade with FROM_FILE. The callback fills in
 * the title and description, and a failed fetch shows an error snackbar instead. The only click
 * target is the button, which just finishes the activity.
 */
package no.meldenia.members.payment.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.profile.UserProfileCallback
import no.meldenia.members.login.profile.UserProfileFacade
import no.meldenia.members.utils.SnackBarFactory
import no.meldenia.members.utils.font.ProximaNovaBoldButton
import no.meldenia.members.utils.font.ProximaNovaMediumTextView
import no.meldenia.members.utils.font.TiemposHeadlineBoldTextView

class PaymentOnboardingRejectedActivity : AppCompatActivity(), View.OnClickListener {

    companion object RejectedLauncher {
        /**
         * Explicit intent for this activity with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PaymentOnboardingRejectedActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.onboarding_rejected_activity)

        findViewById<ProximaNovaBoldButton>(ViewIds.avsluttButton).setOnClickListener(this)

        loadUserProfile()
    }

    private fun loadUserProfile() {
        val profileLoader = UserProfileFacade(this, object : UserProfileCallback {
            override fun onUserProfileFetched(userProfile: UserProfile) {
                // The !! requires a first name; a null one throws here.
                showFirstName(userProfile.firstName!!)
            }

            override fun onUserProfileUpdated(userProfile: UserProfile) {
                showFirstName(userProfile.firstName!!)
            }

            override fun onUserProfileFetchFailed(exception: Exception) {
                // On failure the title and description keep their layout text.
                SnackBarFactory.createBasicErrorSnackbar(this@PaymentOnboardingRejectedActivity, findViewById<LinearLayout>(ViewIds.parent_view), "Fetching User Profile failed:\n" + exception.message).show()
            }
        })
        profileLoader.fetchUserProfile(UserProfileFacade.DesiredMethodType.FROM_FILE)
    }

    private fun showFirstName(firstName: String) {
        // Both string resources take the first name as their format argument.
        findViewById<TiemposHeadlineBoldTextView>(ViewIds.isItReallyYouHeader).text = getString(R.string.payment_onboarding_reject_title, firstName)
        findViewById<ProximaNovaMediumTextView>(ViewIds.enrollDescription).text = getString(R.string.payment_onboarding_reject_text, firstName)
    }

    override fun onClick(view: View) {
        val id: Int = view.id
        // Only the button is registered with this listener in onCreate; a click on it closes the
        // screen, and any other id is ignored.
        if (id == findViewById<ProximaNovaBoldButton>(ViewIds.avsluttButton).id) {
            finish()
        }
    }
}
