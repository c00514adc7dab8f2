/*
 * Each function walks its list and asks Picasso to fetch, without a target, every image that has a
 * path, so the list can later show them from the cache.
 */
package no.meldenia.members.utils.graphics

import android.content.Context
import com.squareup.picasso.Picasso
import no.meldenia.members.domain.Coupon
import no.meldenia.members.domain.offer.MyOffer

/**
 * Warms Picasso's cache with the images a list is about to show.
 */
object GraphicsLoadingUtil {

    @JvmStatic
    fun preloadMyOfferImages(context: Context, offers: List<MyOffer>) {
        for (offer in offers) {
            if (offer.dealGraphic.hasPath()) {
                Picasso.with(context).load(offer.dealGraphic.url).fetch()
            }
        }
    }

    @JvmStatic
    fun preloadCouponImages(context: Context, coupons: List<Coupon>) {
        for (coupon in coupons) {
            val graphic = coupon.graphic
            // A coupon may have no graphic at all; such coupons and graphics without a path are
            // skipped.
            if (graphic != null && graphic.hasPath()) {
                Picasso.with(context).load(graphic.url).fetch()
            }
        }
    }
}
