/*
 * Runs the StoreFacade search for the query in doInBackground and keeps any failure in a field.
 * onPostExecute then passes either the failure or the found stores to the callback.
 */
package no.meldenia.members.store.list;

import android.content.Context;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.io.IOException;
import java.util.List;

import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreFacade;
import no.meldenia.members.store.StoreFetcherTaskCallback;

/**
 * Searches stores by postal code or address off the main thread and reports the result to the
 * callback on the main thread.
 */
public class StoreSearchTask extends AsyncTask<Void, Void, List<Store>> {
    private final StoreFacade storeFacade;
    private final StoreFetcherTaskCallback callback;
    private final String query;
    private final boolean onlyWithOffers;
    /**
     * Written on the background thread and read in onPostExecute on the main thread.
     */
    private volatile Exception exception;

    public StoreSearchTask(Context context, StoreFetcherTaskCallback callback, String query, boolean onlyWithOffers) {
        this.storeFacade = new StoreFacade(context);
        this.callback = callback;
        this.query = query;
        this.onlyWithOffers = onlyWithOffers;
    }

    @Override
    protected List<Store> doInBackground(Void... voids) {
        try {
            return storeFacade.getStoresWithSearchString(query, onlyWithOffers);
        } catch (RequestExecutorException | IOException | ClassNotFoundException e) {
            exception = e;
            // The null return carries no meaning by itself; the stored exception is what
            // onPostExecute checks.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Store> stores) {
        // The check is on the exception, not the list, so a null list from the facade without an
        // error still goes to onStoresFetchedByPostalCode.
        if (exception != null) {
            callback.onFetchStoresFailed(exception);
        } else {
            callback.onStoresFetchedByPostalCode(stores);
        }
    }
}
