/*
 * Base view that renders a deal tag's price and its optional addon text inside a ConstraintLayout.
 * A subclass must hand over its child views through initPriceViews and initAddonViews, set a
 * PaddingCallback and call bind before bindDealTag. Each of these fills lateinit fields, so
 * calling them out of order throws UninitializedPropertyAccessException. bindDealTag then fills
 * the addon, fills the price according to its type, and passes the tag to the padding callback.
 * The class also listens for fraction layout events, so the mantissa layout helper can resize or
 * hide the fraction view while the amount is being bound.
 */
package no.meldenia.members.my_offers.offer.views.price_tag

import android.content.Context
import android.content.res.Resources
import android.support.annotation.DimenRes
import android.support.constraint.ConstraintLayout
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import no.meldenia.members.domain.offer.MyOfferDealTag
import no.meldenia.members.domain.offer.MyOfferDealTagMainTag
import no.meldenia.members.domain.offer.OfferAddon
import no.meldenia.members.domain.offer.OfferAddonType
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.domain.offer.OfferPriceType
import no.meldenia.members.domain.offer.PriceTagComponentGroupLayoutScheme
import no.meldenia.members.domain.offer.PriceTagComponentLayoutScheme
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.my_offers.offer.config.OfferFractionLayoutHelperListener
import com.tortevio.aquarius.utils.DisplayUtils

