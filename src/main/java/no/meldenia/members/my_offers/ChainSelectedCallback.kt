/*
 * Reports which store chain type was chosen, as from a tapped chain item.
 */
package no.meldenia.members.my_offers

import no.meldenia.members.domain.offer.StoreChainType

interface ChainSelectedCallback {
  fun onChainSelected(chainType: StoreChainType)
}
