/*
 * Serializable payload that combines an optional user-id request and an optional list of
 * user-property requests.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class UpdateAnalyticsUserPropertiesRequest(
    val userIdRequest: SetAnalyticsUserIdRequest?,
    val userPropertyRequests: List<SetAnalyticsUserPropertyRequest>?
)