abstract class PriceTagView(context: Context) : ConstraintLayout(context),
        OfferFractionLayoutHelperListener {

    open var recycle: Boolean = false
    open lateinit var myOfferDealTagMainTag: MyOfferDealTagMainTag
    open lateinit var myOfferDealTag: MyOfferDealTag
    open lateinit var priceTagComponentLayoutScheme: PriceTagComponentLayoutScheme
    open lateinit var offerPriceFormatter: OfferPriceFormatter

    private lateinit var priceViewContainer: View
    private lateinit var addonViewContainer: View
    private lateinit var integerView: TextView
    private lateinit var fractionView: TextView
    private lateinit var leftAddonTextView: TextView
    private lateinit var rightAddonTextView: TextView
    private lateinit var paddingCallback: PaddingCallback
    private lateinit var bottleRecycleView: TextView
    private var isDetailsView = false

    lateinit var priceTagComponentGroupLayoutScheme: PriceTagComponentGroupLayoutScheme

    /**
     * Only stores state and touches no view; bindDealTag does the drawing. Throws
     * NullPointerException when the config has no price tag component layout scheme, and replaces
     * the group layout scheme with a fresh one on each call.
     */
    open fun bind(isDetailsView: Boolean, myOfferDealTag: MyOfferDealTag,
                  priceComponentGroupConfig: DealTagComponentGroupConfig,
                  recycle: Boolean) {
        this.isDetailsView = isDetailsView
        this.myOfferDealTag = myOfferDealTag
        this.myOfferDealTagMainTag = this.myOfferDealTag.dealTagMainTagMy
        this.offerPriceFormatter = priceComponentGroupConfig.priceFormatter
        this.priceTagComponentLayoutScheme =
                priceComponentGroupConfig.componentLayoutScheme.priceTagComponentLayoutScheme!!
        this.recycle = recycle
        this.priceTagComponentGroupLayoutScheme = PriceTagComponentGroupLayoutScheme()
    }

    fun initAddonViews(addonViewContainer: View, leftAddonTextView: TextView,
                       rightAddonTextView: TextView) {
        this.addonViewContainer = addonViewContainer
        this.leftAddonTextView = leftAddonTextView
        this.rightAddonTextView = rightAddonTextView
    }

    fun initPriceViews(priceViewContainer: View, integerPriceView: TextView,
                       fractionPriceView: TextView, bottleRecycleView: TextView) {
        this.priceViewContainer = priceViewContainer
        this.integerView = integerPriceView
        this.fractionView = fractionPriceView
        this.bottleRecycleView = bottleRecycleView
    }

    /**
     * The addon goes first because the default no-addon handling changes the price container's
     * margin before the price is bound; the padding callback runs last so it sees the finished
     * views.
     */
    fun bindDealTag() {

        bindAddonViews(myOfferDealTag.addon)
        bindPriceViews()
        paddingCallback.adjustViewForMechanic(isDetailsView, myOfferDealTag, offerPriceFormatter)
    }

    private fun bindAddonViews(offerAddon: OfferAddon) {
        // The addon value goes in the left view and the word from determineLeftText in the right;
        // bringToFront draws the addon above the price views where they overlap.
        if (offerAddon.type != OfferAddonType.NONE) {
            leftAddonTextView.text = offerAddon.value
            rightAddonTextView.text = determineLeftText(offerAddon.type)
            addonViewContainer.visibility = View.VISIBLE
            addonViewContainer.bringToFront()
        } else {
            handleNonVisibleAddonView()
        }
    }

    abstract fun handleNonVisibleAddonView()

    /**
     * Sets the price container's left margin to 0 dp so it takes the space the hidden addon
     * leaves, then requests a layout so the change applies. The cast throws ClassCastException if
     * the container's layout params are not MarginLayoutParams.
     */
    open fun defaultNonVisibleAddonViewHandling() {
        addonViewContainer.visibility = View.GONE
        val priceContainerLayout = priceViewContainer.layoutParams as ViewGroup.MarginLayoutParams
        priceContainerLayout.leftMargin = DisplayUtils.dpToPixels(resources, 0)
        priceViewContainer.requestLayout()
    }

    /**
     * The when has no else branch, so adding an OfferAddonType value fails to compile until it is
     * handled here.
     */
    private fun determineLeftText(type: OfferAddonType): String {
        return when (type) {
            OfferAddonType.X_FOR -> "for"
            OfferAddonType.NONE -> ""
        }
    }

    fun setPaddingCallbackListener(callback: PaddingCallback) {
        this.paddingCallback = callback
    }

    private fun bindPriceViews() {
        when (myOfferDealTagMainTag.type) {
            OfferPriceType.AMOUNT -> bindAsAmountType()
            OfferPriceType.PERCENTAGE -> bindAsPercentageType()
            OfferPriceType.QUANTITY -> bindsAsQuantityType()
        }
        // The recycle view's visibility follows the flag from the last bind, whatever the price
        // type.
        bottleRecycleView!!.visibility = if (recycle) View.VISIBLE else View.GONE
        priceViewContainer.visibility = View.VISIBLE
    }

    /**
     * Example: integer "10" whose fraction formats to ",-" shows "10,-" with the fraction view
     * hidden; any other result is shown in the fraction view. The helper then receives the raw
     * fraction and may call back onSetFractionFontSize or onHideFraction. An empty formatted
     * result hides the fraction view after the helper runs. A null or blank fraction shows only
     * the integer.
     */
    private fun bindAsAmountType() {
        integerView.text = myOfferDealTagMainTag.floatingPointValue.integer
        if (myOfferDealTagMainTag.floatingPointValue.fraction?.isNotBlank() == true) {
            val formattedCents = offerPriceFormatter.formatFraction(myOfferDealTagMainTag.floatingPointValue.fraction!!)
            if (formattedCents == ",-") {
                // Whole amount: the ",-" suffix goes directly after the integer part
                integerView.text = integerView.text.toString() + formattedCents
                fractionView.visibility = View.GONE
            } else {
                fractionView.visibility = View.VISIBLE
                fractionView.text = formattedCents
            }
            priceTagComponentLayoutScheme.mantissaLayoutHelper.determineLayoutAsPriceType(myOfferDealTagMainTag.floatingPointValue.fraction!!, this)
            if (formattedCents.isEmpty()) {
                fractionView.visibility = View.GONE
            }
        } else {
            fractionView.visibility = View.GONE
        }
    }

    /**
     * Quantities show the integer part only.
     */
    private fun bindsAsQuantityType() {
        integerView.text = myOfferDealTagMainTag.floatingPointValue.integer
        fractionView.visibility = View.GONE
    }

    /**
     * The fraction view holds the percent sign; this method leaves its visibility as it is.
     */
    private fun bindAsPercentageType() {
        integerView.text = offerPriceFormatter
                .formatPriceAsPercentageType(myOfferDealTagMainTag.floatingPointValue.integer)
        fractionView.text = "%"
    }

    /**
     * getDimension already returns pixels, so the size is set in px to avoid scaling it a second
     * time.
     */
    override fun onSetFractionFontSize(@DimenRes fontSize: Int) {
        fractionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(fontSize))
    }

    override fun onHideFraction() {
        fractionView.visibility = View.GONE
    }

    open val congifFontScale: Float
        get() = resources.configuration.fontScale

    /**
     * Any scale above the default 1.0, for example 1.15, counts as scaled up.
     */
    open fun isFontScaledUp(): Boolean {
        return congifFontScale > 1
    }

    /**
     * Scales the current size in place and truncates: 40 by 20 with scale 1.3 becomes 52 by 26. No
     * layout is requested, so the caller must trigger one.
     */
    open fun setContainerLayoutParams(view: View, scale: Float) {
        val height = view.layoutParams.height.toFloat()
        val width = view.layoutParams.width.toFloat()
        val newHeight = height * scale
        val newWidth = width * scale
        view.layoutParams.height = newHeight.toInt()
        view.layoutParams.width = newWidth.toInt()
    }

    /**
     * The comparison is strict, so a scale equal to the maximum is allowed.
     */
    open fun isFontScaleTooBig(maxAllowedScale: Float): Boolean {
        return congifFontScale > maxAllowedScale
    }

    companion object {

        /**
         * Converts each dp value to pixels before applying it.
         */
        fun setPadding(view: View, res: Resources, left: Int, top: Int, right: Int, bottom: Int) {
            view.setPadding(DisplayUtils.dpToPixels(res, left),
                    DisplayUtils.dpToPixels(res, top),
                    DisplayUtils.dpToPixels(res, right),
                    DisplayUtils.dpToPixels(res, bottom))
        }

        /**
         * The extension compiles to the same JVM signature as the function above, so it needs a
         * separate JVM name; its body calls that function with the receiver as the view.
         */
        @JvmName("setPaddingInDp")
        fun View.setPadding(res: Resources, left: Int, top: Int, right: Int, bottom: Int) = setPadding(this, res, left, top, right, bottom)
    }
}
