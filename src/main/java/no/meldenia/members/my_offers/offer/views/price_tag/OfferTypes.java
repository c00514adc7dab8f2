/*
 * Names eight PRICE_BOMB offer kinds plus UNKNOWN, nine constants in all, for the price-tag views.
 */
package no.meldenia.members.my_offers.offer.views.price_tag;

public enum OfferTypes {
    PRICE_BOMB_PERCENT,
    PRICE_BOMB_MANTISSA,
    PRICE_BOMB_AMOUNT,
    PRICE_BOMB_QUANTITY,
    PRICE_BOMB_QUANTITY_FOR_PERCENT,
    PRICE_BOMB_QUANTITY_FOR_QUANTITY,
    PRICE_BOMB_QUANTITY_FOR_AMOUNT,
    PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA,
    UNKNOWN
}
