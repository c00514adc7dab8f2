package no.meldenia.members.store.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.analytics.AnalyticsTracker;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.LastStoreLoader;
import no.meldenia.members.store.StoreOffersActivity;
import no.meldenia.members.store.StoresLoadListener;
import no.meldenia.members.store.list.StoreActionListener;
import no.meldenia.members.store.list.view.FindStoreChildView;
import no.meldenia.members.store.list.view.FindStoreParentView;
import no.meldenia.members.utils.ErrorHandler;
import no.meldenia.members.utils.ToolbarHelper;
import no.meldenia.members.utils.location.DirectionsIntents;
import no.meldenia.members.utils.location.LocationListener;
import no.meldenia.members.utils.location.LocationTracker;

/**
 * Map screen for stores: clusters store markers, shows the user's position and opens a sliding
 * panel for the selected store.
 */
public class StoreMapActivity extends AppCompatActivity
        implements GoogleMap.c_2, GoogleMap.d,
        OnMapReadyCallback, ClusterManager.OnClusterClickListener<StoreClusterItem>,
        ClusterManager.OnClusterItemClickListener<StoreClusterItem>, StoresLoadListener, StoreMarkerListener,
        LocationListener {

    @BindView
    RelativeLayout storeInfoHolder;

    @BindView
    FindStoreParentView parentView;

    @BindView
    FindStoreChildView childView;

    @BindView
    SlidingUpPanelLayout slidePanel;

    private AsyncTask<Void, Void, List<Store>> storesTask;

    private List<Store> stores;

    private GoogleMap map;

    private StoreClusterManager<StoreClusterItem> clusterManager;

    private StoreClusterItem selectedItem;

    private AnalyticsTracker analyticsTracker;

    private LastStoreLoader lastStoreLoader;

    private LocationTracker locationTracker;

    private Marker userMarker;

    private Location lastLocation;

    /**
     * Set only after fine location has been granted; every path that reads the tracker checks this
     * flag first.
     */
    private boolean hasLocationPermission = false;

    /**
     * True until the first location fix zooms the camera, so later fixes do not pull the view away
     * from where the user moved it.
     */
    private boolean shouldZoom = false;

    private ErrorHandler errorHandler;

    public static Intent createIntent(Context context) {
        return new Intent(context, StoreMapActivity.class);
    }

    public StoreMapActivity() {
        errorHandler = new ErrorHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_store_map_activity);
        ButterKnife.bind(this);

        initAnalytics();
        setupToolbar();
        // The map loads asynchronously; map and clusterManager stay null until onMapReady runs.
        initMap();
        checkLocationPermission();
        initStoreSelector();
        // If onRestoreInstanceState later restores a selection, that call anchors the panel again.
        hideSlidePanelIfNoSelection();
    }

    private void initAnalytics() {
        analyticsTracker = new AnalyticsTracker(this);
    }

    private void initStoreSelector() {
        lastStoreLoader = new LastStoreLoader(this);
    }

    private void setupToolbar() {
        g().a(R.string.content_description_back);
        ToolbarHelper.setupActionBar(g(), this, getString(R.string.find_store_title));
    }

    private void initMap() {
        shouldZoom = true;
        ((SupportMapFragment) f().a(R.id.map)).getMapAsync(this);
    }

    private void hideSlidePanelIfNoSelection() {
        if (selectedItem == null) {
            slidePanel.setPanelState(PanelState.HIDDEN);
        }
    }

    private void checkLocationPermission() {
        int status = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        switch (status) {
            case PackageManager.PERMISSION_DENIED:
                requestLocationPermission();
                break;
            case PackageManager.PERMISSION_GRANTED:
                hasLocationPermission = true;
                startLocationTracking();
                break;
        }
    }

    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code 102 must match the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denied or empty result leaves tracking off, and the menu action asks for permission
        // again.
        if (requestCode == 102
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = true;
                startLocationTracking();
        }
    }

    private void startLocationTracking() {
        locationTracker = new LocationTracker(this, this, true);
        locationTracker.startLocationUpdates();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setupClusterManager();
        setupMapListeners();
    }

    private void loadStores() {
        // Starts a new load only when none is running, so repeated location updates do not stack
        // loaders.
        if (storesTask == null || storesTask.getStatus() == AsyncTask.Status.FINISHED) {
            storesTask = new StoresLoader(this, this).execute();
        }
    }

    @Override
    public void onStoresLoaded(List<Store> loadedStores) {
        this.stores = loadedStores;
        addStoreMarkers();
    }

    private void setupClusterManager() {
        clusterManager = new StoreClusterManager<>(this, map);
        clusterManager.setRenderer(
                new StoreMarkerRenderer(this, map, clusterManager, this));
        clusterManager.setAlgorithm(new com.google.maps.android.a.a.b());
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
    }

    private void setupMapListeners() {
        map.b().a(false);
        map.a((GoogleMap.c_2) this);
        map.a((GoogleMap.b) clusterManager);
        map.a((GoogleMap.e) clusterManager);
        map.a((GoogleMap.a_2) clusterManager.getMarkerManager());
        map.a((GoogleMap.d) this);
    }

    /**
     * The list index is stored in each item and later used with stores.get, so items from one load
     * must not be mixed with another list.
     */
    private void addStoreMarkers() {
        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            StoreClusterItem item = new StoreClusterItem(store, i);
            clusterManager.addItem(item);

            // Keep the restored selection pointing at the freshly created item
            if (selectedItem != null && i == selectedItem.getIndex()) {
                selectedItem = item;
            }
        }
        clusterManager.cluster();
    }

    @Override
    public void onStoresUpdated(List<Store> loadedStores) {
    }

    @Override
    public void onStoresRefreshed(List<Store> loadedStores) {
    }

    @Override
    public void onStoresLoadFailed(Exception error) {
        if (error != null) {
            showError(error);
        }
    }

    private void showError(Exception exception) {
        if (!errorHandler.canHandle(exception)) {
            String errorText = getString(R.string.error_stores) + "\n";
            errorText += errorHandler.getMessage(exception);
            showSnackbar(errorText);
        } else {
            errorHandler.handle(exception);
        }
    }

    private void showSnackbar(String errorText) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.slidePanel_layout), errorText,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.content_description_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.g();
            }
        }).f();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (map != null && locationTracker != null) {
            locationTracker.startLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.trackScreen(this, "Butikker og åpningstider - kart");
        if (selectedItem != null) {
            restoreSelectedStore();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only while finishing; a stop caused by rotation leaves the load running.
        cancelStoresTask();

        if (locationTracker != null) {
            locationTracker.stopLocationUpdates();
        }
    }

    private void cancelStoresTask() {
        if (isFinishing() && storesTask != null) {
            storesTask.cancel(true);
            storesTask = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_store_map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.navigate_to_my_location) {
            if (hasLocationPermission) {
                // The tracker is only created once permission is granted, which this branch's flag
                // check guarantees.
                LatLng location = locationTracker.getLastKnownLatLng();
                if(location!=null) {
                    if (userMarker == null) {
                        userMarker = createUserMarker(location);
                    }

                    userMarker.a(true);
                    moveCameraTo(location);
                } else {
                    onLocationUnavailable();
                }
            } else {
                requestLocationPermission();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void moveCameraTo(LatLng location) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .a(14.0F)
                .a();
        map.b(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void A_() {
        map.a();
        CameraPosition position = map.a();
        // The user marker is only shown when zoomed in far enough
        if (position.b_3 < 11.0F) {
            onCameraZoomedOut();
        } else {
            showUserLocation();
        }
    }

    public void onCameraZoomedOut() {
        removeUserMarker();
    }

    /**
     * The reference is cleared only when the marker is visible, so a hidden marker is kept and not
     * recreated.
     */
    private void removeUserMarker() {
        if (userMarker != null && userMarker.e()) {
            userMarker.a(false);
            userMarker = null;
        }
    }

    public void showUserLocation() {
        if(hasLocationPermission && userMarker == null) {
            setUserMarker(locationTracker.getLastKnownLatLng());
        }
    }

    @Override
    public void onLocationDisabled() {
        onLocationUnavailable();
    }

    @Override
    public void onLocationUnavailable() {
        showSnackbar(getString(R.string.stores_unable_to_find_position));
    }

    @Override
    public void onLocationFailed() {
        onLocationUnavailable();
    }

    @Override
    public void onResolutionRequired(Status status) {
        try {
            // Request code 1 routes the result to onActivityResult: OK restarts updates and cancel
            // closes the screen.
            status.startResolutionForResult(this, 1);
        } catch (IntentSender.SendIntentException e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;

        // Stores are loaded and the position is shown only while no user marker exists, so normal
        // fixes do not reload the stores.
        if (userMarker == null) {
            loadStores();
            showLocation(location);
        }
    }

    private void showLocation(Location location) {
        LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        setUserMarker(userLocation);

        if (shouldZoom) {
            // Zoom level 12 is used for the first fix only; shouldZoom is cleared right after.
            map.a(CameraUpdateFactory.newLatLngZoom(userLocation, 12.0F));
            shouldZoom = false;
        }
    }

    private void setUserMarker(LatLng userLocation) {
        if (userLocation != null) {
            userMarker = createUserMarker(userLocation);
            // Here the marker's visibility is set from a zoom below 13, a different threshold from
            // the 11 used in A_.
            userMarker.a(map.a().b_3 < 13.0F);
            // This tag is how isUserMarker tells the user's marker apart from store markers.
            userMarker.a("TAG_USER");
        }
    }

    private Marker createUserMarker(LatLng userLocation) {
        return map.addMarker(
                new MarkerOptions()
                        .position(userLocation)
                        .a("Du er her!")
                        .a(StoreMarkerRenderer.createMarkerIcon(this, R.drawable.ic_map_dott_blue)));
    }

    @Override
    public boolean onClusterClick(Cluster<StoreClusterItem> clusterItems) {
        LatLngBounds.Builder builder = LatLngBounds.a();
        for (ClusterItem item : clusterItems.b()) {
            builder.include(item.a());
        }
        LatLngBounds bounds = builder.a();
        // 300 is the padding in pixels around the bounds, so markers on the edge stay clear of the
        // screen border.
        map.b(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        return true;
    }

    @Override
    public boolean onClusterItemClick(StoreClusterItem item) {
        // The first click only sets the selection when none exists, so onMarkerSelected then
        // treats it as the selected item and toggles the panel.
        if (selectedItem == null) {
            selectedItem = item;
        }
        onMarkerSelected(item);
        return true;
    }

    @Override
    public void onMarkerRendered(Marker marker) {
        // Re-applies the info-window call when the selected marker is redrawn, since clustering
        // can replace the marker object.
        if (clusterManager.getRenderer().getMarker(selectedItem) == marker) {
            marker.c();
        }
    }

    @Override
    public void c(Marker marker) {
        if (!isUserMarker(marker)) {
            if (slidePanel.getPanelState() == PanelState.COLLAPSED) {
                slidePanel.setPanelState(PanelState.ANCHORED);
            } else if (slidePanel.getPanelState() == PanelState.HIDDEN) {
                onMarkerSelected(selectedItem);
            } else {
                slidePanel.setPanelState(PanelState.COLLAPSED);
            }
        }
        LatLng position = marker.b();
        moveCameraTo(position);
    }

    private boolean isUserMarker(Marker marker) {
        if (marker.f() instanceof String) {
            return ((String) marker.f())
                    .equals("TAG_USER");
        }
        return false;
    }

    private void hideInfoWindow() {
        // If the selected item is currently clustered this marker may be null, and the call below
        // would throw.
        Marker marker = clusterManager.getRenderer().getMarker(selectedItem);
        if (slidePanel.getPanelState() == PanelState.ANCHORED
                || slidePanel.getPanelState() == PanelState.COLLAPSED) {
            marker.d();
        } else {
            marker.c();
        }
    }

    private void toggleInfoWindow() {
        Marker marker =
                clusterManager.getRenderer().getMarker(selectedItem);

        if (marker != null) {
            marker.c();
        }
    }

    private void setPanelState(PanelState state) {
        slidePanel.setPanelState(state);
    }

    private void onMarkerSelected(StoreClusterItem marker) {
        // Reads the store by the item's index, so it throws if called before the stores have
        // loaded or when the list is shorter.
        final Store store = stores.get(marker.getIndex());
        // Clicking the selected item again switches the panel between hidden and collapsed;
        // clicking another item only moves the selection.
        if (marker == selectedItem) {
            if (slidePanel.getPanelState() == PanelState.HIDDEN) {
                collapseSelectedStore();
            } else {
                hideSelectedStore();
            }
        } else {
            selectedItem = marker;
            toggleInfoWindow();
        }
        bindStoreInfo(store);
        trackStoreView(store);
    }

    private void collapseSelectedStore() {
        setPanelState(PanelState.COLLAPSED);
        toggleInfoWindow();
    }

    private void hideSelectedStore() {
        setPanelState(PanelState.HIDDEN);
        hideInfoWindow();
    }

    private void restoreSelectedStore() {
        bindStoreInfo(selectedItem.getStore());
        slidePanel.setPanelState(PanelState.ANCHORED);
    }

    private void toggleSlidePanel(View view) {
        slidePanel.setPanelState(
                slidePanel.getPanelState() == PanelState.COLLAPSED ?
                        PanelState.ANCHORED : PanelState.COLLAPSED);
    }

    private void bindStoreInfo(Store store) {
        parentView.bind(store, view -> toggleSlidePanel((View) view), lastLocation, true);
        parentView.setExpandIconVisible(false);
        childView.bind(store, new StoreActionListener() {
            @Override
            public void onShowOffers(Store store) {
                markStoreSelected(store);
                // Request code 200 makes onActivityResult anchor the panel when the user returns.
                startActivityForResult(StoreOffersActivity.createIntentForStore(
                        StoreMapActivity.this, store),
                        200);
            }

            @Override
            public void onCall(Store store) {
                trackEvent("Ring", ChainResources.getChainName(store));
                markStoreSelected(store);
                // Stops a later location fix from zooming the camera away from this store after
                // the user returns.
                shouldZoom = false;
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(
                        Uri.parse("tel:" +
                            com.tortevio.a.a.a_2
                                    .a(store.phoneNumber)
                                    .a()));
                startActivityForResult(phoneIntent, 200);
            }

            @Override
            public void onShowDirections(Store store) {
                trackEvent("Vis vei", ChainResources.getChainName(store));
                markStoreSelected(store);
                shouldZoom = false;
                startActivityForResult(
                        DirectionsIntents.createDirectionsIntent(store),
                        200);
            }
        });
    }

    private void markStoreSelected(Store store) {
        lastStoreLoader.saveStore(store);
    }

    private void trackStoreView(Store store) {
        analyticsTracker.trackEvent("Vis butikkdetaljer", ChainResources.getChainName(store));
    }

    private void trackEvent(String category, String message) {
        analyticsTracker.trackAction(category, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        locationTracker.startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
            case 200:
                slidePanel.setPanelState(PanelState.ANCHORED);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The item is serialized together with its index; addStoreMarkers later swaps it for the
        // new item that has the same index.
        outState.putSerializable("active_store", selectedItem);
        outState.putBoolean("should_zoom", shouldZoom);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        selectedItem = (StoreClusterItem) state.getSerializable("active_store");
        shouldZoom = state.getBoolean("should_zoom");
        if (selectedItem != null) {
            restoreSelectedStore();
        }
    }
}
