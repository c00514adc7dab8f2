/*
 * Lists the three states a payment feature can be in.
 */
package no.meldenia.members.domain.features

enum class PaymentFeatureState { INACTIVE, ENROLLED, ACTIVE_ON_DEVICE }
