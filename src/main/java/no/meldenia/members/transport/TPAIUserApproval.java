/*
 * The user's answer to an inquiry: accepted or rejected only.
 */
package no.meldenia.members.transport;

public enum TPAIUserApproval {
    ACCEPTED,
    REJECTED;
}
