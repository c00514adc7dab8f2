package no.meldenia.members.domain.features

/**
 * Receipts must always be given; the state defaults to INACTIVE when omitted.
 */
class PaymentFeature constructor(val state: PaymentFeatureState = PaymentFeatureState.INACTIVE, val receipts: Boolean)
