/*
 * Holds an offer's required description and its optional list of related offers.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

class OfferDetail(
    val description: String,
    val myOfferDetailsRelatedOffers: List<MyOfferDetailsRelatedOffer>?
) : Serializable
