/*
 * Addon kinds, which MyOfferDealTag sends down separate branches for NONE and X_FOR.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

enum class OfferAddonType : Serializable {
    X_FOR,
    NONE
}
