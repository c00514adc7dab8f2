/*
 * Maps each offer's store chain to one of five view holder types, then creates and binds those
 * holders, giving only the holder at position 0 a click-animation hint. bind must run before the
 * list lays out, because creating holders reads the lateinit context and binding reads the
 * lateinit listener. The adapter remembers the holder that got the hint so callers can stop it
 * later through cancelClickAnimationHint.
 */
package no.meldenia.members.my_offers.offer.list.list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import java.util.ArrayList

import no.meldenia.members.domain.Features
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.my_offers.features.MyOffersClickAnimationStore
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.list.list.viewholders.ExtraViewHolder
import no.meldenia.members.my_offers.offer.list.list.viewholders.MarkedMatkrokenViewHolder
import no.meldenia.members.my_offers.offer.list.list.viewholders.MegaViewHolder
import no.meldenia.members.my_offers.offer.list.list.viewholders.ObsViewHolder
import no.meldenia.members.my_offers.offer.list.list.viewholders.PrixViewHolder
import no.meldenia.members.my_offers.offer.views.ExtraOfferView
import no.meldenia.members.my_offers.offer.views.MarkedMatkrokenOfferView
import no.meldenia.members.my_offers.offer.views.MegaOfferView
import no.meldenia.members.my_offers.offer.views.ObsOfferView
import no.meldenia.members.my_offers.offer.views.PrixOfferView

class OffersAdapter : RecyclerView.Adapter<OfferViewHolder>() {

    /**
     * bind replaces this reference with the caller's list; it starts empty, so getItemCount
     * returns 0 until then.
     */
    private var myOffers: List<MyOffer> = ArrayList()

    private lateinit var context: Context
    private lateinit var listener: OfferClickListener

    /**
     * Set only when position 0 is bound with an animation other than NONE, and never reset to null
     * afterwards.
     */
    private var clickAnimatedViewHolder: OfferViewHolder? = null

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder matches on.
     */
    companion object {
        private const val TYPE_OBS: Int = 0
        private const val TYPE_EXTRA: Int = 1
        private const val TYPE_PRIX: Int = 2
        private const val TYPE_MARKED: Int = 3
        private const val TYPE_MEGA: Int = 4
    }

    fun bind(
        context: Context,
        myOffers: List<MyOffer>,
        offerClickListener: OfferClickListener
    ) {
        this.myOffers = myOffers
        this.context = context
        this.listener = offerClickListener

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        // Each holder wraps a newly built offer view made from the stored context. Any unknown
        // code, such as the 5 that getItemViewType returns for other chains, falls back to an Obs
        // holder.
        return when (viewType) {
            TYPE_OBS -> ObsViewHolder(ObsOfferView(context))
            TYPE_EXTRA -> ExtraViewHolder(ExtraOfferView(context))
            TYPE_PRIX -> PrixViewHolder(PrixOfferView(context))
            TYPE_MARKED -> MarkedMatkrokenViewHolder(MarkedMatkrokenOfferView(context))
            TYPE_MEGA -> MegaViewHolder(MegaOfferView(context))
            else -> ObsViewHolder(ObsOfferView(context))
        }
    }

    override fun getItemCount(): Int {
        return myOffers.size
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        // Only the first item can get the click animation hint
        if (position == 0) {
            determineClickAnimationEnabled(holder)
        } else {
            // Holders are recycled, so one that was first shown at position 0 would keep its
            // animation when it is reused further down the list.
            holder.clickAnimation = Features.MyOffersClickAnimation.NONE
        }
        val offer = myOffers[position]
        // This call must come after clickAnimation is assigned, because each holder's bind reads
        // that value to decide whether to enable the hint.
        holder.bind(offer, listener)
    }

    private fun determineClickAnimationEnabled(holder: OfferViewHolder) {
        // A new store is created on every bind of position 0. The animation type is read only when
        // canShowAnimation is true, and a NONE type leaves the holder unchanged.
        val clickAnimationStore = MyOffersClickAnimationStore(context)
        if (clickAnimationStore.canShowAnimation()) {
            val animationType = clickAnimationStore.getClickAnimationType()
            if (animationType != Features.MyOffersClickAnimation.NONE) {
                clickAnimatedViewHolder = holder
                holder.clickAnimation = animationType
            }
        }
    }

    fun cancelClickAnimationHint() {
        // Does nothing if no holder has been given a hint yet.
        clickAnimatedViewHolder?.cancelClickAnimationHint()
    }

    override fun getItemViewType(position: Int): Int {
        return when (myOffers[position].storeChainType) {
            StoreChainType.COOP_OBS -> {
                TYPE_OBS
            }
            StoreChainType.COOP_EXTRA -> {
                TYPE_EXTRA
            }
            StoreChainType.COOP_PRIX -> {
                TYPE_PRIX
            }
            StoreChainType.COOP_MARKED -> {
                TYPE_MARKED
            }
            StoreChainType.COOP_MEGA -> {
                TYPE_MEGA
            }
            // Matkroken offers reuse the Marked view type, so both chains get a
            // MarkedMatkrokenViewHolder.
            StoreChainType.MATKROKEN -> {
                TYPE_MARKED
            }
            else -> 5
        }
    }
}
