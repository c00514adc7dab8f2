package no.meldenia.members;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Play services' fused location (LocationServices.FusedLocationApi, zzq in play-services-location
 * 17.0.0) as it answers on a phone, from the device's LocationManager (what ShadowLocationManager
 * has set): updates come from its GPS and network providers until the client disconnects, and the
 * last location is the newer of theirs.
 */
@Implements(className = "com.google.android.gms.internal.location.zzq")
public class ShadowFusedLocationApi {

    /**
     * GPS comes first. Because of this order, getLastLocation keeps the GPS location when times
     * are equal.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    @Implementation
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // A single adapter is registered for both providers and kept on the client's shadow, so
        // one handle can remove it from both.
        android.location.LocationListener updates = listener::onLocationChanged;
        for (String provider : PROVIDERS) {
            // The request's interval and smallest displacement are passed on, and updates arrive
            // on the client's looper.
            client.getContext().getSystemService(LocationManager.class).requestLocationUpdates(provider,
                    request.getInterval(), request.getSmallestDisplacement(), updates, client.getLooper());
        }
        ((ShadowGoogleApiClient) Shadow.extract(client)).locationListeners.add(updates);
        // Always answers with success at once.
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    public Location getLastLocation(GoogleApiClient client) {
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = client.getContext().getSystemService(LocationManager.class).getLastKnownLocation(provider);
            // The later time wins with strict ">". The result is null when neither provider has a
            // location.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
