/*
 * Add-on kinds for an offer deal tag; X_FOR is the only one.
 */
package no.meldenia.members.transport;

public enum TMyOfferAddOnType {
    X_FOR;
}
