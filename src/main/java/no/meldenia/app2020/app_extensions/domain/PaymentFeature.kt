/*
 * Serializable payment feature settings: a state plus flags for receipts, wallet authentication
 * and watch support.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class PaymentFeature(
    val state: PaymentFeatureState,
    val receipts: Boolean,
    val walletAuth: Boolean,
    val appleWatch: Boolean
)
