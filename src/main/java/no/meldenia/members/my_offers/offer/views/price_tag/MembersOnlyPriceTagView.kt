/*
 * Builds the members-only price tag from its own layout and fits it to the offer type. The
 * constructor inflates the layout, hands the addon and price text views to the PriceTagView base
 * through initAddonViews and initPriceViews, registers itself as the PaddingCallback, and sizes
 * the background view for enlarged system fonts. bind defers to the base and then calls
 * bindDealTag. adjustViewForMechanic changes text, visibility or padding for three offer types.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.utils.font.TiemposHeadlineRegularTextView
import no.meldenia.members.utils.font.TiemposHeadlineSemiBoldTextView

class MembersOnlyPriceTagView : PriceTagView, PaddingCallback {

    /**
     * Upper bound on font scale used when sizing the background view; a scale judged too big is
     * clamped to this value.
     */
    private val maxAllowedFontSize = 1.45f

    override fun handleNonVisibleAddonView() {
        super.defaultNonVisibleAddonViewHandling()
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * Runs once, from the constructor. Every findViewById below depends on inflate coming first,
     * since inflate attaches the layout's children to this view.
     */
    fun init(context: Context) {
        inflate(context, R.layout.offer_price_tag_members_only, this)
        val addonViewContainer: RelativeLayout = findViewById(R.id.addonViewContainer)
        val leftAddonTextView: TiemposHeadlineSemiBoldTextView = findViewById(R.id.leftAddonTextView)
        val rightAddonTextView: TiemposHeadlineSemiBoldTextView = findViewById(R.id.rightAddonTextView)

        initAddonViews(addonViewContainer, leftAddonTextView, rightAddonTextView)

        val priceViewContainer: RelativeLayout = findViewById(R.id.priceViewContainer)
        val integerView: TiemposHeadlineSemiBoldTextView = findViewById(R.id.integerView)
        val fractionView: TiemposHeadlineSemiBoldTextView = findViewById(R.id.fractionView)
        val bottleRecycleView: TiemposHeadlineRegularTextView = findViewById(R.id.bottleRecycleView)

        initPriceViews(priceViewContainer, integerView, fractionView, bottleRecycleView)

        setPaddingCallbackListener(this)

        determineFontScaling()
    }

    /**
     * Does nothing unless the font is scaled up. Then the background view gets layout params for
     * the 1.45 cap when isFontScaleTooBig reports true, or for congifFontScale otherwise. It is
     * only called from init, so a later change of scale is not applied here.
     */
    private fun determineFontScaling() {
        if (isFontScaledUp()) {
            if (isFontScaleTooBig(maxAllowedFontSize)) {
                val containerView = findViewById<View>(R.id.backgroundView)
                setContainerLayoutParams(containerView, maxAllowedFontSize)
            } else {
                val containerView = findViewById<View>(R.id.backgroundView)
                setContainerLayoutParams(containerView, congifFontScale)
            }
        }
    }

    /**
     * bindDealTag is called only after the base bind has received the tag, config and recycle
     * flag.
     */
    override fun bind(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, priceComponentGroupConfig: DealTagComponentGroupConfig, recycle: Boolean) {
        super.bind(isDetailsView, myOfferDealTag, priceComponentGroupConfig, recycle)
        super.bindDealTag()
    }

    /**
     * Reached through the PaddingCallback interface. Offer types other than the three below leave
     * the views unchanged.
     */
    override fun adjustViewForMechanic(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag, offerPriceFormatter: OfferPriceFormatter) {

        val type = myOfferDealTag.getOfferType(offerPriceFormatter)

        when (type) {
            OfferTypes.PRICE_BOMB_PERCENT -> {
                val integerView = findViewById<TiemposHeadlineSemiBoldTextView>(R.id.integerView)

                // Builds on the integer text already shown, so "30" becomes "30%". The fraction
                // view is then set to GONE so it takes no space.
                var text = integerView.text.toString() + "%"
                findViewById<TiemposHeadlineSemiBoldTextView>(R.id.integerView).text = text
                findViewById<TiemposHeadlineSemiBoldTextView>(R.id.fractionView).visibility = View.GONE
                val bottleRecycleView = findViewById<TiemposHeadlineRegularTextView>(R.id.bottleRecycleView)
                setPadding(bottleRecycleView, resources, 0, 0, 0, 10)
            }
            // The deposit view gets 4 here, while the percent and mantissa cases give it 10.
            OfferTypes.PRICE_BOMB_QUANTITY_FOR_AMOUNT_MANTISSA -> {
                val bottleRecycleView = findViewById<TiemposHeadlineRegularTextView>(R.id.bottleRecycleView)
                setPadding(bottleRecycleView, resources, 0, 0, 0, 4)
            }
            OfferTypes.PRICE_BOMB_MANTISSA -> {
                val bottleRecycleView = findViewById<TiemposHeadlineRegularTextView>(R.id.bottleRecycleView)
                setPadding(bottleRecycleView, resources, 0, 0, 0, 10)
            }
            else -> Unit
        }
    }
}
