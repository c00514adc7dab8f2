package no.meldenia.members.utils

/**
 * Tells whether a link names its protocol (such as "https://"), so that another app can open it.
 */
object WebProtocolHelper {

    private val PROTOCOL = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://.+")

    /**
     * Null is false.
     */
    fun isProtocolAdded(url: String?): Boolean = url != null && PROTOCOL.matches(url)
}
