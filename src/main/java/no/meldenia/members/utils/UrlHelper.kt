package no.meldenia.members.utils

import android.content.Context

/**
 * Gives the address a web screen opens for a link. The links are absolute addresses, which are
 * opened as they are.
 */
object UrlHelper {

    @JvmStatic
    fun resolveUrl(context: Context, url: String): String = url

    @JvmStatic
    fun prepareUrl(context: Context, url: String): String = resolveUrl(context, url)
}
