/*
 * Lists the three purposes an authentication request can carry, used by
 * TPaymentBankIDIdentifyRequest.
 */
package no.meldenia.members.transport;

public enum TAuthenticationPurpose {
    MPAY_ENROLLMENT,
    ACTIVATE_MPAY_ON_DEVICE,
    PIN_RESET;
}
