/*
 * Payment feature states: inactive, enrolled, or active on device.
 */
package no.meldenia.members.transport;

public enum TPaymentFeatureState {
    INACTIVE,
    ENROLLED,
    ACTIVE_ON_DEVICE
}
