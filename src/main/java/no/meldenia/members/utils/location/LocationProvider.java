/*
 * Wraps the Google Play services fused location client to deliver the user's position to a
 * LocationReceiver and to report failures. start posts a 15 second timeout and connects the
 * client. onConnected then requests continuous updates and offers the cached last fix if it is
 * fresh. Every accepted fix goes through onLocationUpdate, which stores it for getUserLatLng and
 * forwards it to the receiver. Connection errors, a timeout with no fix, disabled providers and,
 * in high-accuracy mode, settings that need user resolution are each reported to the receiver;
 * stop disconnects and clears both the saved fix and the pending timeout.
 */
package no.meldenia.members.utils.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

import no.meldenia.members.utils.CoopLogger;

public class LocationProvider implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult> {

    /**
     * May be null; every call to it is guarded, so the provider still works as a plain position
     * source through getUserLatLng.
     */
    private final LocationReceiver receiverAdmin;
    private final CoopLogger logger;

    private GoogleApiClient googleApiClient;
    private LocationManager locationManager;
    /**
     * Latest accepted fix; null until one arrives and again after stop, which is what the timeout
     * checks to decide whether to report failure.
     */
    private Location lastLocation;
    private Handler timeoutHandler;
    private Context context;

    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;

    private boolean useHighAccuracySetting;

    public LocationProvider(Context context, LocationReceiver receiverAdmin, boolean useHighAccuracy) {
        this.context = context;
        this.receiverAdmin = receiverAdmin;
        this.useHighAccuracySetting = useHighAccuracy;

        // createLocationRequest must run before buildLocationSettingsRequest, which reads the
        // locationRequest field it sets.
        createLocationManager();
        createLocationClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        logger = new CoopLogger();
    }

    private void createLocationManager() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void createLocationClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Requests high-accuracy updates about every 10 seconds, delivered only once the device has
     * moved at least 50 metres. The constructor ignores the return value and relies on the field.
     */
    private LocationRequest createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(TimeUnit.SECONDS.toMillis(10));
        locationRequest.setSmallestDisplacement(50.0F);
        return locationRequest;
    }


    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Asks Play services whether the current device settings satisfy locationRequest; the answer
     * arrives asynchronously in this class's onResult.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        googleApiClient,
                        locationSettingsRequest
                );

        result.setResultCallback(this);
    }

    /**
     * Disabled providers are reported, but the client still connects, so the receiver may later
     * also get a fix or a timeout failure.
     */
    public void start() {
        fireTimeoutCall();
        logger.d("Starting location services");
        if (servicesAreDisabled()) {
            if (receiverAdmin != null) {
                receiverAdmin.onLocationServicesDisabled();
            }
            logger.d("Location not available");
        }

        googleApiClient.connect();
    }

    private boolean servicesAreDisabled() {
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return !isGpsEnabled && !isNetworkEnabled;
    }

    /**
     * Clearing lastLocation and the queued timeout means a stale timeout cannot report failure
     * after stopping, and a later start begins fresh.
     */
    public void stop() {
        logger.d("Stopping location services");
        googleApiClient.disconnect();
        lastLocation = null;
        stopTimeoutCallback();
    }

    private void stopTimeoutCallback() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.d(String.format("Received new location: %f, %f", location.getLatitude(), location.getLongitude()));
        onLocationUpdate(location);
        // A live fix cancels the pending 15 second failure report.
        stopTimeoutCallback();
    }

    @Override
    public void onConnected(Bundle bundle) {
        logger.d("GoogleApiClient.onConnected");
        // Updates are requested before reading the cached fix, so a fresh cached location reaches
        // the receiver at once while live updates are pending.
        startLocationUpdates();
        setLatestKnownLocation();
    }

    private void startLocationUpdates() {
        PendingResult<Status> pendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        // The settings check runs only in high-accuracy mode, and only after the update request
        // returns a status, whatever that status is.
        if(useHighAccuracySetting){
            pendingResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    checkLocationSettings();
                }
            });
        }
    }

    /**
     * A null or stale cached fix is dropped by isValidLocation. An accepted one sets lastLocation,
     * so the timeout will not report failure, though the timeout itself stays queued.
     */
    private void setLatestKnownLocation() {
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (isValidLocation(location)) {
            logger.d(String.format("Found last known location: %f, %f", location.getLatitude(), location.getLongitude()));
            onLocationUpdate(location);
        }
    }

    private void onLocationUpdate(Location location) {
        lastLocation = location;
        if (receiverAdmin != null) {
            receiverAdmin.onLocationChanged(location);
        }
    }

    // A location is only used if it is at most two minutes old
    private static boolean isValidLocation(Location location) {
        if (location != null) {
            long locationAge = getLocationAgeMillis(location);
            // toMinutes truncates: an age of 179,999 ms yields 2 and passes, while 180,000 ms
            // yields 3 and is rejected.
            return TimeUnit.MILLISECONDS.toMinutes(locationAge) <= 2;
        }
        return false;
    }

    private static long getLocationAgeMillis(Location location) {
        // elapsedRealtimeNanos exists only from API 17. Older devices use wall-clock time instead,
        // which shifts if the user changes the clock.
        if (Build.VERSION.SDK_INT < 17) {
            return getLocationAgeMillisPreApi17(location);
        }

        return getLocationAgeMillisApi17(location);
    }

    @TargetApi(17)
    private static long getLocationAgeMillisApi17(Location location) {
        long age = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        return TimeUnit.NANOSECONDS.toMillis(age);
    }

    private static long getLocationAgeMillisPreApi17(Location location) {
        return System.currentTimeMillis() - location.getTime();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must run on a thread that has
     * one. After 15 seconds, failure is reported only if the client is still connected or
     * connecting and no fix has arrived. A client whose connection failed has already reported
     * through onConnectionFailed.
     */
    private void fireTimeoutCall() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                    alertListenerIfNoLocation();
                }
            }
        }, TimeUnit.SECONDS.toMillis(15));

    }

    private void alertListenerIfNoLocation() {
        if (lastLocation == null && receiverAdmin != null) {
            receiverAdmin.onLocationFailed();
        }
    }

    /**
     * Returns null until a fix has been accepted, and again after stop.
     */
    public LatLng getUserLatLng() {
        if (lastLocation == null) {
            return null;
        } else {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        // Only RESOLUTION_REQUIRED is passed on, with the Status the receiver can use to prompt
        // the user; all other codes are ignored.
        if(status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED && receiverAdmin != null) {
           receiverAdmin.onResolutionRequired(status);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.d("GoogleApiClient.onConnectionSuspended");
    }

    /**
     * Play services being missing, outdated, disabled or invalid is reported as unavailable. Any
     * other error, or a null result, counts as a generic location failure.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.d("GoogleApiClient.onConnectionFailed");
        if (receiverAdmin != null) {
            if (isServiceUnavailableError(connectionResult)) {
                receiverAdmin.onLocationServicesUnavailable();
            } else {
                receiverAdmin.onLocationFailed();
            }
        }
    }

    private boolean isServiceUnavailableError(ConnectionResult connectionResult) {
        if (connectionResult != null) {
            switch (connectionResult.getErrorCode()) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                    return true;
            }
        }
        return false;
    }
}
