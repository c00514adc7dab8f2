/*
 * Declares the hook a price tag view implements to adjust its text, visibility and padding to a
 * deal tag's offer type.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter

interface PaddingCallback {
    fun adjustViewForMechanic(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, offerPriceFormatter: OfferPriceFormatter)
}
