/*
 * Holds four Long colour values for the web view background and navigation bar, serializable by
 * kotlinx and Java.
 */
package no.meldenia.app2020.webview

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Decoration(
	val webViewBackgroundColor : Long,
	val navBarBackgroundColor : Long,
	val navBarTextColor : Long,
	val navBarActionColor : Long
) : java.io.Serializable {}
