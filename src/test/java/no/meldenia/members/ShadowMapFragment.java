package no.meldenia.members;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map renderer behind play-services-maps' MapFragment (drawn by Play services on a phone):
 * under Robolectric getMapAsync never answered. Here the fragment hands its callback, on the main
 * looper, a GoogleMap whose delegate keeps the markers and the camera. Moving or animating the
 * camera sets it and then tells the map's idle listener; the projection sees one 256-dp tile
 * around the camera's target; clickMarker is a tap on a marker, passed to the map's marker
 * listener, clickInfoWindow one on a marker's info window and zoomTo a pinch. The map's other
 * calls answer with nothing. The SDK's camera update and bitmap descriptor factories, which the
 * loaded SDK sets up, are set up here when a map is asked for.
 */
@Implements(MapFragment.class)
public class ShadowMapFragment {

    /** The map's markers, each as its properties (Position, Title, Icon, Visible, Tag...). */
    public final List<Map<String, Object>> markers = new ArrayList<>();
    /**
     * Keyed by the delegate method's name, e.g. "setOnMarkerClickListener"; a later call with the
     * same name replaces the earlier listener.
     */
    private final Map<String, Object> listeners = new HashMap<>();
    /**
     * The map starts at 0,0 with zoom 2 until the screen moves the camera.
     */
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);

    private interface Answer {
        Object answer(String name, Object[] args) throws RemoteException;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Under Robolectric these static factories are set up only here. A camera update wraps the
        // CameraPosition that cameraFor computes, and a bitmap descriptor wraps its first argument
        // unchanged.
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, (name, args) -> ObjectWrapper.wrap(cameraFor(name, args))));
        BitmapDescriptorFactory.zza(delegate(zze.class, (name, args) -> ObjectWrapper.wrap(args[0])));
        GoogleMap map = new GoogleMap(delegate(IGoogleMapDelegate.class, this::map));
        // Posted, so onMapReady runs only after getMapAsync returns and the main looper is idled.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** A tap on the marker with this title. */
    public void clickMarker(String title) throws RemoteException {
        // The first marker with this title gets the tap, and with no match nothing happens. The
        // screen must have set a marker click listener first.
        for (Map<String, Object> marker : markers) {
            if (title.equals(marker.get("Title"))) {
                ((zzar) listeners.get("setOnMarkerClickListener")).zza((zzt) marker.get("Delegate"));
                return;
            }
        }
    }

    /** A tap on the info window of the shown marker with this title. */
    public void clickInfoWindow(String title) throws RemoteException {
        for (Map<String, Object> marker : markers) {
            // Hidden markers are passed over, since only a shown marker's info window can be
            // tapped.
            if (title.equals(marker.get("Title")) && Boolean.TRUE.equals(marker.get("Visible"))) {
                ((zzab) listeners.get("setOnInfoWindowClickListener")).zze((zzt) marker.get("Delegate"));
                return;
            }
        }
    }

    /** The user pinches the camera to this zoom. */
    public void zoomTo(float zoom) throws RemoteException {
        // Goes through moveCamera so the idle listener hears of it as after a pinch. The target
        // stays and only the zoom changes.
        map("moveCamera", new Object[] {ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(camera.target, zoom))});
    }

    private Object map(String name, Object[] args) throws RemoteException {
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
                // The argument is the wrapped CameraPosition made by the camera update factory, so
                // the camera jumps at once, animated or not.
                camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                // The idle listener is looked up when the post runs, so a listener set just after
                // the move still hears it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        if (listeners.get("setOnCameraIdleListener") != null) {
                            ((zzn) listeners.get("setOnCameraIdleListener")).onCameraIdle();
                        }
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            case "addMarker":
                return marker((MarkerOptions) args[0]);
            case "getProjection":
                // Only getVisibleRegion is answered. The region is computed at each call, so it
                // follows later camera moves.
                return delegate(IProjectionDelegate.class, (call, none) -> call.equals("getVisibleRegion") ? visibleRegion() : null);
            case "getUiSettings":
                return delegate(IUiSettingsDelegate.class, (call, none) -> null);
            default:
                // Listener setters and the info window adapter are kept; any other call is
                // accepted and forgotten.
                if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
                    listeners.put(name, args[0]);
                }
                return null;
        }
    }

    /** The camera a camera update moves to (the updates the screen makes). */
    private static CameraPosition cameraFor(String update, Object[] args) {
        switch (update) {
            case "newCameraPosition":
                return (CameraPosition) args[0];
            case "newLatLngZoom":
                return CameraPosition.fromLatLngZoom((LatLng) args[0], (Float) args[1]);
            case "newLatLngBounds":
                LatLngBounds bounds = (LatLngBounds) args[0];
                // Example: latitudes 59.9 to 60.0 and longitudes 10.7 to 10.9 give span 0.2, so
                // zoom = log2(360 / 0.2) = log2(1800) ≈ 10.81.
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                        bounds.northeast.longitude - bounds.southwest.longitude);
                // Capped at 21, which is also what a single-point bounds gives: 360 / 0 is
                // infinite.
                return CameraPosition.fromLatLngZoom(bounds.getCenter(), (float) Math.min(21, Math.log(360 / span) / Math.log(2)));
            default:
                throw new UnsupportedOperationException(update);
        }
    }

    private VisibleRegion visibleRegion() {
        // Inverse of the newLatLngBounds zoom: half = span / 2. Zoom 2 gives half = 45, a
        // 90-degree square; zoom 10 gives about 0.176.
        double half = 180 / Math.pow(2, camera.zoom);
        LatLng southwest = new LatLng(camera.target.latitude - half, camera.target.longitude - half);
        LatLng northeast = new LatLng(camera.target.latitude + half, camera.target.longitude + half);
        // VisibleRegion takes near left, near right, far left, far right, then bounds: south-west,
        // south-east, north-west, north-east.
        return new VisibleRegion(southwest, new LatLng(southwest.latitude, northeast.longitude),
                new LatLng(northeast.latitude, southwest.longitude), northeast, new LatLngBounds(southwest, northeast));
    }

    private zzt marker(MarkerOptions options) {
        // Keys are the marker's getter and setter names without their prefix, so getPosition and
        // setPosition both use "Position".
        Map<String, Object> marker = new HashMap<>();
        marker.put("Position", options.getPosition());
        marker.put("Title", options.getTitle());
        marker.put("Icon", options.getIcon());
        marker.put("Visible", options.isVisible());
        marker.put("Alpha", options.getAlpha());
        zzt delegate = delegate(zzt.class, (name, args) -> {
            switch (name) {
                case "remove":
                    markers.remove(marker);
                    return null;
                case "getId":
                    // Based on the marker map's identity, so the id stays the same for the
                    // marker's life.
                    return "m" + System.identityHashCode(marker);
                case "zzj": // the marker's hash code, or whether it is the given marker
                    return args == null ? System.identityHashCode(marker) : args[0] == marker.get("Delegate");
                case "zze": // setTag
                    marker.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                case "zzk": // getTag
                    return ObjectWrapper.wrap(marker.get("Tag"));
                case "showInfoWindow":
                case "hideInfoWindow":
                    marker.put("InfoWindowShown", name.equals("showInfoWindow"));
                    return null;
                default:
                    // Any setX stores its first argument under X, and getX or isX then returns it.
                    // A property never set reads as null, or 0 and false for primitives.
                    if (name.startsWith("set")) {
                        marker.put(name.substring(3), args[0]);
                    }
                    return marker.get(name.replaceFirst("^(get|is)", ""));
            }
        });
        // Kept in the marker itself, so clickMarker hands the listener the same object that
        // addMarker returned.
        marker.put("Delegate", delegate);
        markers.add(marker);
        return delegate;
    }

    /** A delegate of the given type whose calls go to the answer; unanswered numbers and flags are 0 and false. */
    @SuppressWarnings("unchecked")
    private static <T> T delegate(Class<T> type, Answer answer) {
        // equals, hashCode and toString are answered here by identity and never reach the answer,
        // so proxies behave as map keys.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName();
            }
            Object result = answer.answer(method.getName(), args);
            Class<?> returns = method.getReturnType();
            // A one-element primitive array holds that type's default. A null answer for an int
            // method gives 0, for a boolean false; void and object returns stay null.
            return result == null && returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : result;
        });
    }
}
