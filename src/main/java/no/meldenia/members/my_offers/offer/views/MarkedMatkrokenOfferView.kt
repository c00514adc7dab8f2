/*
 * Builds an offer card from the view_offer_prix layout and, on each bind, fills it from a MyOffer
 * with a price tag chosen by membership and offer type. bind swaps the tag in the live container,
 * hands the card's views to the OfferView helpers, stores the offer data, then binds the deal info
 * and deal tag. After the tag's first layout, a one-shot listener shows an image copy of the tag
 * instead of the live container. For bubble tags only, it also moves a spacer constraint so the
 * bottom margin follows the add-on container's height.
 */
package no.meldenia.members.my_offers.offer.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.widget.Space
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
import no.meldenia.members.my_offers.offer.views.price_tag.MarkedMatkrokenBubblePriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.MarkedMatkrokenRegularPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.MembersOnlyPriceTagView
import no.meldenia.members.my_offers.offer.views.price_tag.OfferTypes
import no.meldenia.members.my_offers.offer.views.price_tag.PriceTagView
import no.meldenia.members.utils.ViewTreeObserverCompat

class MarkedMatkrokenOfferView : OfferView {

    /**
     * Price tag from the latest bind; the layout listener and the bubble check read this field,
     * not a local copy.
     */
    private lateinit var markedMatkrokenPriceView: PriceTagView

    constructor(context: Context) : super(context) {
        init(context)
    }

    fun init(context: Context) {
        inflate(context, R.layout.view_offer_prix, this)
    }

