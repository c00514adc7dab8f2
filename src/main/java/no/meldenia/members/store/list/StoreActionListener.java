package no.meldenia.members.store.list;

import no.meldenia.members.domain.Store;

/**
 * The actions of an expanded store row (FindStoreChildView).
 */
public interface StoreActionListener {
    /**
     * Each action takes the store it applies to.
     */
    void openStoreOffers(Store store);

    void navigateToStore(Store store);

    void callStore(Store store);
}
