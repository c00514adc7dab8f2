package no.meldenia.members.my_offers.offer.list

import no.meldenia.members.my_offers.offer.views.OfferTransitionPackage

/**
 * Implemented by offer list hosts to react to clicks with the offer's transition data.
 */
interface OfferClickListener {

    /*
     * Triggered when the offer is clicked on in an offer list
     */
    fun onOfferClicked(offerTransitionPackage: OfferTransitionPackage)
}
