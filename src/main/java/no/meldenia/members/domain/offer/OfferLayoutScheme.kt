package no.meldenia.members.domain.offer

/**
 * Offer properties
 */
class OfferLayoutScheme(
    val offerBackgroundColor: Int
)
