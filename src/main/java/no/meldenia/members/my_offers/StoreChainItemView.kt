/*
 * Shows one store chain as a tappable card, coloured and given a logo from OfferResourceProvider,
 * and reports taps through ChainSelectedCallback.
 */
package no.meldenia.members.my_offers

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import no.meldenia.members.R
import no.meldenia.members.domain.offer.StoreChainType

class StoreChainItemView(context: Context) : LinearLayout(context) {
  private var callback: ChainSelectedCallback? = null

  init {
    // Inflation runs at construction and attaches the layout to this view, so configureView can
    // find its children.
    init(context)
  }

  private fun init(context: Context) {
    LayoutInflater.from(context).inflate(R.layout.view_store_chain_item, this)
  }

  fun configureView(chainType: StoreChainType, callback: ChainSelectedCallback) {
    this.callback = callback

    this.findViewById<LinearLayout>(R.id.container)
        .setBackgroundColor(
            ContextCompat.getColor(context, OfferResourceProvider.getToolbarColorResIdForType(chainType))
        )

    this.findViewById<ImageView>(R.id.storeChainLogo)
        .setImageResource(OfferResourceProvider.getItemImageResIdForType(chainType))

    // The click reports the chainType passed to this call, and setting a new listener replaces the
    // old one, so calling configureView again rebinds the card to the new chain.
    this.findViewById<CardView>(R.id.chainStoreContainer)
        .setOnClickListener { callback.onChainSelected(chainType) }
  }
}
