/*
 * Draws a price tag as a group of bubbles: a main price bubble, with a fraction bubble and an
 * addon bubble placed on circles around it, each with its own shadow view. The constructor
 * inflates the layout and hands the inner views to the superclass. It then rescales the bubble
 * positions for large fonts and sizes the shadows from the container heights the scaling step
 * leaves. On each bind, adjustViewForMechanic hides bubbles by offer type and, for prices of three
 * or more integer digits, moves the integer text onto a fixed anchor.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.utils.font.BreveSansTextView
import no.meldenia.members.utils.font.RubikBoldTextView

class MarkedMatkrokenBubblePriceTagView : PriceTagView, PaddingCallback {

    // BEGIN Constructors
    constructor(context: Context) : super(context) {
        // Every constructor path must run init, because the later methods look views up in the
        // inflated layout.
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.offer_price_tag_marked_bubble, this)

        val addonContainer: ConstraintLayout = findViewById(R.id.addonViewContainer)
        val leftAddonView: RubikBoldTextView = findViewById(R.id.leftAddonTextView)
        val rightAddonView: RubikBoldTextView = findViewById(R.id.rightAddonTextView)
        // Hands the addon bubble's views to the superclass, which fills them in during binding.
        initAddonViews(addonContainer, leftAddonView, rightAddonView)

        val priceContainer: ConstraintLayout = findViewById(R.id.priceViewContainer)
        val integerView: RubikBoldTextView = findViewById(R.id.integerView)
        val fractionView: RubikBoldTextView = findViewById(R.id.fractionView)
        val bottleRecycleView: BreveSansTextView = findViewById(R.id.bottleRecycleView)
        initPriceViews(priceContainer, integerView, fractionView, bottleRecycleView)

        // Registers this view as its own padding callback, so the superclass reaches
        // handleNonVisibleAddonView here.
        setPaddingCallbackListener(this)
        determineScaleFontScaling()
        // Runs after the font scaling step, so each shadow is sized from the container height that
        // step leaves.
        updateShadowSize()
    }

    override fun bind(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, priceComponentGroupConfig: DealTagComponentGroupConfig, recycle: Boolean) {
        super.bind(isDetailsView, myOfferDealTag, priceComponentGroupConfig, recycle)
        // Runs after super.bind, so it sees the state that call has stored.
        bindDealTag()
    }

    override fun adjustViewForMechanic(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, offerPriceFormatter: OfferPriceFormatter) {
        when (myOfferDealTag.getOfferType(offerPriceFormatter)) {
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY -> {
                // With the inherited recycle flag set, only the fraction text is hidden and its
                // bubble stays; otherwise the whole fraction bubble, its container and its shadow
                // go.
                if (recycle) findViewById<RubikBoldTextView>(R.id.fractionView).visibility = View.GONE
                else {
                    findViewById<ImageView>(R.id.fractionViewBackground).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.fractionViewContainer).visibility = View.GONE
                    findViewById<ImageView>(R.id.fractionViewShadow).visibility = View.GONE
                }
            }
            OfferTypes.PRICE_BOMB_MANTISSA,
            OfferTypes.PRICE_BOMB_AMOUNT -> {
                // INVISIBLE rather than GONE keeps the addon's space in the layout, so the circle
                // placement of the other bubbles does not shift.
                findViewById<ConstraintLayout>(R.id.addonViewContainer).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.addonViewShadow).visibility = View.INVISIBLE
                adjustPrice()
            }
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT -> {
                // Unlike the branch above, the addon shadow keeps its current visibility here.
                findViewById<ConstraintLayout>(R.id.addonViewContainer).visibility = View.INVISIBLE
                adjustPrice()
            }
            else -> {
            }
        }
    }

    override fun handleNonVisibleAddonView() {
        findViewById<ConstraintLayout>(R.id.addonViewContainer).visibility = View.INVISIBLE
    }

    // BEGIN Local helpers
    private fun adjustPrice() {
        // Only the integer part counts, so 149.90 gives 149 and triggers the move, while 99.90
        // gives 99 and leaves the layout as inflated.
        val priceInt = this.myOfferDealTag.dealTagMainTagMy.floatingPointValue.integer.toInt()
        if (priceInt >= 100) {
            constrainToAnchor()
        }
    }

    private fun constrainToAnchor() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.markedMatkrokenBubblePriceTag))
        // The start constraint must be cleared first, or the integer text would stay pinned on
        // both sides instead of growing leftward from the anchor.
        constraintSet.clear(findViewById<RubikBoldTextView>(R.id.integerView).id, ConstraintSet.START)
        constraintSet.connect(findViewById<RubikBoldTextView>(R.id.integerView).id, ConstraintSet.END, findViewById<View>(R.id.anchor).id, ConstraintSet.START)
        // Because the set was cloned from the current layout, the circle placements from
        // adjustAnchorRadius survive this change.
        constraintSet.applyTo(findViewById(R.id.markedMatkrokenBubblePriceTag))
    }

    private fun determineScaleFontScaling() {
        // At normal font scale the inflated layout is used unchanged.
        if (!isFontScaledUp()) {
            return
        }
        val fontScale = resources.configuration.fontScale

        setContainerLayoutParams(findViewById<ConstraintLayout>(R.id.addonViewContainer), fontScale)
        setContainerLayoutParams(findViewById<ConstraintLayout>(R.id.priceViewContainer), fontScale)
        setContainerLayoutParams(findViewById<ConstraintLayout>(R.id.fractionViewContainer), fontScale)
        // The fraction background is resized along with its container so the bubble and its text
        // keep matching sizes.
        setContainerLayoutParams(findViewById(R.id.fractionViewBackground), fontScale)

        adjustAnchorRadius(fontScale)
    }

    // Re-places the circle-constrained bubbles with radii scaled by the font scale
    private fun adjustAnchorRadius(scale: Float) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.markedMatkrokenBubblePriceTag))

        // Radius and angle are read per bubble pair, so the fraction, addon and anchor groups can
        // each have their own distance from the price bubble.
        var radiusScaled = determineRadiusInPixels(R.dimen.offer_bubble_fraction_radius, scale)
        var angle = determineAngleInPixels(R.dimen.offer_bubble_fraction_angle)
        constraintSet.constrainCircle(findViewById<ConstraintLayout>(R.id.fractionViewContainer).id, findViewById<ConstraintLayout>(R.id.priceViewContainer).id, radiusScaled, angle)
        constraintSet.constrainCircle(findViewById<ImageView>(R.id.fractionViewBackground).id, findViewById<ConstraintLayout>(R.id.priceViewContainer).id, radiusScaled, angle)
        // Shadows are circled around the price shadow rather than the price container, so they
        // follow that shadow's position.
        constraintSet.constrainCircle(findViewById<ImageView>(R.id.fractionViewShadow).id, findViewById<ImageView>(R.id.priceViewShadow).id, radiusScaled, angle)

        radiusScaled = determineRadiusInPixels(R.dimen.offer_bubble_addon_radius, scale)
        angle = determineAngleInPixels(R.dimen.offer_bubble_addon_angle)
        constraintSet.constrainCircle(findViewById<ConstraintLayout>(R.id.addonViewContainer).id, findViewById<ConstraintLayout>(R.id.priceViewContainer).id, radiusScaled, angle)
        constraintSet.constrainCircle(findViewById<ImageView>(R.id.addonViewShadow).id, findViewById<ImageView>(R.id.priceViewShadow).id, radiusScaled, angle)

        radiusScaled = determineRadiusInPixels(R.dimen.offer_bubble_anchor_radius, scale)
        angle = determineAngleInPixels(R.dimen.offer_bubble_anchor_angle)
        constraintSet.constrainCircle(findViewById<View>(R.id.anchor).id, findViewById<ConstraintLayout>(R.id.priceViewContainer).id, radiusScaled, angle)

        constraintSet.applyTo(findViewById(R.id.markedMatkrokenBubblePriceTag))
    }

    private fun determineRadiusInPixels(resourceId: Int, scale: Float): Int {
        // Dimension in pixels times the font scale, truncated: 40 px at scale 1.3 gives 52.
        return (resources.getDimension(resourceId) * scale).toInt()
    }

    private fun determineAngleInPixels(resourceId: Int): Float {
        var angle = TypedValue()
        // Reads the raw float stored in the resource, which constrainCircle takes as an angle in
        // degrees.
        resources.getValue(resourceId, angle, true)
        return angle.float
    }

    // BEGIN shadow
    private fun updateShadowSize() {
        // Converts 3 sp to pixels, so the shadow margin also grows with the user's font scale.
        val shadowPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3F, resources.displayMetrics)
        // The margin is added to the container's layout height: a 6 px margin on a 100 px
        // container gives a 106 px shadow.
        val priceShadowSize = (shadowPx + findViewById<ConstraintLayout>(R.id.priceViewContainer).layoutParams.height).toInt()
        val fractionShadowSize = (shadowPx + findViewById<ImageView>(R.id.fractionViewBackground).layoutParams.height).toInt()
        val addonShadowSize = (shadowPx + findViewById<ConstraintLayout>(R.id.addonViewContainer).layoutParams.height).toInt()

        setShadowViewSize(priceShadowSize, findViewById(R.id.priceViewShadow))
        setShadowViewSize(fractionShadowSize, findViewById(R.id.fractionViewShadow))
        setShadowViewSize(addonShadowSize, findViewById(R.id.addonViewShadow))
    }

    private fun setShadowViewSize(size: Int, view: View) {
        // Width and height both get the same value, so each shadow is a square sized from the
        // height of its bubble.
        view.layoutParams.width = size
        view.layoutParams.height = size
    }

}
