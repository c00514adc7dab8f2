/*
 * Builds a price tag from the offer_price_tag_marked_regular layout, whose addon texts and
 * integer, fraction and bottle-recycle price parts are stroked text views inside two
 * ConstraintLayouts. On construction it inflates the layout, hands those views to the base through
 * initAddonViews and initPriceViews, and registers itself as the padding callback. bind delegates
 * to the base and then calls bindDealTag. adjustViewForMechanic hides or merges views by offer
 * type, then runs four fixed steps, the last of which rebuilds the fraction anchor's constraint
 * from the fraction view's stroke width.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.widget.Space
import android.view.View
import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.utils.font.RubikBoldStrokedTextView

class MarkedMatkrokenRegularPriceTagView(context: Context) : PriceTagView(context), PaddingCallback {

    init {
        init(context)
    }

    private fun init(context: Context) {
        // Passing this as root attaches the layout to this view, so every findViewById below and
        // in later methods depends on this running first.
        inflate(context, R.layout.offer_price_tag_marked_regular, this)

        val addonViewContainer = findViewById<ConstraintLayout>(R.id.addonViewContainer)
        val leftAddonTextView = findViewById<RubikBoldStrokedTextView>(R.id.leftAddonTextView)
        val rightAddonTextView = findViewById<RubikBoldStrokedTextView>(R.id.rightAddonTextView)
        initAddonViews(addonViewContainer, leftAddonTextView, rightAddonTextView)

        val priceViewContainer = findViewById<ConstraintLayout>(R.id.priceViewContainer)
        val integerView = findViewById<RubikBoldStrokedTextView>(R.id.integerView)
        val fractionView = findViewById<RubikBoldStrokedTextView>(R.id.fractionView)
        val bottleRecycleView = findViewById<RubikBoldStrokedTextView>(R.id.bottleRecycleView)
        initPriceViews(priceViewContainer, integerView, fractionView, bottleRecycleView)

        setPaddingCallbackListener(this)
    }


    override fun bind(
        isDetailsView: Boolean,
        myOfferDealTag: MyOfferDealTag,
        priceComponentGroupConfig: DealTagComponentGroupConfig,
        recycle: Boolean
    ) {
        // The base binds first, and only then is bindDealTag called.
        super.bind(isDetailsView, myOfferDealTag, priceComponentGroupConfig, recycle)
        bindDealTag()
    }

    override fun adjustViewForMechanic(
        isDetailsView: Boolean,
        myOfferDealTag: MyOfferDealTag,
        offerPriceFormatter: OfferPriceFormatter
    ) {
        // The type is derived from the deal tag using the formatter, and it picks which branch
        // below reshapes the views.
        val offerType = myOfferDealTag.getOfferType(offerPriceFormatter)
        when (offerType) {

            // For quantity-for-quantity offers both the addon and price containers are hidden, so
            // only what lies outside them stays visible.
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY -> {
                val addonViewContainer = findViewById<ConstraintLayout>(R.id.addonViewContainer)
                addonViewContainer.visibility = View.GONE
                val priceViewContainer = findViewById<ConstraintLayout>(R.id.priceViewContainer)
                priceViewContainer.visibility = View.GONE
            }

            // For percent offers the price is shown as one number: with integer "3" and fraction
            // "0", the integer view ends up showing "30".
            OfferTypes.PRICE_BOMB_PERCENT -> {
                val fractionView = findViewById<RubikBoldStrokedTextView>(R.id.fractionView)
                fractionView.visibility = View.GONE
                val leftAddonTextView = findViewById<RubikBoldStrokedTextView>(R.id.leftAddonTextView)
                leftAddonTextView.visibility = View.GONE
                val rightAddonTextView = findViewById<RubikBoldStrokedTextView>(R.id.rightAddonTextView)
                rightAddonTextView.visibility = View.GONE
                val anchor = findViewById<Space>(R.id.anchor)
                anchor.visibility = View.GONE
                val integerView = findViewById<RubikBoldStrokedTextView>(R.id.integerView)
                // The fraction view is already GONE here, but hiding does not change its text, so
                // its digits can still be appended.
                integerView.text = integerView.text.toString() + fractionView.text.toString()
            }
            else -> {}
        }

        // These steps run after the branch, so a percent offer's fraction text has already been
        // copied into the integer view before a "00" fraction is cleared.
        checkAndHandleZeroMantissa()
        checkAndHandleIsRecycle()
        checkAndHandleRightAddonText()
        // The margin is set last, after fraction text and visibility have reached their final
        // state.
        adjustFractionAnchorMargin()

    }

    /**
     * Clones the container's current constraints, ties the fraction anchor's end to the integer
     * view's end with a computed margin, and writes the result back to the same container.
     */
    private fun adjustFractionAnchorMargin() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.priceViewContainer))
        val fractionViewAnchor = findViewById<View>(R.id.fractionViewAnchor)
        val integerView = findViewById<RubikBoldStrokedTextView>(R.id.integerView)
        constraintSet.connect(
            fractionViewAnchor.id,
            ConstraintSet.END,
            integerView.id,
            ConstraintSet.END,
            calculateFractionViewsMargin()
        )
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.priceViewContainer))
    }

    /**
     * The margin equals the fraction view's left stroke and shadow width, so the anchor is moved
     * in by that amount.
     */
    private fun calculateFractionViewsMargin(): Int {
        return findViewById<RubikBoldStrokedTextView>(R.id.fractionView).leftStrokeAndShadowWidth
    }

    /**
     * Reads the inherited recycle flag: when it is false the bottle-recycle view is hidden, and
     * when it is true this step leaves the view alone.
     */
    private fun checkAndHandleIsRecycle() {
        if (!recycle) {
            val bottleRecycleView = findViewById<RubikBoldStrokedTextView>(R.id.bottleRecycleView)
            bottleRecycleView.visibility = View.GONE
        }
    }

    // A fraction of "00" is not shown at all
    private fun checkAndHandleZeroMantissa() {
        val fractionView = findViewById<RubikBoldStrokedTextView>(R.id.fractionView)
        val fractionText = fractionView.text.toString()
        // Only the exact text "00" is cleared; values such as "0" or "50" stay visible.
        if (fractionText == "00") {
            fractionView.text = ""
            fractionView.visibility = View.GONE
        }
    }

    private fun checkAndHandleRightAddonText() {
        val rightAddonTextView = findViewById<RubikBoldStrokedTextView>(R.id.rightAddonTextView)
        val rightAddonText = rightAddonTextView.text
        // Only the exact lower-case text "for" is upper-cased; any other addon text is left
        // unchanged.
        if (rightAddonText == "for") {
            rightAddonTextView.text = "FOR"
        }
    }

    /**
     * Uses the base's default handling with no change.
     */
    override fun handleNonVisibleAddonView() {
        defaultNonVisibleAddonViewHandling()
    }
}
