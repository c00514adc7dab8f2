/*
 * Describes a webview event by URL, event type and webview type, and encodes itself as JSON.
 */
package no.meldenia.app2020.webview

import kotlinx.serialization.json.Json
import androidx.annotation.Keep
import java.io.Serializable
import webviewsupport.WebviewType

@Keep
@kotlinx.serialization.Serializable
data class WebviewEvent(
    val url: String,
    val eventType: String,
    val webviewType: WebviewType
) : Serializable {
    fun toJsonString(): String {
        // The default Json instance uses property names as the JSON keys.
        return Json.encodeToString(serializer(), this)
    }
}
