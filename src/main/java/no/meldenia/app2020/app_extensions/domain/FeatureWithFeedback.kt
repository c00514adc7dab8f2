/*
 * Serializable wrapper around a feature's feedback parameters, which may be null.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class FeatureWithFeedback(
    val feedbackParameters: FeatureFeedbackParameters?
)
