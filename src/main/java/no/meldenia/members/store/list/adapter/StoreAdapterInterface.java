/*
 * Host callbacks for the store adapter: it reads postal-code results, selected-store history,
 * message view state and location, and asks for message handling, scrolling and tracking.
 */
package no.meldenia.members.store.list.adapter;

import android.location.Location;

import java.util.List;

import no.meldenia.members.domain.Store;
import no.meldenia.members.store.list.view.StoresMessageView;

public interface StoreAdapterInterface {
    void trackStoreDetailsOpened(Store store);

    void hideStoresMessageView();

    void scrollToBottom();

    void determineErrorMessageViewVisibility(boolean shouldShowMessageView, String postalCode, StoresMessageView.ErrorType messageType, List<Store> allStores);

    StoresMessageView.ErrorType determineMessageType();

    boolean isMessageViewVisible();

    List<Store> getPostalCodeStores();

    List<Store> getSelectedStoreHistory();

    Location getCurrentLocation();
}
