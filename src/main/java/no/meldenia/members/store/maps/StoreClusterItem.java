/*
 * Wraps one store as a map cluster item. At construction it copies the store's coordinates, chain
 * icon id and name, and keeps the store's index in the displayed store collection.
 */
package no.meldenia.members.store.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

import no.meldenia.members.domain.Store;

public class StoreClusterItem implements ClusterItem, Serializable {
    private double lat;
    // Position of this store in the displayed store collection
    private int storeCollectionIndex;
    private double lng;
    private int iconReference;
    private String title;
    private Store store;


    public StoreClusterItem(Store store, int storeCollectionIndex) {
        lat = store.lat;
        lng = store.lng;
        this.storeCollectionIndex = storeCollectionIndex;
        this.store = store;
        // The icon id is fixed when the item is built. A non-numeric chain id makes the provider's
        // parse throw NumberFormatException here.
        iconReference = StoreResourceProvider.getIconReference(store.chainId);
        title = store.name;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public int getStoreCollectionIndex() {
        return storeCollectionIndex;
    }

    public int getIconReference() {
        return iconReference;
    }


    @Override
    public String getTitle() {
        return title;
    }

    public Store getStore() {
        return this.store;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
