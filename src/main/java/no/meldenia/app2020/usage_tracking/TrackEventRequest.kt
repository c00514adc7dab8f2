/*
 * Serializable analytics event payload: a name plus an optional, nullable parameter list.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class TrackEventRequest(
    val eventName: String,
    val customParameters: List<AnalyticsParameter>?
)
