/*
 * Serializable pairing of a payment state, INACTIVE by default, with a receipts flag.
 */
package no.meldenia.members.domain.features

import java.io.Serializable

class PaymentFeature constructor(val state: PaymentFeatureState = PaymentFeatureState.INACTIVE, val receipts: Boolean) : Serializable
