/*
 * Loads offers for the selected membership and chain, then turns the fetch callbacks into
 * presenter calls. startFetchingOffers reads the membership number and any stored chain, then
 * builds a MyOffersRequester that reports back through the MyOffersFetcherListener methods. A
 * result with a chain id replaces the chain with the one returned, attaches a price-tag config to
 * each offer and hands the list to the presenter. A result without one sends the user to chain
 * selection. The model holds the concrete MyOffersPresenter so it can reach callbacks that are not
 * in the contract.
 */
package no.meldenia.members.my_offers.offer

import android.content.Context

import no.meldenia.members.domain.offer.MyOffers
import no.meldenia.members.domain.offer.MyOffersSpecialCase
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.domain.offer.StoreChainType
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.my_offers.OfferResourceProvider
import no.meldenia.members.my_offers.offer.config.DealTagComponentGroupConfig
import no.meldenia.members.my_offers.offer.config.OfferConfig
import no.meldenia.members.my_offers.offer.config.OfferLayoutSchemeHelper
import no.meldenia.members.my_offers.offer.config.PriceTagComponentGroupType
import no.meldenia.members.my_offers.remote.MyOffersFetcherListener
import no.meldenia.members.my_offers.remote.MyOffersRequester
import no.meldenia.members.store.SelectedChainStore
import no.meldenia.members.utils.graphics.GraphicsLoadingUtil

class MyOffersModel(val context: Context, private val presenter: MyOffersPresenter) : MyOffersFetcherListener {

    private var selectedStoreType: StoreChainType? = null
    private var hasReceivedOffersResult: Boolean = false
    /**
     * Both lateinit fields are set only by startFetchingOffers; disposeDisposable and hasPrefChain
     * throw UninitializedPropertyAccessException if called before it.
     */
    private lateinit var membershipNumber: String
    private lateinit var offersRequester: MyOffersRequester
    private val selectedChainStore: SelectedChainStore by lazy { SelectedChainStore(context) }


    fun startFetchingOffers() {
        determineSelectedChain()
        executeOfferFetching()
    }

    private fun executeOfferFetching() {
        // getChainId is null when no chain is known for this membership, and the requester then
        // receives null.
        offersRequester = MyOffersRequester(context, this, getChainId(), membershipNumber)
        offersRequester.requestOffers()
    }

    private fun determineSelectedChain() {
        membershipNumber = MembershipPersistor(context).getSelectedMembershipNumber()
        val potentialSelectedChairType: StoreChainType? = selectedChainStore.getSelectedStoreChainForMembership(membershipNumber)

        // A null lookup leaves any earlier selection in place rather than clearing it.
        potentialSelectedChairType?.let {
            selectedStoreType = potentialSelectedChairType
        }
    }

    override fun onUserInControlGroup() {
        presenter.onUserInControlGroup()
    }

    override fun onMyOffersFetched(myOffers: MyOffers) {
        if (myOffers.chainId != null) {
            // Only a result with a chain id marks offers as fetched. The else branch leaves the
            // flag false, so shouldShowMenuItems then depends on a stored chain alone.
            hasReceivedOffersResult = true

            // Special cases only add a message; processing continues and the offers are still
            // shown.
            handleSpecialCases(myOffers.specialCase)

            selectedStoreType = OfferResourceProvider.getTypeForChainId(myOffers.chainId)

            attacheConfigToMyOffers(myOffers)

            determineVisibilityOfMessageView(myOffers.offers.size, myOffers.emptyOffersText)

            presenter.onMyOffersFetched(myOffers.offers)
        } else {
            presenter.onStartChainSelectionActivity(true, false)
        }
    }

    private fun handleSpecialCases(specialCase: MyOffersSpecialCase?) {
        specialCase?.let {
            when (specialCase) {
                MyOffersSpecialCase.NOT_CONSENTED -> presenter.showConsentMissing()
                MyOffersSpecialCase.NOT_ANALYZED -> presenter.showNotAnalyzed()
                else -> {}
            }
        }
    }

    private fun determineVisibilityOfMessageView(listSize: Int, emptyOffersText: String?) {
        if (listSize == 0) {
            presenter.onDisplayOffersMessage(emptyOffersText)
        }
    }

    private fun attacheConfigToMyOffers(myOffers: MyOffers) {

        for (offer in myOffers.offers) {

            // With no chain type the offers get no store type or config, yet their images are
            // still preloaded below.
            selectedStoreType?.let { chainType: StoreChainType ->
                offer.storeChainType = chainType
                offer.config = OfferConfig(createPriceTagComponentGroupConfig(chainType, offer.memberOnly))
            }

        }
        GraphicsLoadingUtil.preloadMyOfferImages(context, myOffers.offers)
    }

    private fun createPriceTagComponentGroupConfig(offerStoreType: StoreChainType, memberOnly: Boolean): DealTagComponentGroupConfig {
        return DealTagComponentGroupConfig(OfferLayoutSchemeHelper.getLayoutForPriceTagComponentGroup(offerStoreType, PriceTagComponentGroupType.PriceTagComponentGroupConfigTypeXForY), OfferPriceFormatter(offerStoreType, memberOnly))
    }

    /**
     * An error also counts as a result, so menu items become visible after a failed fetch.
     */
    override fun onFetchingError(exception: Exception) {
        hasReceivedOffersResult = true
        presenter.onError(exception)
    }

    override fun onUnknownChain() {
        presenter.onUnknownChain()
    }

    private fun getChainId(): String? {
        return selectedStoreType?.let { OfferResourceProvider.getChainIdForType(it) }
    }

    fun getSelectedChainType() = selectedStoreType

    fun disposeDisposable() {
        offersRequester.disposeDisposable()
    }

    fun hasFetchedOffers(): Boolean {
        return hasReceivedOffersResult
    }

    fun hasPrefChain(): Boolean {
        val storedChainType = selectedChainStore.getSelectedStoreChainForMembership(membershipNumber)
        return (storedChainType != null)
    }
}
