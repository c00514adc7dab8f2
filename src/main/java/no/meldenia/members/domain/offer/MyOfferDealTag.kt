/*
 * Chooses which price tag layout an offer uses, from its addon type and its main tag's price type.
 * Amount prices are split further on the fraction. It is formatted through OfferPriceFormatter for
 * the store chain, and a blank or ",-" result counts as no mantissa, while anything else counts as
 * a real one.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

import no.meldenia.members.my_offers.offer.views.price_tag.OfferTypes

class MyOfferDealTag constructor(
    val addon: OfferAddon,
    val dealTagMainTagMy: MyOfferDealTagMainTag
) : Serializable {

    fun getOfferType(offerPriceFormatter: OfferPriceFormatter): OfferTypes {
        when (addon.type) {
            OfferAddonType.NONE -> {
                // The fraction is formatted up front, whatever the price type; a missing one is blank
                val fraction = dealTagMainTagMy.floatingPointValue.fraction?.let { offerPriceFormatter.formatFraction(it) }.orEmpty()
                if (dealTagMainTagMy.type == OfferPriceType.AMOUNT) {
                    // Example: fraction "00" at COOP_OBS, not member only, formats to ",-" and
                    // gives PRICE_BOMB_AMOUNT, while "50" stays "50" and gives
                    // PRICE_BOMB_MANTISSA.
                    return when {
                        fraction.isBlank() -> OfferTypes.PRICE_BOMB_AMOUNT
                        fraction == ",-" -> OfferTypes.PRICE_BOMB_AMOUNT
                        else -> OfferTypes.PRICE_BOMB_MANTISSA
                    }
                } else if (dealTagMainTagMy.type == OfferPriceType.PERCENTAGE) {
                    return OfferTypes.PRICE_BOMB_PERCENT
                } else if (dealTagMainTagMy.type == OfferPriceType.QUANTITY) {
                    return OfferTypes.PRICE_BOMB_QUANTITY
                }
            }
            else -> {
                if (dealTagMainTagMy.type == OfferPriceType.AMOUNT) {
                    // A null or blank fraction returns before formatting, so the !! below only
                    // ever sees a non-null value.
                    when (dealTagMainTagMy.floatingPointValue.fraction.isNullOrBlank()) {
                        true -> return OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT
                        else -> {
                            // A zero fraction can still format to ",-" or "" and count as no
                            // mantissa, but "00" at COOP_MARKED stays "00" and gives the MANTISSA
                            // variant.
                            return when (offerPriceFormatter.formatFraction(dealTagMainTagMy.floatingPointValue.fraction!!)) {
                                ",-" -> OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT
                                "" -> OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT
                                else -> OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA
                            }
                        }
                    }
                } else if (dealTagMainTagMy.type == OfferPriceType.PERCENTAGE) {
                    return OfferTypes.PRICE_BOMB_QUANTITY_FOR_PERCENT
                } else if (dealTagMainTagMy.type == OfferPriceType.QUANTITY) {
                    return OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY
                }
            }
        }
        // Fallback for a price type that none of the branches above handles.
        return OfferTypes.UNKNOWN
    }
}
