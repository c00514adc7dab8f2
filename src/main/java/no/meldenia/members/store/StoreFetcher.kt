package no.meldenia.members.store

import android.content.Context
import android.location.Location

import com.tortevio.aquarius_http.RequestExecutor
import com.tortevio.aquarius_http.exception.RequestExecutorException
import com.tortevio.aquarius_http.request.Request

import java.io.IOException

import no.meldenia.members.communication.RequestExecutorFactory
import no.meldenia.members.communication.RequestUtils
import no.meldenia.members.domain.Store
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.transport.TStoreListResponse
import no.meldenia.members.utils.StoreCacheHelper

/**
 * Responsible for fetching store data from Rest Api.
 */

class StoreFetcher(
    authPersistor: AuthPersistor,
    private val context: Context
) {
    private val requestExecutor: RequestExecutor<*>

    @Throws(RequestExecutorException::class, IOException::class)
    fun getAllStores(): List<Store> {
        val allStoresRequest = RequestUtils.createGetRequest(PATH_ALL_STORES)

        // Cached under the request path "store/all", which StoreCacheHelper turns into the key
        // "store_all" that StoreFacade reads.
        val tStoreResponse = executeRequestAndCacheResponse(allStoresRequest, null, PATH_ALL_STORES, null)
        return StoreMarshaller.toDomain(tStoreResponse.stores)
    }

    /**
     * Fetches a list of stores from Api.
     *
     * @param currentLocation Location to search for nearby stores
     * @param onlyStoresWithOffers Filter to those with offers only
     * @return List of store frames
     */
    @Throws(RequestExecutorException::class, IOException::class)
    fun getStoresNearby(
        currentLocation: Location,
        onlyStoresWithOffers: Boolean,
        chainId: String?
    ): List<Store> {
        val nearbyStoresRequest = RequestUtils.createGetRequest(PATH_STORES_NEARBY)

        // Build request
        addLocationParams(currentLocation, nearbyStoresRequest, onlyStoresWithOffers)
        addChainId(chainId, nearbyStoresRequest)

        // Fetch and parse response
        val tStoreResponse = executeRequestAndCacheResponse(nearbyStoresRequest, currentLocation,
            if (onlyStoresWithOffers) STORES_ONLY_OFFERS else STORES_WITHIN_PROXIMITY, chainId)
        return StoreMarshaller.toDomain(tStoreResponse.stores)
    }

    /**
     * Fetch matching stores by [search string]
     */
    @Throws(RequestExecutorException::class, IOException::class)
    fun getStoresByPostalCode(
        postalCodeToMatch: String,
        onlyStoresWithOffers: Boolean
    ): List<Store> {
        val request = RequestUtils.createGetRequest(PATH_STORES_POSTAL_CODE)
        request.addParam("address", postalCodeToMatch)
        request.addParam("postalCode", postalCodeToMatch)
        request.addParam("withOffersOnly", onlyStoresWithOffers.toString())

        // Fetch and parse response
        val tStoreresponse = executeRequest(request)
        return StoreMarshaller.toDomain(tStoreresponse.stores)
    }

    @Throws(RequestExecutorException::class)
    fun getStoreSelection(storeIdsString: String): List<Store> {
        val storesByIdsRequest = RequestUtils.createGetRequest(PATH_STORES_BY_IDS + storeIdsString)
        // Unlike the other fetches, this one never touches the cache.
        val storeResponse = requestExecutor.execute(
            storesByIdsRequest,
            TStoreListResponse::class.java
        ) as TStoreListResponse
        return StoreMarshaller.toDomain(storeResponse.stores)
    }

    @Throws(RequestExecutorException::class, IOException::class)
    private fun executeRequest(request: Request): TStoreListResponse {
        return requestExecutor.execute(request, TStoreListResponse::class.java) as TStoreListResponse
    }

    /**
     * Fetches a list of stores from Api.
     *
     * @param currentLocation Location to search for nearby stores
     * @param path            Path of the request
     * @return The store list response
     */
    @Throws(RequestExecutorException::class, IOException::class)
    private fun executeRequestAndCacheResponse(
        request: Request, currentLocation: Location?,
        path: String, chainID: String?
    ): TStoreListResponse {
        // Fetch and parse response
        val response = requestExecutor.execute(request, TStoreListResponse::class.java) as TStoreListResponse

        // Update cache if not empty
        if (response.stores.size > 0 && chainID == null) // Only cache when no chainID exists
                updateStoreCache(response, currentLocation, path)
        return response
    }

    private fun addLocationParams(
        currentLocation: Location?,
        request: Request,
        onlyStoresWithOffers: Boolean
    ) {
        // With a null location no coordinates or offers filter are sent at all.
        if (currentLocation != null) {
            request.addParam("lat", currentLocation.latitude.toString())
            request.addParam("lng", currentLocation.longitude.toString())
            request.addParam("withOffersOnly", onlyStoresWithOffers.toString())
        }
    }

    private fun addChainId(chainID: String?, request: Request) {
        // Empty and null chain ids both mean no chain filter.
        if (chainID != null && chainID.length > 0) {
            request.addParam("chainId", chainID)
        }
    }

    /**
     * Updates the store cache
     *
     * @param storesResponse   The response containing stores and cache timeout. Cannot be null!
     * @param currentLocation  The current location
     * @param storeCachePrefix The cache prefix based on the request path
     */
    @Throws(IOException::class)
    private fun updateStoreCache(
        storesResponse: TStoreListResponse,
        currentLocation: Location?,
        storeCachePrefix: String
    ) {
        val storeCacheHelper = StoreCacheHelper(context)
        // Preferences are written first, old entries for this prefix are then removed, and the
        // store payload is cached only when the server gives a positive time to live; with zero or
        // less nothing is cached beyond the preferences.
        storeCacheHelper.updateSharedPreferences(storesResponse, currentLocation, storeCachePrefix)
        storeCacheHelper.deleteOldCache(storeCachePrefix)
        if (storesResponse.realtimeDataTimeToLiveSeconds > 0) {
            storeCacheHelper.updateCache(storesResponse, storeCachePrefix)
        }
    }

    companion object {
        private var PATH_ALL_STORES = "store/all"
        private var PATH_STORES_NEARBY = "store/nearby"
        private var PATH_STORES_POSTAL_CODE = "store/by_address"
        /**
         * The ids are concatenated directly after "storeIds=", so this path must end with the
         * query parameter name.
         */
        private var PATH_STORES_BY_IDS = "store/by_ids?storeIds="
        /**
         * Public because StoreFacade reads the nearby cache with this same key.
         */
        const val STORES_WITHIN_PROXIMITY = "store_nearby_within_proximity"
        /**
         * Must stay equal to StoreFacade.STORES_ONLY_OFFERS, the key the nearby offers cache is
         * read with.
         */
        private const val STORES_ONLY_OFFERS = "key_stores_nearby_only_offers"
    }

    init {
        // Each StoreFetcher builds its own executor, tied to the auth state supplied.
        requestExecutor = RequestExecutorFactory.createExecutor(authPersistor, context)
    }
}
