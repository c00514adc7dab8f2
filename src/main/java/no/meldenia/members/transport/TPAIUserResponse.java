/*
 * User response values in TPAIPosStatusResponse, with UNKNOWN and CANCELLED besides accepted and
 * rejected.
 */
package no.meldenia.members.transport;

public enum TPAIUserResponse {
    UNKNOWN,
    ACCEPTED,
    REJECTED,
    CANCELLED;
}
