/*
 * Enumerates the three special cases a MyOffers result may carry.
 */
package no.meldenia.members.domain.offer

enum class MyOffersSpecialCase {
    NOT_CONSENTED, NOT_ANALYZED, CONTROL_GROUP
}
