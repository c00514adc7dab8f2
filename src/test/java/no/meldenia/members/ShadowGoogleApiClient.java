package no.meldenia.members;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services' GoogleApiClient (what GoogleApiClient.Builder.build() makes, zaaw in
 * play-services-base 17.0.0) as it answers on a phone that has Play services, which Robolectric's
 * device lacks: connect() tells the client's connection callbacks, on its looper, that it is
 * connected; disconnect() ends the location updates that ShadowFusedLocationApi started for it.
 */
@Implements(className = "com.google.android.gms.common.api.internal.zaaw")
public class ShadowGoogleApiClient {

    private Context context;
    private Looper looper;
    private List<GoogleApiClient.ConnectionCallbacks> callbacks;
    private boolean connected;
    /** The device's location listeners that the fused location API registered for this client. */
    final List<LocationListener> locationListeners = new ArrayList<>();

    /**
     * Only the context, looper and callbacks are kept. Every other builder argument is ignored, so
     * failed-connection listeners are never told anything.
     */
    @Implementation
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings,
            GoogleApiAvailability availability, Api.AbstractClientBuilder<?, ?> signIn, Map<?, ?> apis,
            List<GoogleApiClient.ConnectionCallbacks> callbacks, List<?> failedListeners, Map<?, ?> clients,
            int autoManageId, int signInMode, ArrayList<?> apiSettings, boolean unused) {
        this.context = context;
        this.looper = looper;
        this.callbacks = callbacks;
    }

    @Implementation
    public void connect() {
        connected = true;
        // Posted rather than called inline, so connect() returns before any onConnected runs; the
        // callbacks fire only once the looper is idled.
        new Handler(looper).post(() -> {
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                // Checked per callback, so a disconnect() made before the looper runs, or by an
                // earlier callback, keeps the rest from hearing onConnected.
                if (connected) {
                    callback.onConnected(null);
                }
            }
        });
    }

    @Implementation
    public void disconnect() {
        connected = false;
        // The updates are removed from the device's LocationManager, where ShadowFusedLocationApi
        // registered them. Clearing afterwards makes a second disconnect() do nothing.
        for (LocationListener listener : locationListeners) {
            context.getSystemService(LocationManager.class).removeUpdates(listener);
        }
        locationListeners.clear();
    }

    @Implementation
    public boolean isConnected() {
        return connected;
    }

    /**
     * Never connecting, because connect() marks the client connected at once.
     */
    @Implementation
    public boolean isConnecting() {
        return false;
    }

    @Implementation
    public Context getContext() {
        return context;
    }

    @Implementation
    public Looper getLooper() {
        return looper;
    }
}
