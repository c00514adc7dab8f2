package no.meldenia.members.analytics

/**
 * Translates Pondus page urls into analytics screen names, action names and labels.
 */
object MyBenefitsUrlTranslator {
    /**
     * Builds a new map on every lookup; keys must match the whole url string exactly.
     */
    private fun createPondusScreenNameMap(): MutableMap<String, String> =
        mutableMapOf(
            "non-pondus-benefits.html" to "Pondus - Onboarding",
            "index.html" to "Pondus - Fordeler",
            "opt-out.html" to "Pondus - Opt-out",
            "pondus-login.html" to "Pondus - Opt-in",
            "connect-to-pondus.html" to "Pondus - Terms & Conditions"
        )

    /**
     * Unknown urls fall back to the generic "Pondus" screen name.
     */
    fun screenNameFromPondusUrl(url: String) = createPondusScreenNameMap()[url] ?: "Pondus"

    /**
     * Keys include the query string, so "connect.html?existing=false" and
     * "connect.html?existing=true" map to different actions.
     */
    private fun createPondusActionNameMap(): MutableMap<String, String> =
        mutableMapOf(
            "ckid/return.html" to "Pondus - Innlogging vellykket",
            "opt-out-confirmed.html" to "Pondus - Utmelding",
            "connect.html?existing=false" to "Pondus - Innmelding",
            "connect.html?existing=true" to "Pondus - Innlogging"
        )

    /**
     * Returns null when the url is not a tracked action.
     */
    fun actionNameFromPondusUrl(url: String): String? = createPondusActionNameMap()[url]

    /**
     * Keys are lowercase after the dash, while the action names above are capitalised, so those
     * names do not match here.
     */
    private fun createActionLabelMap(): MutableMap<String, String> =
        mutableMapOf(
            "Pondus - innmelding vellykket" to "Innlogging vellykket",
            "Pondus - utmelding" to "Utmelding",
            "Pondus - innmelding" to "Innmelding",
            "Pondus - innlogging" to "Innlogging"
        )

    /**
     * Falls back to the url itself when the action name has no label.
     */
    fun labelFromActionName(actionName: String, url: String): String =
        createActionLabelMap()[actionName] ?: url
}
