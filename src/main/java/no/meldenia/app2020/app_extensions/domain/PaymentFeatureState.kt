/*
 * Lists the serializable states a payment feature can be in.
 */
package no.meldenia.app2020.app_extensions.domain

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class PaymentFeatureState {
    INACTIVE,
    ENROLLED,
    ACTIVE_ON_DEVICE
}
