/*
 * Shows one Marked or Matkroken offer as a list item in a MarkedMatkrokenOfferView, and starts its
 * click-animation hint when the adapter has assigned an animation type.
 */
package no.meldenia.members.my_offers.offer.list.list.viewholders

import no.meldenia.members.domain.Features
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.list.list.OfferViewHolder
import no.meldenia.members.my_offers.offer.views.MarkedMatkrokenOfferView

class MarkedMatkrokenViewHolder(private val offerView: MarkedMatkrokenOfferView) :
    OfferViewHolder(offerView) {

    override fun bind(myOffer: MyOffer, clickListener: OfferClickListener) {
        offerView.bind(
                isDetailsView = false,
                myOffer = myOffer,
                offerClickListener = clickListener
        )
        // The adapter fills clickAnimation before bind runs. The hint is given itemView, which is
        // this same offer view.
        if (clickAnimation != Features.MyOffersClickAnimation.NONE) {
            offerView.enableClickAnimationHint(clickAnimation, itemView)
        }
    }

    /**
     * Runs when the adapter cancels the hint it handed out.
     */
    override fun cancelClickAnimationHint() {
        offerView.disableClickAnimation()
    }
}
