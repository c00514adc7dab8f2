/*
 * Serializable payload that carries only the name of a screen to track.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class TrackScreenRequest(
    val screenName: String
)
