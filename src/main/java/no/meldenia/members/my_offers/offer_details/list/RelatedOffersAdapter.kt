/*
 * Supplies RecyclerView rows for related offers. Each new row is a RelatedOfferView built with the
 * stored context, and each position binds the list item at the same index.
 */
package no.meldenia.members.my_offers.offer_details.list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import no.meldenia.members.domain.offer.MyOfferDetailsRelatedOffer
import no.meldenia.members.my_offers.offer_details.views.RelatedOfferView

class RelatedOffersAdapter : RecyclerView.Adapter<RelatedOfferViewHolder>() {
    private lateinit var list: List<MyOfferDetailsRelatedOffer>
    private lateinit var context: Context

    /**
     * Must be called before the RecyclerView queries the adapter. `getItemCount` and
     * `onCreateViewHolder` read the lateinit fields and throw if they are unset.
     */
    fun bind(context: Context, list: List<MyOfferDetailsRelatedOffer>) {
        this.context = context
        this.list = list
    }

    override fun getItemCount(): Int = this.list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedOfferViewHolder {

        // `viewType` is ignored, so every row uses the same view type.
        return RelatedOfferViewHolder(RelatedOfferView(this.context))
    }

    override fun onBindViewHolder(holder: RelatedOfferViewHolder, position: Int) {
        holder.bind(this.list[position])
    }
}
