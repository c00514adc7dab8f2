/*
 * Builds a price tag from the offer_price_tag_mega layout, whose addon and price parts are
 * NeueAachenTextViews inside two RelativeLayouts, and hands them to the base on construction.
 * After bind delegates to the base and calls bindDealTag, adjustViewForMechanic changes padding
 * per offer type by calling setPadding with this view's resources. Price-bomb types pad the price
 * container; percent offers also merge into one number, and mantissa offers pad the bottle label.
 * Quantity types pad both containers and the right addon. Any other type is left as the layout
 * defines it.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.utils.font.NeueAachenTextView

class MegaPriceTagView(context: Context) : PriceTagView(context), PaddingCallback {

    init {
        init(context)
    }

    private fun init(context: Context) {
        // Passing this as root attaches the inflated layout to this view, so the lookups below can
        // find its children.
        inflate(context, R.layout.offer_price_tag_mega, this)

        val addonViewContainer = findViewById<RelativeLayout>(R.id.addonViewContainer)
        val leftAddonTextView = findViewById<NeueAachenTextView>(R.id.leftAddonTextView)
        val rightAddonTextView = findViewById<NeueAachenTextView>(R.id.rightAddonTextView)
        initAddonViews(addonViewContainer, leftAddonTextView, rightAddonTextView)

        val priceViewContainer = findViewById<RelativeLayout>(R.id.priceViewContainer)
        val integerView = findViewById<NeueAachenTextView>(R.id.integerView)
        val fractionView = findViewById<NeueAachenTextView>(R.id.fractionView)
        val bottleRecycleView = findViewById<NeueAachenTextView>(R.id.bottleRecycleView)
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
        val offerType = myOfferDealTag.getOfferType(offerPriceFormatter)
        when (offerType) {

            // All three price-bomb types share the price-container padding set at the end of this
            // branch.
            OfferTypes.PRICE_BOMB_PERCENT, OfferTypes.PRICE_BOMB_MANTISSA, OfferTypes.PRICE_BOMB_AMOUNT -> {

                // Percent offers append the fraction text to the integer text, for example "3" and
                // "0" give "30", and then hide the fraction view.
                if (offerType === OfferTypes.PRICE_BOMB_PERCENT) {
                    val integerView = findViewById<NeueAachenTextView>(R.id.integerView)
                    integerView.text =
                        integerView.text.toString() + findViewById<NeueAachenTextView>(R.id.fractionView).text.toString()
                    val fractionView = findViewById<NeueAachenTextView>(R.id.fractionView)
                    fractionView.visibility = View.GONE
                }

                // Only PRICE_BOMB_MANTISSA pads the bottle-recycle view here; PRICE_BOMB_AMOUNT
                // passes the outer test but changes nothing inside it.
                if (offerType === OfferTypes.PRICE_BOMB_MANTISSA || offerType === OfferTypes.PRICE_BOMB_AMOUNT) {
                    if (offerType === OfferTypes.PRICE_BOMB_MANTISSA) {
                        val bottleRecycleView = findViewById<NeueAachenTextView>(R.id.bottleRecycleView)
                        setPadding(bottleRecycleView, resources, 0, 0, 2, 14)
                    }
                }

                val priceViewContainer = findViewById<RelativeLayout>(R.id.priceViewContainer)
                // Runs for every price-bomb type, after any type-specific change above.
                setPadding(priceViewContainer, resources, 2, 1, 2, 1)
            }

            // The three quantity-based types share padding for the price container, the addon
            // container and the right addon text.
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT, OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA, OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY -> {
                val priceViewContainer = findViewById<RelativeLayout>(R.id.priceViewContainer)
                setPadding(priceViewContainer, resources, 0, 1, 2, 1)

                val addonViewContainer = findViewById<RelativeLayout>(R.id.addonViewContainer)
                setPadding(addonViewContainer, resources, 2, 1, 2, 1)

                val rightAddonTextView = findViewById<NeueAachenTextView>(R.id.rightAddonTextView)
                setPadding(rightAddonTextView, resources, 2, 0, 0, 0)

                // Only the quantity-for-amount mantissa variant pads the bottle-recycle view, and
                // it uses 4 where the price-bomb mantissa case uses 2.
                if (offerType === OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA) {
                    val bottleRecycleView = findViewById<NeueAachenTextView>(R.id.bottleRecycleView)
                    setPadding(bottleRecycleView, resources, 0, 0, 4, 14)
                }
            }
            else -> {}
        }
    }

    /**
     * Uses the base's default handling with no change.
     */
    override fun handleNonVisibleAddonView() {
        defaultNonVisibleAddonViewHandling()
    }
}
