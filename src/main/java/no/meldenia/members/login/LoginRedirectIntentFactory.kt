package no.meldenia.members.login

import android.content.Context
import android.content.Intent

import no.meldenia.members.login.terms.UsageTrackingAcceptActivity

object LoginRedirectIntentFactory {
    /**
     * The main screen (main/MainActivity) is not in the build yet; it is named by class until it
     * comes in.
     */
    const val MAIN_ACTIVITY = "no.meldenia.members.main.MainActivity"

    fun getNextActivityIntent(context: Context): Intent {
        val loginFacade = LoginFacade(context)
        // Users who still owe a usage-tracking answer go to the acceptance screen first; everyone
        // else goes straight to MainActivity.
        return if (loginFacade.needsUserTrackingAcceptance()) {
            determineUsageTrackingContext(context, loginFacade)
        } else {
            Intent().setClassName(context, MAIN_ACTIVITY)
        }
    }

    private fun determineUsageTrackingContext(context: Context, loginFacade: LoginFacade): Intent {
        // The reminder flag is true only when the stored consent is UNDECIDED.
        return UsageTrackingAcceptActivity.createLaunchIntent(context, loginFacade.shouldRemindUser())
    }
}
