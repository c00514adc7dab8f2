/*
 * Turns Pondus page urls into analytics strings: a screen name, an optional action name, and a
 * label derived from that action name. Each function builds its map again on every call and looks
 * up the argument as an exact string.
 */
package no.meldenia.members.analytics

/**
 * Translates Pondus page urls into analytics screen names, action names and labels.
 */
object MyBenefitsUrlTranslator {
    private fun createPondusScreenNameMap(): MutableMap<String, String> =
        mutableMapOf(
            "non-pondus-benefits.html" to "Pondus - Onboarding",
            "index.html" to "Pondus - Fordeler",
            "opt-out.html" to "Pondus - Opt-out",
            "pondus-login.html" to "Pondus - Opt-in",
            "connect-to-pondus.html" to "Pondus - Terms & Conditions"
        )

    /**
     * A url that is not listed falls back to the generic "Pondus" screen name instead of null.
     */
    fun screenNameFromPondusUrl(url: String) = createPondusScreenNameMap()[url] ?: "Pondus"

    /**
     * Keys include the query string, so "connect.html?existing=true" matches while a plain
     * "connect.html" finds no entry.
     */
    private fun createPondusActionNameMap(): MutableMap<String, String> =
        mutableMapOf(
            "ckid/return.html" to "Pondus - Innlogging vellykket",
            "opt-out-confirmed.html" to "Pondus - Utmelding",
            "connect.html?existing=false" to "Pondus - Innmelding",
            "connect.html?existing=true" to "Pondus - Innlogging"
        )

    /**
     * Returns null for any url not listed here.
     */
    fun actionNameFromPondusUrl(url: String): String? = createPondusActionNameMap()[url]

    /**
     * Keys match the action names above exactly, so those names resolve to their labels here.
     */
    private fun createActionLabelMap(): MutableMap<String, String> =
        mutableMapOf(
            "Pondus - Innlogging vellykket" to "Innlogging vellykket",
            "Pondus - Utmelding" to "Utmelding",
            "Pondus - Innmelding" to "Innmelding",
            "Pondus - Innlogging" to "Innlogging"
        )

    /**
     * For example, "opt-out-confirmed.html" gives action "Pondus - Utmelding", which maps to label
     * "Utmelding". An unknown action name returns the url unchanged.
     */
    fun labelFromActionName(actionName: String, url: String): String =
        createActionLabelMap()[actionName] ?: url
}
