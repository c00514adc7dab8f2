/*
 * Measures the straight-line distance in meters from a device location to a store's coordinates.
 */
package no.meldenia.members.store;

import android.location.Location;

import no.meldenia.members.domain.Store;

public class StoreDistanceHelper {

  /**
   * Check this first: computeDistance unboxes lat and lng and dereferences both arguments, so it
   * throws on any null.
   */
  public static boolean canComputeStoreDistance(Store store, Location location) {
    return store != null &&
      location != null &&
      store.lat != null &&
      store.lng != null;
  }

  public static Float computeDistance(Store store, Location location) {
    Location storeLocation = new Location("");
    storeLocation.setLatitude(store.lat);
    storeLocation.setLongitude(store.lng);

    return location.distanceTo(storeLocation);
  }
}
