/*
 * How a main deal tag's value is read: amount, percentage or quantity.
 */
package no.meldenia.members.transport;

public enum TMyOfferPriceType {
    AMOUNT,
    PERCENTAGE,
    QUANTITY;
}
