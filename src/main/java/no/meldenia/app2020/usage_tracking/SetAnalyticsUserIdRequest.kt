/*
 * Serializable request holding the analytics user ID, which may be null.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class SetAnalyticsUserIdRequest(
    val userId: String?,
)
