/*
 * Renders an offer card from the view_offer_prix layout, with a price tag view chosen per offer:
 * members-only or mega. bind looks up the child views and hands them to the OfferView superclass.
 * It then copies the offer, click listener, deal tag, price formatter and layout scheme into
 * inherited fields, and asks the superclass to bind the deal info and deal tag. The tag is first
 * added as a live view so that it gets laid out. A one-shot global layout listener then swaps it
 * for a bitmap snapshot shown in a separate image container.
 */
package no.meldenia.members.my_offers.offer.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.my_offers.offer.config.OfferLayoutSchemeHelper
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.views.price_tag.MegaPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.MembersOnlyPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.PriceTagView
import no.meldenia.members.utils.ViewTreeObserverCompat

class MegaOfferView : OfferView {

    constructor(context: Context) : super(context) {
        // The layout is inflated during construction, so bind can look up child views at any point
        // afterwards.
        init(context)
    }

    /**
     * Holds the tag view added by the latest bind. It is lateinit because none exists before the
     * first bind, and it is kept so the next bind can detach it.
     */
    private lateinit var extraPriceTagView: PriceTagView

    fun init(context: Context) {
        // Inflating with this as the root attaches the layout's views as children of this view,
        // which is why the findViewById calls in bind resolve.
        inflate(context, R.layout.view_offer_prix, this)
    }

    /**
     * May run more than once on the same instance; each call builds a new tag view and registers a
     * new layout listener on it.
     */
    fun bind(isDetailsView: Boolean, myOffer: MyOffer, offerClickListener: OfferClickListener) {

        // FIND VIEWS =================================================================================================

        // find image view
        val dealImageView = findViewById<ImageView>(R.id.offerImageView)

        // calculate image view size
        calculateImageViewDimensions(dealImageView, myOffer.dealGraphic.width, myOffer.dealGraphic.height)

        // On the first call the field is unset and reading it would throw
        // UninitializedPropertyAccessException, hence the check; later calls detach the previous
        // tag so tags do not pile up in the container.
        if (::extraPriceTagView.isInitialized) {
            findViewById<LinearLayout>(R.id.priceTagInnerContainer).removeView(extraPriceTagView)
        }
        // memberOnly takes precedence: such an offer gets the members-only tag instead of the mega
        // tag.
        if (myOffer.memberOnly) {
            this.extraPriceTagView = MembersOnlyPriceTagView(context)
        } else {
            this.extraPriceTagView = MegaPriceTagView(context)
        }

        val priceTagInnerContainer = findViewById<LinearLayout>(R.id.priceTagInnerContainer)
        // A previous bind's listener leaves this container GONE, and GONE views are skipped by
        // layout, so it is made visible again before the new tag is added and measured.
        priceTagInnerContainer.visibility = View.VISIBLE
        priceTagInnerContainer.addView(extraPriceTagView)

        // get containers
        val offerView = findViewById<CardView>(R.id.offerView)
        val offerContainer = findViewById<ConstraintLayout>(R.id.offerContainer)

        // pass containers
        super.initContainers(offerView, offerContainer)

        super.initPriceTagView(extraPriceTagView)

        // get deal info views
        val offerNameTextView = findViewById<TextView>(R.id.offerNameTextView)
        val offerDealTextView = findViewById<TextView>(R.id.offerDealTextView)
        val offerImageView = findViewById<ImageView>(R.id.offerImageView)

        // pass deal info views
        super.initDealInfoViews(offerNameTextView, offerDealTextView, offerImageView)

        // BIND DATA ==================================================================================================

        super.setDetailsView(isDetailsView)
        this.myOffer = myOffer
        this.offerClickListener = offerClickListener

        //Deal tag
        this.myOfferDealTagMainTag = myOffer.myOfferDealTag.dealTagMainTagMy

        //Pricetags
        this.offerPriceFormatter = myOffer.config.priceTagComponentGroupConfig.priceFormatter

        // The !! throws NullPointerException when the offer's scheme is null, so this view
        // requires every offer it binds to carry one.
        this.priceTagComponentLayoutScheme =
                myOffer.config.priceTagComponentGroupConfig.componentLayoutScheme.priceTagComponentLayoutScheme!!

        // pass deal info views
        super.bindDealInfo(isDetailsView, offerNameTextView, offerDealTextView, offerImageView)

        super.bindDealTag()

        // Registered on the newly added tag, so it runs once that view has been laid out. Inside
        // the anonymous object, this is the listener itself; that is what convertToBitmap and
        // removeOnGlobalLayoutListener receive.
        this.extraPriceTagView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                // dynamic adjusting of price tag margin
                OfferLayoutSchemeHelper.adjustVerticalMargin(resources, findViewById<LinearLayout>(R.id.priceTagContainer))

                // The live tag is replaced by a bitmap of it: the image goes into
                // priceTagInnerContainerImage, the live container is hidden, and the image and
                // outer containers are shown.
                findViewById<ImageView>(R.id.priceTagInnerContainerImage).setImageBitmap(
                        OfferLayoutSchemeHelper.convertToBitmap(extraPriceTagView, this)
                )
                findViewById<LinearLayout>(R.id.priceTagInnerContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.priceTagInnerImageContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.priceTagContainer).visibility = View.VISIBLE

                // Remove listener to avoid being called more than once
                ViewTreeObserverCompat.removeOnGlobalLayoutListener(extraPriceTagView, this)
            }
        })
    }
}
