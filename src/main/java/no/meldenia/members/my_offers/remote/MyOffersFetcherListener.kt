/*
 * Callbacks for a fetch's outcome: offers, control group, unknown chain or error.
 */
package no.meldenia.members.my_offers.remote

import no.meldenia.members.domain.offer.MyOffers

interface MyOffersFetcherListener {
  fun onMyOffersFetched(myOffers: MyOffers)
  fun onUserInControlGroup()
  fun onUnknownChain()
  fun onFetchingError(exception: Exception)
}
