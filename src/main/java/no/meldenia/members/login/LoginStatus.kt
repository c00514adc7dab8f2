package no.meldenia.members.login

import android.content.Context
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.utils.CoopSecurePreferences

/**
 * Whether a member is logged in (a stored token) and whether this device has shown the welcome
 * screen, which WelcomeActivity records when it opens.
 */
class LoginStatus(context: Context) {

    private val authPersistor = AuthPersistor(context)
    private val preferences = CoopSecurePreferences(context)

    val isLoggedIn: Boolean
        get() = authPersistor.hasToken()

    /**
     * False on a device where the flag was never stored.
     */
    fun hasSeenWelcome(): Boolean = preferences.getBoolean(KEY_SEEN_WELCOME, false)

    fun setWelcomeSeen() {
        preferences.edit().putBoolean(KEY_SEEN_WELCOME, true).apply()
    }

    companion object {
        /**
         * The stored key; renaming it makes every device show the welcome screen again.
         */
        private const val KEY_SEEN_WELCOME = "KEY_SEEN_WELCOME"
    }
}
