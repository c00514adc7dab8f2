/*
 * Gives screens one entry point for store data, choosing between cached lists and network fetches
 * through StoreFetcher and reading or writing local store state. The fetch methods build a new
 * StoreFetcher on each call, and that fetcher writes the cache that later calls here read.
 * Preferred stores are kept per selected membership. Postal-code search results and the active
 * position are saved so the search state can be restored.
 */
package no.meldenia.members.store

import android.content.Context
import android.location.Location

import com.tortevio.aquarius_http.exception.RequestExecutorException

import java.io.IOException

import no.meldenia.members.domain.Store
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.utils.StoreCacheHelper
import no.meldenia.members.utils.StoreHistoryHelper

class StoreFacade(private val context: Context) {
    private val authPersistor: AuthPersistor = AuthPersistor(context)
    private val preferredStoreStore: PreferredStoreStore = PreferredStoreStore(context)
    private val storeCacheStore: StoreCacheHelper = StoreCacheHelper(context)
    private val storeHistoryHelper: StoreHistoryHelper = StoreHistoryHelper(context)
    private val storeLocationSearchStore: StoreLocationSearchStore = StoreLocationSearchStore(context)

    @Throws(RequestExecutorException::class, IOException::class, ClassNotFoundException::class)
    fun getAllStores(): List<Store> {
        // Serves the cached list when the helper accepts the STORES_ALL entry. Otherwise
        // StoreFetcher.getAllStores fetches the stores and, when the reply is non-empty, refreshes
        // the cache.
        if (storeCacheStore.shouldLoadAllFromCache(STORES_ALL)) {
            return storeCacheStore.getStores(STORES_ALL)
        } else {
            val fetcher = StoreFetcher(authPersistor, context)
            return fetcher.getAllStores()
        }
    }

    /**
     * Reads the selected membership number again on each access, so switching membership returns
     * that membership's own last chosen store.
     */
    val preferredStoreForMembership: Store
        get() {
            val selectedMembershipNumber = MembershipPersistor(context)
                    .selectedMembershipNumber
            return preferredStoreStore.getLastChosenStoreForMembership(selectedMembershipNumber)
        }

    fun setPreferredStoreForMembership(preferredStore: Store) {
        val selectedMembershipNumber = MembershipPersistor(context)
                .selectedMembershipNumber
        preferredStoreStore.setLastChosenStoreForMembership(preferredStore, selectedMembershipNumber)
    }

    val storesFromPostalCodeSearch: List<Store>
        get() = storeLocationSearchStore.postalCodeStores

    val lastActiveStorePosition: Int
        get() = storeLocationSearchStore.activeStorePosition

    @Throws(RequestExecutorException::class, IOException::class, ClassNotFoundException::class)
    fun getStoresNearbyWithStoreOffers(currentLocation: Location, onlyStoresWithOffers: Boolean): List<Store> {
        // Each filter has its own cache key, matching a key StoreFetcher writes under:
        // STORES_WITHIN_PROXIMITY without the offers filter and STORES_ONLY_OFFERS with it. For
        // example, onlyStoresWithOffers=true, with the helper accepting the current location for
        // STORES_ONLY_OFFERS, returns that cached list and skips the network.
        if (!onlyStoresWithOffers && storeCacheStore.shouldLoadNearbyFromCache(currentLocation, StoreFetcher.STORES_WITHIN_PROXIMITY)) {
            return storeCacheStore.getStores(StoreFetcher.STORES_WITHIN_PROXIMITY)
        } else if (onlyStoresWithOffers && storeCacheStore.shouldLoadNearbyFromCache(currentLocation, STORES_ONLY_OFFERS)) {
            return storeCacheStore.getStores(STORES_ONLY_OFFERS)
        } else {
            val fetcher = StoreFetcher(authPersistor, context)
            // chainId is passed as null here, so a non-empty reply is written back to the cache.
            return fetcher.getStoresNearby(currentLocation, onlyStoresWithOffers, null)
        }
    }

    @Throws(RequestExecutorException::class, IOException::class, ClassNotFoundException::class)
    fun getStoresWithOffersByChainID(currentLocation: Location, onlyStoresWithOffers: Boolean, chainId: String): List<Store> {
        // Always goes to the network, and because a chain id is passed, StoreFetcher does not
        // cache the reply.
        val fetcher = StoreFetcher(authPersistor, context)
        return fetcher.getStoresNearby(currentLocation, onlyStoresWithOffers, chainId)
    }

    @Throws(RequestExecutorException::class, IOException::class, ClassNotFoundException::class)
    fun getStoresWithSearchString(searchString: String, hasStoreOffers: Boolean): List<Store> {
        // Postal-code and address searches are never cached, and the same string is sent as both
        // the address and the postal code.
        val fetcher = StoreFetcher(authPersistor, context)
        return fetcher.getStoresByPostalCode(searchString, hasStoreOffers)
    }

    @Throws(RequestExecutorException::class)
    fun getUpdatedSelectedStoreHistory(ids: String): List<Store> {
        // ids is appended as it is after storeIds= in the request path.
        return StoreFetcher(authPersistor, context).getStoreSelection(ids)
    }

    fun getSelectedStoreHistory(hasStoreOffers: Boolean): List<Store> {
        return storeHistoryHelper.getSelectedStoreHistory(hasStoreOffers)
    }

    fun updateSelectedStoreHistory(store: Store) {
        storeHistoryHelper.updateSelectedStoreHistory(store)
    }

    fun updateEntireSelectedStoreHistory(stores: List<Store>) {
        storeHistoryHelper.updateAllInHistory(stores)
    }

    fun savedStoresFromPostalCodeSearch(stores: List<Store>) {
        storeLocationSearchStore.savePostalCodeStores(stores)
    }

    fun saveActiveStorePositionForPostalCodeSearch(position: Int) {
        storeLocationSearchStore.saveActiveStorePosition(position)
    }

    fun clearPostalSearchStores() {
        storeLocationSearchStore.clear()
    }

    companion object {
        private const val STORES_ALL = "store_all"
        private const val STORES_ONLY_OFFERS = "key_stores_nearby_only_offers"
    }
}
