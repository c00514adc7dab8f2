package no.meldenia.app2020.webview

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import webview.WebviewType
import java.io.Serializable as JavaSerializable

@Keep
@Serializable
data class WebviewConfig(
    val url: String,
    val title: String,
    val userAgent: String,
    val allowAllUrlsInWebview: Boolean,
    val openingContext: String?,
    val errorCategory: String?,
    val additionalHeaders: Map<String, String>?,
    val enableJavascript: Boolean,
    val enableThirdPartyCookies: Boolean?,
    val clearCache: Boolean?,
    val useCache: Boolean?,
    val useBuiltInZoomControls: Boolean?,
    val loadWithOverviewMode: Boolean?,
    val displayZoomControls: Boolean?,
    val decoration: Decoration?,
    val actionSheet: NativeActionSheet?,
    val internalUrls: List<WebviewInternalUrl>?,
    val webviewType: WebviewType,
    val useSmallNavigationBar: Boolean?,
    val externalLinksAnalyticsContext: String?,
    val fadeIn: Boolean?,
) : JavaSerializable
