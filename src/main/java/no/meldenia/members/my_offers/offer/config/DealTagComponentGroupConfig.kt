package no.meldenia.members.my_offers.offer.config

import java.io.Serializable

import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.domain.offer.PriceTagComponentGroupLayoutScheme

/*
 * Holds information needed to configure a price tag component layout.
 */
class DealTagComponentGroupConfig(val componentLayoutScheme: PriceTagComponentGroupLayoutScheme,
                                  val priceFormatter: OfferPriceFormatter) : Serializable
