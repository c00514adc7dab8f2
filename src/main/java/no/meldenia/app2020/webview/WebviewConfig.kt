/*
 * Holds one webview's settings as an immutable value that kotlinx.serialization can decode and
 * that Java object serialization can also write.
 */
package no.meldenia.app2020.webview

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import webviewsupport.WebviewType
import java.io.Serializable as JavaSerializable

/**
 * Keep stops code shrinking from removing or renaming the class. When decoding, a property with a
 * null default may be missing from the input. additionalHeaders and decoration have no default, so
 * each must be present, even as null, as must url and the other properties without defaults;
 * otherwise decoding fails.
 */
@Keep
@Serializable
data class WebviewConfig(
    val url: String,
    val title: String,
    val userAgent: String,
    val allowAllUrlsInWebview: Boolean,
    val openingContext: String? = null,
    val errorCategory: String? = null,
    val additionalHeaders: Map<String, String>?,
    val enableJavascript: Boolean,
    val enableThirdPartyCookies: Boolean? = null,
    val clearCache: Boolean? = null,
    val useCache: Boolean? = null,
    val useBuiltInZoomControls: Boolean? = null,
    val loadWithOverviewMode: Boolean? = null,
    val displayZoomControls: Boolean? = null,
    val decoration: Decoration?,
    val actionSheet: NativeActionSheet? = null,
    val internalUrls: List<WebviewInternalUrl>? = null,
    val webviewType: WebviewType,
    val useSmallNavigationBar: Boolean? = null,
    val externalLinksAnalyticsContext: String? = null,
    val fadeIn: Boolean? = null,
) : JavaSerializable
