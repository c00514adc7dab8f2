/*
 * Serializable request setting one named analytics user property to a nullable string value.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class SetAnalyticsUserPropertyRequest(
    val propertyName: String,
    val value: String?,
)
