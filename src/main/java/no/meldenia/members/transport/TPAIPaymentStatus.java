/*
 * Payment status values carried by TPAIPosStatusResponse, with UNKNOWN alongside success, failure
 * and cancelled.
 */
package no.meldenia.members.transport;

public enum TPAIPaymentStatus {
    UNKNOWN,
    SUCCESS,
    FAILURE,
    CANCELLED;

}
