/*
 * Callbacks for a store fetch, covering results found by postal code, results for
 * hideResultOnStoresFetched, general results, and failure, whose exception may be null.
 */
package no.meldenia.members.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import no.meldenia.members.domain.Store;

public interface StoreFetcherTaskCallback {
  void onStoresFetchedByPostalCode(@NonNull List<Store> storeList);

  void hideResultOnStoresFetched(@NonNull List<Store> resultList);

  void onStoresFetched(@NonNull List<Store> storeList);

  void onFetchStoresFailed(@Nullable Exception exception);
}
