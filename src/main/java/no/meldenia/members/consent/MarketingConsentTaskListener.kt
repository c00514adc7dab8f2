/*
 * Receives the outcome of a consent update from UpdateMarketingConsentHelper, on the main thread.
 */
package no.meldenia.members.consent

interface MarketingConsentTaskListener {
    fun onConsentUpdated(hasAccepted: Boolean)

    fun onError(e: Exception)
}
