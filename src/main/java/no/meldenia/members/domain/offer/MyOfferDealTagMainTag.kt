/*
 * Pairs a price type with the number it applies to, held as text parts.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

class MyOfferDealTagMainTag(
    val type: OfferPriceType,
    val floatingPointValue: FloatingPointValue
) : Serializable
