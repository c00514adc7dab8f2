/*
 * Builds the card for a Prix offer. `bind` sizes the image, then swaps in a fresh price tag,
 * chosen by the offer's member-only flag, and passes the views and the offer config to the
 * `OfferView` base for binding. Once the tag has been laid out, it is drawn into a bitmap, and
 * that image replaces the live tag on screen. `bind` can run again on the same card, because the
 * old tag view is removed first.
 */
package no.meldenia.members.my_offers.offer.views

import android.content.Context
import android.support.constraint.ConstraintSet
import android.view.View
import android.view.ViewTreeObserver

import kotlinx.android.synthetic.main.view_offer_prix.view.*

import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.my_offers.offer.config.OfferLayoutSchemeHelper
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.views.price_tag.MembersOnlyPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.PriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.PrixPriceTagView
import no.meldenia.members.utils.ViewTreeObserverCompat

class PrixOfferView(context: Context) : OfferView(context) {

    /**
     * Replaced on every `bind`, and holds the tag that was added to `priceTagInnerContainer` most
     * recently.
     */
    private lateinit var extraPriceTagView: PriceTagView

    init {
        init(context)
    }

    fun init(context: Context) {
        View.inflate(context, R.layout.view_offer_prix, this)
    }

    fun bind(isDetailsView: Boolean, myOffer: MyOffer, offerClickListener: OfferClickListener) {
        val offerImageView = offerImageView
        calculateImageViewDimensions(offerImageView,
                myOffer.dealGraphic.width,
                myOffer.dealGraphic.height)

        // On a rebind, this removes the previous tag so that the container holds only one.
        // `isInitialized` skips this step on the first `bind`.
        if (::extraPriceTagView.isInitialized) {
            priceTagInnerContainer.removeView(extraPriceTagView)
        }
        //Init price tag
        extraPriceTagView = if (myOffer.memberOnly) MembersOnlyPriceTagView(context) else PrixPriceTagView(context)
        // The live container has to be visible so the tag gets laid out. The global layout
        // callback hides it again after taking the snapshot.
        priceTagInnerContainer.visibility = VISIBLE
        priceTagInnerContainer.addView(extraPriceTagView)

        initContainers(offerView, offerContainer)
        super.initPriceTagView(extraPriceTagView)
        initDealInfoViews(offerNameTextView, offerDealTextView, offerImageView)

        super.setDetailsView(isDetailsView)
        this.myOffer = myOffer
        this.offerClickListener = offerClickListener

        myOffer.let {
            this.myOfferDealTagMainTag = it.myOfferDealTag.dealTagMainTagMy
            this.offerPriceFormatter = it.config.priceTagComponentGroupConfig.priceFormatter
            // If the layout scheme is missing, this throws and ends `bind` before the base binds
            // the deal info or deal tag.
            this.priceTagComponentLayoutScheme = it.config.priceTagComponentGroupConfig.componentLayoutScheme.priceTagComponentLayoutScheme ?: throw NullPointerException()
        }

        super.bindDealInfo(isDetailsView, offerNameTextView, offerDealTextView, offerImageView)
        super.bindDealTag()

        // Only offers that are not member-only move the price tag to a horizontal bias of 0.85.
        // Member-only offers keep the bias set in the layout.
        if (!myOffer.memberOnly) {
            setPriceTagHorizontalBias(0.85f)
        }

        // Runs after the tag has been measured, so the bitmap gets the tag's real size. The
        // listener removes itself, so there is one snapshot per `bind`.
        extraPriceTagView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                OfferLayoutSchemeHelper.adjustVerticalMargin(resources, priceTagContainer)
                priceTagInnerContainerImage.setImageBitmap(OfferLayoutSchemeHelper.convertToBitmap(extraPriceTagView, this))
                priceTagInnerContainer.visibility = GONE
                priceTagInnerImageContainer.visibility = VISIBLE
                priceTagContainer.visibility = VISIBLE

                ViewTreeObserverCompat.removeOnGlobalLayoutListener(extraPriceTagView, this)
            }
        })
    }

    private fun setPriceTagHorizontalBias(bias : Float) {
        // Cloning copies all current constraints of `offerContainer`, so applying the set changes
        // only the price tag's bias.
        val constraintSet = ConstraintSet()
        constraintSet.clone(offerContainer)
        constraintSet.setHorizontalBias(priceTagContainer.id, bias)
        constraintSet.applyTo(offerContainer)
    }

}
