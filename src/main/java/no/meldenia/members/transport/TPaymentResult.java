/*
 * Payment outcomes sent in TPaymentResultUpdateRequest: completed, failed, or cancelled by the
 * cashier.
 */
package no.meldenia.members.transport;

public enum TPaymentResult {
    TRANSACTION_COMPLETED,
    TRANSACTION_FAILED,
    CANCELLED_BY_CASHIER
}
