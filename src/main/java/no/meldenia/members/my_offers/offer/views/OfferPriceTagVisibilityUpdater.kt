/*
 * Marker interface with no members; OfferTransitionPackage holds one.
 */
package no.meldenia.members.my_offers.offer.views

interface OfferPriceTagVisibilityUpdater
