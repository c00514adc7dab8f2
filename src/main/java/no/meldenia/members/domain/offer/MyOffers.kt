/*
 * Bundles a list of offers with an optional special case, chain id and empty-list text.
 */
package no.meldenia.members.domain.offer

class MyOffers(val specialCase: MyOffersSpecialCase?, val chainId: String?, val emptyOffersText: String?, val offers: List<MyOffer>)
