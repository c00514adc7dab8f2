/*
 * Holds one RelatedOfferView as the row's item view and passes each bound related offer straight
 * to it.
 */
package no.meldenia.members.my_offers.offer_details.list

import android.support.v7.widget.RecyclerView
import no.meldenia.members.domain.offer.MyOfferDetailsRelatedOffer
import no.meldenia.members.my_offers.offer_details.views.RelatedOfferView

class RelatedOfferViewHolder(private val relatedOfferView: RelatedOfferView)
    : RecyclerView.ViewHolder(relatedOfferView) {

        fun bind(relatedOffer: MyOfferDetailsRelatedOffer) =
            this.relatedOfferView.bind(relatedOffer)
}
