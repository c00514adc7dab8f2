/*
 * Static, stateless helpers for store locations: building a maps intent for a store, checking
 * whether any device location provider is on, and formatting distances for display.
 */
package no.meldenia.members.utils.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import java.text.DecimalFormat;

import no.meldenia.members.domain.Store;
import no.meldenia.members.store.maps.StoreResourceProvider;
import no.meldenia.members.utils.EscapeCharHandler;

public class LocationHelper {

    /**
     * Builds a geo: URI from the store's coordinates, with a query of its chain description
     * followed by its name, each passed through EscapeCharHandler. The intent is pinned to the
     * Google Maps package.
     */
    public static Intent createGoogleMapsLaunchIntent(Store store) {
        String storeType = StoreResourceProvider.getContentDescription(store.chainId);
        Uri uri = Uri.parse("geo:" + store.lat + "," + store.lng + "?q="
                + EscapeCharHandler.replaceSpecialCharacters(storeType)
                + " "
                + EscapeCharHandler.replaceSpecialCharacters(store.name));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");

        return intent;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either GPS or network location is switched on; both off gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Distances are in metres. 450.4 gives "450 m"; 2345 becomes 2.345 km and gives "2.3 km";
     * 12600 becomes 12.6 km and gives "13 km". A null argument fails when it is unboxed for the
     * first comparison.
     */
    public static String distanceAsString(Float distance) {
        if (distance < 1000) {
            return new DecimalFormat("#").format(distance) + " m";
        } else {
            distance = distance / (float) 1000;

            if (distance < 10) {
                return new DecimalFormat("#.#").format(distance) + " km";
            } else {
                return new DecimalFormat("#").format(distance) + " km";
            }
        }
    }

}
