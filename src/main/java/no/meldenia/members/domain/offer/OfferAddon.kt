/*
 * Holds an addon's type together with its optional text value.
 */
package no.meldenia.members.domain.offer

import java.io.Serializable

class OfferAddon(
    val type: OfferAddonType,
    val value: String?
) : Serializable
