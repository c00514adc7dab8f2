/*
 * Seven statuses reported in TPAIAppStatusResponse, from waiting for the user to payment outcomes
 * and cancellations.
 */
package no.meldenia.members.transport;

public enum TPAIAppStatus {
    WAITING_FOR_USER,
    PAYMENT_PENDING,
    PAYMENT_SUCCESSFUL,
    PAYMENT_FAILURE,
    CANCELLED_BY_CASHIER,
    CANCELLED_BY_USER,
    REJECTED_BY_USER;
}
