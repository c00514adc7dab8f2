/*
 * Store chains that OfferPriceFormatter uses to choose how a zero fraction is shown.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

enum class StoreChainType : Serializable {
    COOP_OBS,
    COOP_EXTRA,
    COOP_PRIX,
    COOP_MARKED,
    COOP_MEGA,
    MATKROKEN,
    OBS_BYGG,
    COOP_BYGGMIX,
    EXTRA_BYGG,
    COOP_ELEKTRO
}
