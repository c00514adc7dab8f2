/*
 * Persists the user's usage-tracking consent and whether it was answered, under two keys in
 * CoopSecurePreferences. It derives from them whether to prompt or remind, and clear removes both
 * keys.
 */
package no.meldenia.members.login

import android.content.Context

import no.meldenia.members.domain.UserProfile.Consent
import no.meldenia.members.utils.CoopSecurePreferences

class UserAcceptStore(context: Context) {
    private val securePreferences = CoopSecurePreferences(context)
    fun getMarketAnalysisConsent(): Consent? {
        val SHARE_TRACKING_INFORMATION =
            securePreferences.getString(UserAcceptStore.Companion.KEY_HAS_ACCEPTED_USAGE_TRACKING, null)
        // Only exact enum names map back; a missing key (null) or any other text yields UNKNOWN.
        return when (SHARE_TRACKING_INFORMATION) {
            Consent.ACCEPTED.name -> Consent.ACCEPTED
            Consent.REJECTED.name -> Consent.REJECTED
            Consent.UNDECIDED.name -> Consent.UNDECIDED
            else -> Consent.UNKNOWN
        }
    }

    fun shouldPromptAnalysisConsent(): Boolean {
        // && binds tighter than ||, so this is true when consent is UNDECIDED, or when it is
        // REJECTED and no answer was recorded; for example, REJECTED with the answered flag true
        // gives false.
        return !hasAnsweredUsageTracking() && getMarketAnalysisConsent() == Consent.REJECTED || getMarketAnalysisConsent() == Consent.UNDECIDED
    }

    fun setHasAcceptedUsageTracking(consent: Consent) {
        securePreferences.edit().putString(
            UserAcceptStore.Companion.KEY_HAS_ACCEPTED_USAGE_TRACKING,
            consent.name
        ).apply()
    }

    fun shouldRemindUser(): Boolean {
        return getMarketAnalysisConsent() == Consent.UNDECIDED
    }

    private fun hasAnsweredUsageTracking(): Boolean {
        return securePreferences.getBoolean(
            UserAcceptStore.Companion.KEY_HAS_ANSWERED_USAGE_TRACKING,
            false
        )
    }

    /**
     * The flag is stored as given, so passing false resets the answered state without touching the
     * stored consent.
     */
    fun setHasAnsweredUsageTracking(answeredFromThisClient: Boolean) {
        securePreferences.edit()
            .putBoolean(UserAcceptStore.Companion.KEY_HAS_ANSWERED_USAGE_TRACKING, answeredFromThisClient)
            .apply()
    }

    fun clear() {
        securePreferences.edit()
            .remove(UserAcceptStore.Companion.KEY_HAS_ANSWERED_USAGE_TRACKING)
            .remove(UserAcceptStore.Companion.KEY_HAS_ACCEPTED_USAGE_TRACKING)
            .apply()
    }

    companion object {
        private const val KEY_HAS_ACCEPTED_USAGE_TRACKING = "KEY_HAS_ACCEPTED_USAGE_TRACKING"
        private const val KEY_HAS_ANSWERED_USAGE_TRACKING = "KEY_HAS_ANSWERED_USAGE_TRACKING"
    }
}