    fun bind(isDetailsView: Boolean, myOffer: MyOffer, offerClickListener: OfferClickListener) {
        calculateImageViewDimensions(
            imageView = findViewById<ImageView>(R.id.offerImageView),
            width = myOffer.dealGraphic.width,
            height = myOffer.dealGraphic.height
        )

        // Removing the old tag first keeps a single tag in the container across repeat binds.
        if (::markedMatkrokenPriceView.isInitialized) {
            findViewById<LinearLayout>(R.id.priceTagInnerContainer).removeView(markedMatkrokenPriceView)
        }

        // memberOnly takes precedence over the offer type; see determinePriceTag.
        markedMatkrokenPriceView = determinePriceTag(myOffer)
        findViewById<LinearLayout>(R.id.priceTagInnerContainer).addView(markedMatkrokenPriceView)
        // The container is made visible so the new tag gets laid out and the listener below fires.
        findViewById<LinearLayout>(R.id.priceTagInnerContainer).visibility = View.VISIBLE

        initContainers(
            offerView = findViewById<CardView>(R.id.offerView),
            offerContainer = findViewById<ConstraintLayout>(R.id.offerContainer)
        )

        initPriceTagView(
            priceTagView = markedMatkrokenPriceView
        )

        initDealInfoViews(
            offerNameTextView = findViewById<TextView>(R.id.offerNameTextView),
            offerDescriptionTextView = findViewById<TextView>(R.id.offerDealTextView),
            offerImageView = findViewById<ImageView>(R.id.offerImageView)
        )

        setDetailsView(isDetailsView)
        this.myOffer = myOffer
        this.offerClickListener = offerClickListener
        this.myOfferDealTagMainTag = myOffer.myOfferDealTag.dealTagMainTagMy
        this.offerPriceFormatter = myOffer.config.priceTagComponentGroupConfig.priceFormatter
        // The !! makes a non-null layout scheme a precondition. A null scheme throws
        // NullPointerException here, so bind stops before the deal info and tag are bound.
        this.priceTagComponentLayoutScheme =
            myOffer.config
                .priceTagComponentGroupConfig
                .componentLayoutScheme
                .priceTagComponentLayoutScheme!!

        bindDealInfo(
            isDetailsView = isDetailsView,
            offerNameTextView = findViewById<TextView>(R.id.offerNameTextView),
            offerDescriptionTextView = findViewById<TextView>(R.id.offerDealTextView),
            offerImageView = findViewById<ImageView>(R.id.offerImageView)
        )

        bindDealTag()

        // Waits for a layout pass, so the tag has a size before its bitmap is taken and the add-on
        // container has a measured height for the margin.
        markedMatkrokenPriceView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    OfferLayoutSchemeHelper.adjustVerticalMargin(resources, findViewById<LinearLayout>(R.id.priceTagContainer))

                    findViewById<ImageView>(R.id.priceTagInnerContainerImage).setImageBitmap(
                        OfferLayoutSchemeHelper.convertToBitmap(markedMatkrokenPriceView, this)
                    )

                    findViewById<LinearLayout>(R.id.priceTagInnerContainer).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.priceTagInnerImageContainer).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.priceTagContainer).visibility = View.VISIBLE

                    // Only the bubble tag moves the spacer; regular and members-only tags keep the
                    // constraints from the layout.
                    if (markedMatkrokenPriceView is MarkedMatkrokenBubblePriceTagView) {
                        applyMargin()
                    }

                    // Self-removal keeps this to one run per bind, since global layout fires again
                    // on every later pass.
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(markedMatkrokenPriceView, this)
                }
            })
    }

    /**
     * Edits the constraints through a copy. clone reads the container's current constraints,
     * connect rewrites the spacer's bottom link, and applyTo writes the set back, so the other
     * constraints in offerContainer are kept.
     */
    private fun applyMargin() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.offerContainer))
        // Ties the spacer's bottom to the bottom of constraintLayout2, with the computed margin as
        // the gap.
        constraintSet.connect(
            findViewById<Space>(R.id.priceTagMarginSpacer).id,
            ConstraintSet.BOTTOM,
            findViewById<ConstraintLayout>(R.id.constraintLayout2).id,
            ConstraintSet.BOTTOM,
            calculatePriceTagMargin()
        )
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.offerContainer))
    }

    /**
     * Half the add-on container's height, so 120 px gives a 60 px margin. It is only called inside
     * the layout listener because a view's height reads 0 before layout, which would give a margin
     * of 0.
     */
    private fun calculatePriceTagMargin(): Int {
        return findViewById<ConstraintLayout>(R.id.addonViewContainer).height / 2
    }

    /**
     * Members-only offers always get the members-only tag, whatever their offer type; all other
     * offers are picked by type.
     */
    private fun determinePriceTag(myOffer: MyOffer): PriceTagView {
        val priceTagView: PriceTagView

        if (myOffer.memberOnly) {
            priceTagView = MembersOnlyPriceTagView(context)
        } else {
            priceTagView = determineMarkedMatkrokenPriceTag(myOffer)
        }

        return priceTagView
    }

    private fun determineMarkedMatkrokenPriceTag(myOffer: MyOffer): PriceTagView {
        // The offer type comes from the deal tag, read with the config's price formatter, which is
        // the same formatter bind stores on the view.
        val priceFormatter = myOffer.config.priceTagComponentGroupConfig.priceFormatter

        val offerType = myOffer.myOfferDealTag.getOfferType(priceFormatter)

        // Five listed types map to the regular tag and three to the bubble tag. For example,
        // PRICE_BOMB_AMOUNT gives a bubble tag, which later triggers applyMargin, while
        // PRICE_BOMB_PERCENT gives a regular one.
        val myOfferPriceTagView: PriceTagView = when (offerType) {
            OfferTypes.PRICE_BOMB_PERCENT,
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT,
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_PERCENT,
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA,
            OfferTypes.PRICE_BOMB_QUANTITY -> {
                MarkedMatkrokenRegularPriceTagView(context)
            }
            OfferTypes.PRICE_BOMB_AMOUNT,
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY,
            OfferTypes.PRICE_BOMB_MANTISSA -> {
                MarkedMatkrokenBubblePriceTagView(context)
            }
            else -> {
                // Every other type falls back to the regular tag, so only the three types listed
                // above ever produce a bubble.
                MarkedMatkrokenRegularPriceTagView(context)
            }
        }

        return myOfferPriceTagView
    }
}
