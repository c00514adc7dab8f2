/*
 * Decides, per store chain, how a zero fraction on a price tag is shown. It reports the choice to
 * a listener as either a font size resource id or a request to hide the fraction.
 */
package no.meldenia.members.my_offers.offer.config

import java.io.Serializable

import no.meldenia.members.R
import no.meldenia.members.domain.offer.StoreChainType

/*
 * Takes care of layouting the fraction part of a price tag
 */
class OfferFractionLayoutHelper(
        private val storeChainType: StoreChainType) : Serializable {

    fun determineLayoutAsPriceType(fraction: String,
                                   listener: OfferFractionLayoutHelperListener) {
        if (fraction.toDouble() == 0.0) {
            determineFontSizeOnZero(listener)
        }
    }

    private fun determineFontSizeOnZero(listener: OfferFractionLayoutHelperListener) {
        // OBS, MEGA and PRIX share the obs size, while MARKED and MATKROKEN share the marked size.
        // EXTRA hides the fraction, and any other chain gets no callback.
        when (storeChainType) {
            StoreChainType.COOP_OBS -> displayPriceQuotation(listener, R.dimen.offer_fraction_text_size_obs)
            StoreChainType.COOP_MEGA -> displayPriceQuotation(listener, R.dimen.offer_fraction_text_size_obs)
            StoreChainType.COOP_MARKED,
            StoreChainType.MATKROKEN -> displayPriceQuotation(listener, R.dimen.offer_fraction_text_size_marked)
            StoreChainType.COOP_EXTRA -> hideMantissa(listener)
            StoreChainType.COOP_PRIX -> displayPriceQuotation(listener, R.dimen.offer_fraction_text_size_obs)
            else -> {}
        }
    }

    private fun displayPriceQuotation(listener: OfferFractionLayoutHelperListener, textSizeId: Int) {
        listener.onSetFractionFontSize(textSizeId)
    }

    private fun hideMantissa(listener: OfferFractionLayoutHelperListener) {
        listener.onHideFraction()
    }
}
