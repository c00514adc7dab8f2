/*
 * Serializable analytics parameter: a name, a nullable string value, and a ParameterValueType tag.
 */
package no.meldenia.app2020.usage_tracking

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AnalyticsParameter(
    val parameterName: String,
    val value: String?,
    val valueType: ParameterValueType,
)
