/*
 * Serializable settings for requesting feedback on one feature; the question and URL may be
 * absent.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class FeatureFeedbackParameters(
    val featureKey: String,
    val delay: Int,
    val question: String?,
    val feedbackUrl: String?
)
