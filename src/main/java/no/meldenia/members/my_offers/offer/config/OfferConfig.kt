package no.meldenia.members.my_offers.offer.config

import java.io.Serializable

/*
 * Holds configuration for the offer and its price tag components
 */
class OfferConfig(val priceTagComponentGroupConfig: DealTagComponentGroupConfig) : Serializable
