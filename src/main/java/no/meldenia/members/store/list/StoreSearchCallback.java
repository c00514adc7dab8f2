package no.meldenia.members.store.list;

/**
 * Events of the postal-code search box (StoreLocationSearchView), handled by the store lists.
 */
public interface StoreSearchCallback {
    void onSearchFocused();

    void onSearchTextCleared();

    void onSearchTextChanged();

    /**
     * Only submit carries the query text; the other events are plain notifications.
     */
    void onSearchSubmitted(String query);

    void onSearchReset();

    void onSearchCleared();
}
