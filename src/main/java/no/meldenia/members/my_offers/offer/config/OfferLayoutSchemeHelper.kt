/*
 * Builds price tag group layout schemes per store chain, and provides view helpers that render a
 * price tag to a bitmap or pull a container up over its neighbour. Each scheme pairs a component
 * scheme, which holds an OfferFractionLayoutHelper for the chain, with a gap type. The bitmap and
 * margin helpers read the width, height and bounds of views, so they expect views that have
 * already been laid out.
 */
package no.meldenia.members.my_offers.offer.config

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.LinearLayout

import no.meldenia.members.domain.offer.PriceTagComponentGroupGapType
import no.meldenia.members.domain.offer.PriceTagComponentGroupLayoutScheme
import no.meldenia.members.domain.offer.PriceTagComponentLayoutScheme
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.my_offers.offer.views.price_tag.PriceTagView
import com.tortevio.aquarius.utils.DisplayUtils

/*
 * Takes care of configuring layout for an offer of type [PriceTagComponentGroupType]
 */
class OfferLayoutSchemeHelper {

    companion object {

        /**
         * Every group type goes to the same builder, so the result depends only on storeChainType.
         */
        fun getLayoutForPriceTagComponentGroup(storeChainType: StoreChainType,
                                               priceTagComponentGroupType: PriceTagComponentGroupType): PriceTagComponentGroupLayoutScheme {
            var layoutTypeScheme = when (priceTagComponentGroupType) {
                PriceTagComponentGroupType.PriceTagComponentGroupConfigTypePrice -> createLayoutSchemeForXForYGroup(storeChainType)
                PriceTagComponentGroupType.PriceTagComponentGroupConfigTypePercentage -> createLayoutSchemeForXForYGroup(storeChainType)
                PriceTagComponentGroupType.PriceTagComponentGroupConfigTypeXForY -> createLayoutSchemeForXForYGroup(storeChainType)
            }

            return layoutTypeScheme
        }

        /**
         * A new scheme is created on each call, and nothing is cached or shared between offers.
         */
        private fun createLayoutSchemeForXForYGroup(storeChainType: StoreChainType): PriceTagComponentGroupLayoutScheme {
            val priceTagComponentGroupLayoutScheme = PriceTagComponentGroupLayoutScheme()
            val priceTagComponentLayoutScheme = PriceTagComponentLayoutScheme(OfferFractionLayoutHelper(storeChainType))
            priceTagComponentGroupLayoutScheme.priceTagComponentLayoutScheme = priceTagComponentLayoutScheme
            priceTagComponentGroupLayoutScheme.gapType = determineGroupGapType(storeChainType)

            return priceTagComponentGroupLayoutScheme
        }

        /**
         * Every branch, including else, yields NONE, so all chains get the same gap type.
         */
        private fun determineGroupGapType(storeChainType: StoreChainType): PriceTagComponentGroupGapType {
            return when (storeChainType) {
                StoreChainType.COOP_OBS -> PriceTagComponentGroupGapType.NONE
                StoreChainType.COOP_MEGA -> PriceTagComponentGroupGapType.NONE
                StoreChainType.OBS_BYGG -> PriceTagComponentGroupGapType.NONE
                else -> PriceTagComponentGroupGapType.NONE
            }
        }

        /**
         * The lock is held on a caller-supplied object, so callers sharing that object never
         * render at the same time. The view needs a nonzero width and height, because
         * Bitmap.createBitmap rejects zero sizes.
         */
        fun convertToBitmap(priceTagView: PriceTagView, any: Any): Bitmap? {
            synchronized(any) {
                val tempBitmap = Bitmap
                        .createBitmap(priceTagView.width, priceTagView.height, Bitmap.Config.ARGB_8888)
                Canvas(tempBitmap).apply {
                    // Re-applying the current bounds makes the view lay out its children in place
                    // before it paints into the canvas.
                    priceTagView.layout(priceTagView.left, priceTagView.top, priceTagView.right, priceTagView.bottom)
                    priceTagView.draw(this)
                }
                return tempBitmap
            }
        }

        /**
         * The cast throws ClassCastException unless layoutParams are MarginLayoutParams. A top
         * margin of minus half the height pulls the container up over the view above it, so a 120
         * px container gets -60. If the container has not been measured, its height is 0 and so is
         * the margin.
         */
        fun adjustVerticalMargin(resources: Resources, container: LinearLayout) {
            (container.layoutParams as ViewGroup.MarginLayoutParams).also { marginParams ->
                marginParams.topMargin = 0 - container.height / 2
                marginParams.bottomMargin =
                        DisplayUtils.dpToPixels(resources, 8)
                // bringToFront makes it draw over the sibling it overlaps, and requestLayout
                // applies the changed margins.
                container.bringToFront()
                container.requestLayout()
            }

        }
    }

}
