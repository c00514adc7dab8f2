package no.meldenia.members.my_offers.offer.list.list

import android.support.v7.widget.RecyclerView
import android.view.View

import no.meldenia.members.domain.Features
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.my_offers.offer.list.OfferClickListener

/**
 * Base for every offer row; the adapter sets clickAnimation before bind so the subclass can decide
 * whether to start the hint.
 */
abstract class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Stays NONE unless the adapter picks this holder for the first position; the adapter sets it
     * back to NONE when the holder is bound to any other position.
     */
    internal var clickAnimation = Features.MyOffersClickAnimation.NONE
        internal get() = field
        @JvmName("setClickAnimation") set

    abstract fun bind(myOffer: MyOffer, clickListener: OfferClickListener)

    abstract fun cancelClickAnimationHint()

}
