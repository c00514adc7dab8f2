/*
 * Describes one offer for display, with deal text, graphics, price tag data and expiry, and is
 * serializable.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

import no.meldenia.members.domain.Graphic
import no.meldenia.members.my_offers.offer.config.OfferConfig

class MyOffer(
    val name: String,
    val dealText: String?,
    val description: String?,
    val relatedOffers: List<MyOfferDetailsRelatedOffer>?,
    val dealGraphic: Graphic,
    val myOfferDealTag: MyOfferDealTag,
    val memberOnly: Boolean,
    val recycle: Boolean,
    val expirationDate: String?,
    val isLastDay: Boolean
) : Serializable {

    /**
     * Both late-initialised fields must be set after construction, because reading either before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var config: OfferConfig
    lateinit var storeChainType: StoreChainType
}
