/*
 * A price tag with add-on text and price digits. On creation it inflates its layout, registers its
 * add-on and price views with the `PriceTagView` base, registers itself as the padding callback,
 * and widens container margins if the device font is scaled up. `adjustViewForMechanic` then
 * changes visibility, text or padding based on the offer type derived from the deal tag and
 * formatter.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context

import kotlinx.android.synthetic.main.view_offer_price_tag_price_addon.view.*

import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.my_offers.offer.views.price_tag.OfferTypes.*

class ExtraPriceTagView(context: Context) : PriceTagView(context), PaddingCallback {

    init {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.view_offer_price_tag_price_addon, this)
        initAddonViews(addonViewContainer, leftAddonTextView, rightAddonTextView)
        initPriceViews(priceViewContainer, integerView, fractionView, bottleRecycleView)
        // This instance implements `PaddingCallback`, so it registers itself as the listener the
        // base reports to.
        setPaddingCallbackListener(this)
        determineFontScaling()
    }

    override fun bind(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag ,
                      priceComponentGroupConfig: DealTagComponentGroupConfig,
                      recycle: Boolean) {
        super.bind(isDetailsView, myOfferDealTag, priceComponentGroupConfig, recycle)
        bindDealTag()
    }

    override fun adjustViewForMechanic(isDetailsView: Boolean,
                                       myOfferDealTag: MyOfferDealTag, offerPriceFormatter: OfferPriceFormatter) {
        val offerType = myOfferDealTag.getOfferType(offerPriceFormatter)
        when (offerType) {
            // The default addon and price rows are replaced by an X-for-Y row. The addon value
            // fills the first slot and the integer part of the main tag's value fills the second,
            // which reads like "3 for 2".
            PRICE_BOMB_QUANTITY_FOR_QUANTITY -> {
                //Hide all default tag view elements
                addonViewContainer.visibility = GONE
                priceViewContainer.visibility = GONE

                //Show xForY view elements and populate
                priceViewContainerXforY.visibility = VISIBLE

                xForYView.text = myOfferDealTag.addon.value
                fractionViewXforY.text = "for"
                yForView.text = myOfferDealTag.dealTagMainTagMy.floatingPointValue.integer

            }

            PRICE_BOMB_PERCENT ->{
                // For percent offers, the fraction text is joined onto the integer text and the
                // fraction view is hidden, so both parts appear as one string.
                integerView.text = integerView.text.toString() + fractionView.text.toString()
                fractionView.visibility = GONE
            }

            PRICE_BOMB_MANTISSA -> {
                // Both mantissa types give the bottle recycle view the same bottom padding of 6,
                // through a `setPadding` overload that also takes `resources`.
                bottleRecycleView.setPadding(resources, 0, 0, 0, 6)
            }

            PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA -> {
                bottleRecycleView.setPadding(resources, 0, 0, 0, 6)
            }
            else -> {}
        }
    }

    override fun handleNonVisibleAddonView() {
        super.defaultNonVisibleAddonViewHandling()
    }

    /**
     * Depending on what the fontScale is set to in the device settings, adjust
     * the layout to accomodate the adjusted font sizes.
     *
     * */
    private fun determineFontScaling() {
        // Margins change only when the font is scaled up. At other scales the layout's own margins
        // stay as they are.
        if (isFontScaledUp()) {
            val fontScale = resources.configuration.fontScale
            /* Set margins */
            setContainerLayoutParams(priceViewContainerXforY, fontScale)
            setContainerLayoutParams(priceViewContainer, fontScale)
            setContainerLayoutParams(addonViewContainer, fontScale)
        }
    }
}
