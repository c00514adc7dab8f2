/*
 * Holds serializable link data: the URL, an optional notify URL and in-app title, plus flags for
 * opening and credentials.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Link (
    val url: String,
    val notifyUrl: String?,
    val openInApp: Boolean,
    val requireAccessToken: Boolean,
    val requireDeviceId: Boolean,
    val inAppTitle: String?)
