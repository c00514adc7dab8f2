/*
 * Loads the full store list off the main thread and reports the outcome to one callback.
 * doInBackground calls the facade and keeps any checked failure in a volatile field instead of
 * throwing. onPostExecute runs on the UI thread and reads that field to choose between the failure
 * and success callbacks. Cancellation reports a failure with a null exception, so the callback
 * must accept null there.
 */
package no.meldenia.members.store.maps;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.io.IOException;
import java.util.List;

import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreFacade;
import no.meldenia.members.store.StoreFetcherTaskCallback;

public class AllStoresFetcherTask extends AsyncTask<Void, Void, List<Store>>{
    private volatile Exception exception;
    private volatile StoreFacade storeFacade;
    private StoreFetcherTaskCallback callback;

    public AllStoresFetcherTask(Context context, @NonNull StoreFetcherTaskCallback callback){
        storeFacade = new StoreFacade(context);
        this.callback = callback;
    }

    @Override
    protected List<Store> doInBackground(Void... voids) {
        List<Store> storeList = null;

        try{
            storeList = storeFacade.getAllStores();
        } catch (ClassNotFoundException | IOException | RequestExecutorException e){
            exception = e;
        }

        return storeList;
    }

    @Override
    protected void onPostExecute(List<Store> stores) {
        super.onPostExecute(stores);
        if(exception != null){
            callback.onFetchStoresFailed(exception);
        }else{
            callback.onStoresFetched(stores);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onFetchStoresFailed(null);
    }
}
