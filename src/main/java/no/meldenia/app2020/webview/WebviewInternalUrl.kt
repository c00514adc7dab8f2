/*
 * Holds a URL as scheme, host and an optional path.
 */
package no.meldenia.app2020.webview

import androidx.annotation.Keep
import java.io.Serializable

@Keep
@kotlinx.serialization.Serializable
data class WebviewInternalUrl(
    val scheme: String,
    val host: String,
    val path: String?
) : Serializable
