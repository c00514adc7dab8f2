/*
 * Picks the activity to open after login: the usage-tracking consent screen when LoginFacade says
 * acceptance is needed, otherwise the main screen.
 */
package no.meldenia.members.login

import android.content.Context
import android.content.Intent

import no.meldenia.members.login.terms.UsageTrackingAcceptActivity
import no.meldenia.members.main.MainActivity

object LoginRedirectIntentFactory {
    fun getNextActivityIntent(context: Context): Intent {
        val loginFacade = LoginFacade(context)
        return if (loginFacade.needsUserTrackingAcceptance()) {
            determineUsageTrackingContext(context, loginFacade)
        } else {
            Intent(context, MainActivity::class.java)
        }
    }

    private fun determineUsageTrackingContext(context: Context, loginFacade: LoginFacade): Intent {
        // The reminder flag from LoginFacade is passed into the launch intent unchanged.
        return UsageTrackingAcceptActivity.createLaunchIntent(context, loginFacade.shouldRemindUser())
    }
}
