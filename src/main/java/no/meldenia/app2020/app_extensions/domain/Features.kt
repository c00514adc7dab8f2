/*
 * Serializable set of feature switches and settings; payment and both feedback entries are
 * nullable, and the rest are required.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from stripping this class, whose property names are its serialized
 * keys.
 */
@Keep
@Serializable
class Features(
    val autoBadgeRTE: Boolean,
    val qrBranding: Boolean,
    val myOffersClickNudgeType: Int,
    val mobilePayment: PaymentFeature?,
    val seamlessTransitionToCoopWeb: Boolean,
    val inAppReview: Boolean,
    val shoppingHabitsWithFeedback: FeatureWithFeedback?,
    val myOffersFeedback: FeatureFeedbackParameters?
)
