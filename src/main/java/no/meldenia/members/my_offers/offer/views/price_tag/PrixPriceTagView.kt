/*
 * Turns this price tag view into the Prix variant. Construction inflates the Prix price-tag layout
 * and hands its addon and price child views to the base class. It then registers the view as its
 * own padding callback. On bind, the base class binds first and then `bindDealTag` runs.
 * `adjustViewForMechanic` picks the offer type from the deal tag and formatter, then sets the
 * background and paddings for that type.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.view.View
import kotlinx.android.synthetic.main.offer_special_price_tag_prix.view.*
import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig

class PrixPriceTagView(context: Context) : PriceTagView(context), PaddingCallback {

    init {
        // Runs at construction, so the layout and child view handles are ready before any `bind`
        // call.
        init(context)
    }

    private fun init(context: Context) {
        // Must come first: the synthetic properties used below resolve to children of this
        // inflated layout.
        inflate(
            context,
            R.layout.offer_special_price_tag_prix,
            this
        )

        this.initAddonViews(
            addonViewContainer = addonViewContainer,
            leftAddonTextView = leftAddonTextView,
            rightAddonTextView = rightAddonTextView
        )

        this.initPriceViews(
            priceViewContainer = priceViewContainer,
            integerPriceView = integerView,
            fractionPriceView = fractionView,
            bottleRecycleView = bottleRecycleView
        )

        this.setPaddingCallbackListener(this)
    }

    override fun bind(
        isDetailsView: Boolean,
        myOfferDealTag: MyOfferDealTag,
        priceComponentGroupConfig: DealTagComponentGroupConfig,
        recycle: Boolean
    ) {
        // The base bind runs before `bindDealTag`, so the deal tag is bound after the shared state
        // is set.
        super.bind(isDetailsView, myOfferDealTag, priceComponentGroupConfig, recycle)

        this.bindDealTag()
    }

    override fun adjustViewForMechanic(
        isDetailsView: Boolean,
        myOfferDealTag: MyOfferDealTag,
        offerPriceFormatter: OfferPriceFormatter
    ) {
        val offerType = myOfferDealTag.getOfferType(offerPriceFormatter)

        when (offerType) {

            OfferTypes.PRICE_BOMB_PERCENT,
            OfferTypes.PRICE_BOMB_MANTISSA,
            OfferTypes.PRICE_BOMB_AMOUNT -> {

                priceViewContainer.setBackgroundResource(R.drawable.price_tag_prix_bombs_background)

                // Percent and mantissa bombs get extra bottom padding on the bottle recycle view.
                // `PRICE_BOMB_AMOUNT` takes the empty branch, so it only gets the bombs
                // background.
                when(offerType==OfferTypes.PRICE_BOMB_PERCENT ||
                        offerType==OfferTypes.PRICE_BOMB_MANTISSA) {

                    // %, mantissa type
                    true -> {
                        bottleRecycleView.setPadding(resources, 0, 0, 0, 8)
                        // Only the percent bomb also shifts the fraction view down, with top
                        // padding of 6.
                        if(offerType==OfferTypes.PRICE_BOMB_PERCENT)
                            fractionView.setPadding(resources, 0, 6, 0, 0)
                    }
                    else -> {}
                }
            }

            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA -> {
                bottleRecycleView.setPadding(resources, 0, 0, 0, 10)

                // keep the space reserved when the view is hidden
                bottleRecycleView.visibility =
                    if (bottleRecycleView.visibility != View.VISIBLE) View.INVISIBLE
                    else bottleRecycleView.visibility

                priceViewContainer.setPadding(resources, 8, 4, 8, 0)
            }

            // These two types share the container padding of the mantissa variant above, without
            // the bottle recycle view changes. Any other offer type is left unchanged.
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_QUANTITY, OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT ->
                priceViewContainer.setPadding(resources, 8, 4, 8, 0)
            else -> {}
        }
    }

    /**
     * Uses the base class's default handling for an addon view that is not visible.
     */
    override fun handleNonVisibleAddonView() {
        this.defaultNonVisibleAddonViewHandling()
    }
}
