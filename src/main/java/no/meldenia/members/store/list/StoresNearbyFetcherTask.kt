/*
 * Loads stores near a location on a background thread and reports the outcome to a
 * StoreFetcherTaskCallback on the UI thread. doInBackground picks the StoreFacade query by whether
 * chainId is given and saves any caught failure in the exception field. onPostExecute then reads
 * that field to choose the failure callback, or one of two success callbacks depending on
 * shouldShowResult. Cancellation is reported as a failure with no exception.
 */
package no.meldenia.members.store.list

import android.content.Context
import android.location.Location
import android.os.AsyncTask

import com.tortevio.aquarius_http.exception.RequestExecutorException
import java.io.IOException

import no.meldenia.members.domain.Store
import no.meldenia.members.store.StoreFacade
import no.meldenia.members.store.StoreFetcherTaskCallback

class StoresNearbyFetcherTask(context: Context,
                              private val callback: StoreFetcherTaskCallback,
                              private val currentLocation: Location,
                              private val onlyStoresWithOffers: Boolean,
                              private val shouldShowResult: Boolean,
                              private val chainId: String?) : AsyncTask<Void, Void, List<Store>>() {

    private val storeFacade: StoreFacade
    /**
     * Written on the worker thread and read in onPostExecute on the UI thread; a non-null value
     * takes priority over any result.
     */
    @Volatile
    private var exception: Exception? = null

    init {
        storeFacade = StoreFacade(context)
    }

    // This method is executed on a background thread
    override fun doInBackground(vararg params: Void): List<Store>? {
        try {
            // A non-null chainId restricts the query to that chain; onlyStoresWithOffers goes to
            // both queries.
            return if (chainId != null)
                storeFacade.getStoresWithOffersByChainID(currentLocation, onlyStoresWithOffers, chainId)
            else
                storeFacade.getStoresNearbyWithStoreOffers(currentLocation, onlyStoresWithOffers)
        } catch (e: ClassNotFoundException) {
            exception = e
            return null
        } catch (e: IOException) {
            exception = e
            return null
        } catch (e: RequestExecutorException) {
            exception = e
            return null
        }

    }

    // This method is executed on the UI thread after doInBackground has finished
    override fun onPostExecute(stores: List<Store>?) {
        super.onPostExecute(stores)
        if (exception != null) {
            callback.onFetchStoresFailed(exception)
        } else if (shouldShowResult) {
            // A null result without an exception becomes an empty list.
            callback.onStoresFetched(stores.orEmpty())
        } else {
            callback.hideResultOnStoresFetched(stores.orEmpty())
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        // Cancellation goes to the failure callback with no exception attached.
        callback.onFetchStoresFailed(null)
    }
}
