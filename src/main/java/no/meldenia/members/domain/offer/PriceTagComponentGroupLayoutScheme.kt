/*
 * Mutable group layout with an optional component scheme and a gap type that defaults to NONE.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

class PriceTagComponentGroupLayoutScheme : Serializable {
    var priceTagComponentLayoutScheme: PriceTagComponentLayoutScheme? = null
    var gapType: PriceTagComponentGroupGapType = PriceTagComponentGroupGapType.NONE
}
