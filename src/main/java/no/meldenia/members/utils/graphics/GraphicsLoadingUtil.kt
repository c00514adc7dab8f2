package no.meldenia.members.utils.graphics

import android.content.Context
import com.squareup.picasso.Picasso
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
}
