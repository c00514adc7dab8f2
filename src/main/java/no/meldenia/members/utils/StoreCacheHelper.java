/*
 * Caches store-list responses per list type. The response object is serialized to a file in the
 * app cache directory, and a private preferences file records when each type's cache expires and
 * where the user was when it was saved. Callers first ask shouldLoadAllFromCache or
 * shouldLoadNearbyFromCache, read with getStores when that is true, and after a fresh download
 * call updateCache and updateSharedPreferences. The freshness checks read only the preferences,
 * not the files, so the two must be kept in step.
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.List;

import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreMarshaller;
import no.meldenia.members.transport.TStoreListResponse;

/**
 * This class handles the caching/reading of store data. It updates sharedpreferences, which contain the logic behind if cache is valid,
 * and also the user location it was performed at.
 */
public class StoreCacheHelper {

    private SharedPreferences settings;
    private Context context;

    public StoreCacheHelper(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("store_cache", Context.MODE_PRIVATE);
    }

    /**
     * Freshness here depends only on the timestamp, so the list is reused wherever the user is.
     */
    public boolean shouldLoadAllFromCache(String storeListType) {
        return timestampStillActive(storeListType);
    }

    public boolean shouldLoadNearbyFromCache(Location userLocation, String storeListType) {
        // Nearby lists must also be within 1000 m of the location saved with the cache.
        return timestampStillActive(storeListType) && isWithinLocationThreshold(userLocation);
    }


    private boolean timestampStillActive(String storeListType) {
        // The stored value is an expiry time, not the save time. A missing key reads as 0, which
        // is already past, so a type never saved counts as expired.
        long timestampLong = settings.getLong(getTimestampKey(storeListType), 0);
        long now = Calendar.getInstance().getTimeInMillis();
        return now <= timestampLong;
    }

    private boolean isWithinLocationThreshold(Location userLocation) {
        String latString = settings.getString("user_lat", "");
        String lngString = settings.getString("user_lng", "");

        // Without a saved location or a current location, a cached nearby list cannot be matched,
        // so it is not used.
        if (latString.equals("") || lngString.equals("") || userLocation == null) {
            return false;
        } else {
            // Coordinates are written with String.valueOf, so parseDouble reads back the same
            // double values.
            double lat = Double.parseDouble(latString);
            double lng = Double.parseDouble(lngString);

            Location oldLocation = new Location("old_location");
            oldLocation.setLatitude(lat);
            oldLocation.setLongitude(lng);

            // Within 1000 meters of the location the cache was stored at
            if (oldLocation.distanceTo(userLocation) < 1000) {
                return true;
            } else {
                return false;
            }
        }
    }


    // ********************************************************************************
    // Update cache / settings
    // ********************************************************************************
    /**
     * Finds out when cache is due for updating, and store this information in sharedPrefs. Also stores user location, so that it can be compared on next load.
     */
    public void updateSharedPreferences(TStoreListResponse transportStoreListResp, Location userLocation, String storeListType) {
        // A TTL of zero or less leaves 0 as the expiry, so the entry is stale at once. With a TTL
        // of 300 s saved at time T ms, the expiry becomes T + 300000.
        long cacheExpirationDateLong = 0;
        if (transportStoreListResp.realtimeDataTimeToLiveSeconds > 0) {

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, transportStoreListResp.realtimeDataTimeToLiveSeconds);
            cacheExpirationDateLong = calendar.getTimeInMillis();
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getTimestampKey(storeListType), cacheExpirationDateLong);
        // A null location leaves any previously saved coordinates in place.
        if (userLocation != null) {
            editor.putString("user_lat", String.valueOf(userLocation.getLatitude()));
            editor.putString("user_lng", String.valueOf(userLocation.getLongitude()));
        }
        editor.apply();
    }

    /**
     * Expires one list type, or all of them (and the saved location) when it is null.
     */
    public void expire(String storeListType) {
        if (storeListType == null) {
            settings.edit().clear().apply();
        } else {
            settings.edit().remove(getTimestampKey(storeListType)).apply();
        }
    }

    @NonNull
    private String getTimestampKey(String storeListType) {
        // For example, type "a/b" gives the key "timestamp_a_b".
        return "timestamp_" + formatKey(storeListType);
    }

    // ********************************************************************************
    // Caching
    // ********************************************************************************
    public List<Store> getStores(String storeListType) throws IOException, ClassNotFoundException {
        // Throws FileNotFoundException if the file was never written or has been deleted, even
        // when the timestamp says the cache is fresh.
        return StoreMarshaller.toDomain(readFromCache(formatKey(storeListType)).stores);
    }

    public void updateCache(TStoreListResponse storeListResp, String storeListType) throws IOException {
        // FileOutputStream truncates an existing file, so each call replaces the previous response
        // for this type.
        File file = new File(context.getCacheDir(), formatKey(storeListType));
        FileOutputStream fos = new FileOutputStream(file);   //save as binary
        ObjectOutputStream os = new ObjectOutputStream(fos);
        os.writeObject(storeListResp);
    }

    public void deleteOldCache(String storeListType) {
        new File(context.getCacheDir(), formatKey(storeListType)).delete();
    }


    private TStoreListResponse readFromCache(String fileName) throws IOException, ClassNotFoundException {
        File file = new File(context.getCacheDir(), fileName);
        FileInputStream fileInputStream = new FileInputStream(file);
        ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);   //read binary
        return (TStoreListResponse) inputStream.readObject();
    }

    private String formatKey(String storeListType) {
        // A slash would be read as a directory separator in the cache file name, so each one
        // becomes an underscore; a null type throws NullPointerException.
        return storeListType.replace("/","_");
    }


}
