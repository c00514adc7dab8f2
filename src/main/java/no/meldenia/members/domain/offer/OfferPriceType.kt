/*
 * Lists the three price kinds that MyOfferDealTag switches on.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

enum class OfferPriceType : Serializable {
    AMOUNT,
    PERCENTAGE,
    QUANTITY
}
