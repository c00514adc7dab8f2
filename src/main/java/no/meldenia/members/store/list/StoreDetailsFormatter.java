package no.meldenia.members.store.list;

/**
 * What a store list screen offers its rows and messages: showing the list again, retrying the
 * location and clearing the store cache.
 */
public interface StoreDetailsFormatter {
    /**
     * None of these take arguments or return a result.
     */
    void showStoreList();

    void onLocationRetryRequested();

    /**
     * The cache is cleared through the screen, not by the row itself.
     */
    void clearStoreCache();
}
