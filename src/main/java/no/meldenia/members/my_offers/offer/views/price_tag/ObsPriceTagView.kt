/*
 * Builds a price tag from its own layout in a narrow display font and adjusts it to the offer
 * type. Construction inflates the layout, hands the addon and price text views to the PriceTagView
 * base and registers itself as the PaddingCallback. Unlike the members-only tag, it does no
 * font-scale sizing. After bind and bindDealTag, adjustViewForMechanic sets container and deposit
 * padding and hides a ",-" fraction for amount offers. It then hides the whole fraction container
 * when neither the fraction nor the deposit view is still visible.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.RelativeLayout

import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.utils.font.GreatEscapeNarrowTextView

class ObsPriceTagView : PriceTagView, PaddingCallback {

    override fun handleNonVisibleAddonView() {
        super.defaultNonVisibleAddonViewHandling()
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * The lookups must follow inflate, which attaches the layout's children to this view.
     */
    fun init(context: Context) {
        inflate(context, R.layout.offer_price_tag_obs, this)

        val addonViewContainer: RelativeLayout = findViewById(R.id.addonViewContainer)
        val leftAddonTextView: GreatEscapeNarrowTextView = findViewById(R.id.leftAddonTextView)
        val rightAddonTextView: GreatEscapeNarrowTextView = findViewById(R.id.rightAddonTextView)

        initAddonViews(addonViewContainer, leftAddonTextView, rightAddonTextView)

        val priceViewContainer: RelativeLayout = findViewById(R.id.priceViewContainer)
        val integerView: GreatEscapeNarrowTextView = findViewById(R.id.integerView)
        val fractionView: GreatEscapeNarrowTextView = findViewById(R.id.fractionView)
        val bottleRecycleView: GreatEscapeNarrowTextView = findViewById(R.id.bottleRecycleView)

        initPriceViews(priceViewContainer, integerView, fractionView, bottleRecycleView)

        setPaddingCallbackListener(this)
    }

    override fun bind(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, priceComponentGroupConfig: DealTagComponentGroupConfig, recycle: Boolean) {
        super.bind(isDetailsView, myOfferDealTag, priceComponentGroupConfig, recycle)
        super.bindDealTag()
    }

    override fun adjustViewForMechanic(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, offerPriceFormatter: OfferPriceFormatter) {

        // A deal tag without a fraction leaves fractionString null, which matches no ",-" check below.
        var fraction = super.myOfferDealTagMainTag.floatingPointValue.fraction

        // Formatted once, so both ",-" checks below compare the same string.
        var fractionString = fraction?.let { offerPriceFormatter.formatFraction(it) }


        val type = myOfferDealTag.getOfferType(offerPriceFormatter)
        when (type) {
            OfferTypes.PRICE_BOMB_PERCENT -> {
                val integerView = findViewById<GreatEscapeNarrowTextView>(R.id.integerView)

                // The fraction text is appended to the integer text, and the fraction view is set
                // to GONE. The whole value then shows once, in the integer view.
                var text = integerView.text.toString() + findViewById<GreatEscapeNarrowTextView>(R.id.fractionView).text.toString()
                findViewById<GreatEscapeNarrowTextView>(R.id.integerView).text = text
                findViewById<GreatEscapeNarrowTextView>(R.id.fractionView).visibility = View.GONE
                setPadding(findViewById<RelativeLayout>(R.id.priceViewContainer), resources, 10, -1, 10, -1)
            }
            OfferTypes.PRICE_BOMB_MANTISSA -> {
                val bottleRecycleView = findViewById<GreatEscapeNarrowTextView>(R.id.bottleRecycleView)
                setPadding(bottleRecycleView, resources, 0, 0, 0, 10)
                setPadding(findViewById<RelativeLayout>(R.id.priceViewContainer), resources, 10, -1, 10, -1)
            }
            // Uses the same price-container padding as the percent and mantissa cases, but gives
            // the deposit view 18 instead of 10.
            OfferTypes.PRICE_BOMB_AMOUNT -> {
                setPadding(findViewById<RelativeLayout>(R.id.priceViewContainer), resources, 10, -1, 10, -1)

                val fractionView = findViewById<GreatEscapeNarrowTextView>(R.id.fractionView)
                // When the fraction formats to ",-", its text is cleared and the view is made
                // INVISIBLE, which keeps its space. Any other value, null included, reassigns the
                // view's current visibility and so leaves it as it was.
                fractionView.visibility = when(fractionString == ",-") {
                    true -> {
                        findViewById<GreatEscapeNarrowTextView>(R.id.fractionView).text = ""
                        View.INVISIBLE
                    }
                    false -> {
                        findViewById<GreatEscapeNarrowTextView>(R.id.fractionView).visibility
                    }
                }
                val bottleRecycleView = findViewById<GreatEscapeNarrowTextView>(R.id.bottleRecycleView)
                setPadding(bottleRecycleView, resources, 0, 0, 0, 18)
            }
            // Both quantity offers split the padding between the two containers. The price
            // container gets 10 only in its third value, and the addon container gets 10 only in
            // its first.
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY -> {
                setPadding(findViewById<RelativeLayout>(R.id.priceViewContainer), resources, 0, -1, 10, -1)
                setPadding(findViewById<RelativeLayout>(R.id.addonViewContainer), resources, 10, -1, 0, -1)
            }
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT, OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA -> {
                setPadding(findViewById<RelativeLayout>(R.id.priceViewContainer), resources, 0, -1, 10, -1)
                setPadding(findViewById<RelativeLayout>(R.id.addonViewContainer), resources, 10, -1, 0, -1)


                // Only the mantissa variant pads the deposit view with 10. The plain amount
                // variant below repeats the PRICE_BOMB_AMOUNT ",-" rule and its padding of 18.
                if (type == OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA) {
                    val bottleRecycleView = findViewById<GreatEscapeNarrowTextView>(R.id.bottleRecycleView)
                    setPadding(bottleRecycleView, resources, 0, 0, 0, 10)
                }

                if (type == OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT) {
                    val fractionView = findViewById<GreatEscapeNarrowTextView>(R.id.fractionView)
                    fractionView.visibility = when(fractionString == ",-") {
                        true -> {
                            findViewById<GreatEscapeNarrowTextView>(R.id.fractionView).text = ""
                            View.INVISIBLE
                        }
                        false -> {
                            findViewById<GreatEscapeNarrowTextView>(R.id.fractionView).visibility
                        }
                    }
                    val bottleRecycleView = findViewById<GreatEscapeNarrowTextView>(R.id.bottleRecycleView)
                    setPadding(bottleRecycleView, resources, 0, 0, 0, 18)
                }
            }
            else -> Unit
        }

        // Reset to VISIBLE on every call. A container hidden by an earlier call on this view
        // therefore shows again when the new tag has a fraction or deposit.
        findViewById<ConstraintLayout>(R.id.fractionViewContainer).visibility = View.VISIBLE
        // hide the fraction container when neither the fraction nor the bottle deposit is visible
        val integerTextView = findViewById<GreatEscapeNarrowTextView>(R.id.fractionView)
        if (integerTextView.visibility != View.VISIBLE) {
            val bottleRecycleViewRecycleView = findViewById<GreatEscapeNarrowTextView>(R.id.bottleRecycleView)
            if(bottleRecycleViewRecycleView.visibility != View.VISIBLE) {
                val frameLayout = findViewById<ConstraintLayout>(R.id.fractionViewContainer)
                frameLayout.visibility = View.GONE
            }
        }
    }
}
