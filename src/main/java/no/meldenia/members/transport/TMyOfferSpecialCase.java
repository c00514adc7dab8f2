/*
 * Marks a special case on TMyOffersResponse: not consented, not analyzed, or control group.
 */
package no.meldenia.members.transport;

public enum TMyOfferSpecialCase {
    NOT_CONSENTED,
    NOT_ANALYZED,
    CONTROL_GROUP;
}
