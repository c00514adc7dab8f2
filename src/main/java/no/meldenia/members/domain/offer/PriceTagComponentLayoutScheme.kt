package no.meldenia.members.domain.offer

import java.io.Serializable

import no.meldenia.members.my_offers.offer.config.OfferFractionLayoutHelper

/**
 * PriceTag fractions properties
 */
class PriceTagComponentLayoutScheme(
    val mantissaLayoutHelper: OfferFractionLayoutHelper
) : Serializable
