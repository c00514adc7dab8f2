/*
 * Receives fraction layout decisions made by OfferFractionLayoutHelper.
 */
package no.meldenia.members.my_offers.offer.config

interface OfferFractionLayoutHelperListener {
    /**
     * fontSize carries a dimension resource id, not pixels.
     */
    fun onSetFractionFontSize(fontSize: Int)
    fun onHideFraction()
}
