/*
 * Three-valued consent state, used by TProfile for its marketing analysis consent field.
 */
package no.meldenia.members.transport;

public enum TConsent {
    ACCEPTED,
    REJECTED,
    UNDECIDED;

}
