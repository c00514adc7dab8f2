/*
 * Formats price parts for one store chain and member-only flag. A zero fraction is replaced by
 * that chain's empty-mantissa marker. A percentage integer gets a leading minus if it has none.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

class OfferPriceFormatter(val storeChainType: StoreChainType, val memberOnly: Boolean) : Serializable {

    fun formatFraction(mantissa: String): String {
        return when (mantissa.toDouble() == 0.0) {
            true -> determineEmptyMantissa(storeChainType)
            else -> mantissa
        }
    }

    fun formatPriceAsPercentageType(integer: String): String {
        // A "-" anywhere in the text leaves it unchanged, while "20" becomes "-20".
        return when (integer.contains("-")) {
            false -> "-$integer"
            true -> integer
        }
    }

    private fun determineEmptyMantissa(type: StoreChainType): String {
        // Member-only offers always get "", and otherwise each chain maps to ",-", "00" or "", so
        // COOP_OBS gives ",-".
        return when {
            memberOnly -> ""
            else -> {
                when (type) {
                    StoreChainType.COOP_OBS -> ",-"
                    StoreChainType.COOP_EXTRA -> ""
                    StoreChainType.COOP_PRIX -> ""
                    StoreChainType.COOP_MARKED -> "00"
                    StoreChainType.COOP_MEGA -> ""
                    StoreChainType.MATKROKEN -> "00"
                    StoreChainType.OBS_BYGG -> ",-"
                    StoreChainType.COOP_BYGGMIX -> ",-"

                    StoreChainType.EXTRA_BYGG -> ""
                    StoreChainType.COOP_ELEKTRO -> ""
                }
            }
        }
    }
}
