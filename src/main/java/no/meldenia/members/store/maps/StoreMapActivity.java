/*
 * Shows the stores fetched by AllStoresFetcherTask as clustered markers on a Google map, marks the
 * user's position, and shows the tapped store's details and actions in a sliding panel. onCreate
 * requests the map asynchronously and starts location tracking once fine-location permission is
 * held. A fix that arrives while the map is ready loads the stores, draws the user marker and
 * zooms once. Stores become cluster items carrying their index into the stores list, and taps move
 * selectedItem and the panel between hidden, collapsed and anchored. The selection and the zoom
 * flag are kept in saved state.
 */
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
import com.google.android.gms.maps.MapFragment;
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
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.tortevio.util.phone.PhoneNumber;

import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreFacade;
import no.meldenia.members.store.StoreFetcherTaskCallback;
import no.meldenia.members.store.StoreOffersActivity;
import no.meldenia.members.store.list.StoreActionListener;
import no.meldenia.members.store.list.view.FindStoreChildView;
import no.meldenia.members.store.list.view.FindStoreParentView;
import no.meldenia.members.utils.CoopErrorHandler;
import no.meldenia.members.utils.FontHelper;
import no.meldenia.members.utils.location.LocationHelper;
import no.meldenia.members.utils.location.LocationProvider;
import no.meldenia.members.utils.location.LocationReceiver;

public class StoreMapActivity extends AppCompatActivity
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener,
        OnMapReadyCallback, ClusterManager.OnClusterClickListener<StoreClusterItem>,
        ClusterManager.OnClusterItemClickListener<StoreClusterItem>, StoreFetcherTaskCallback, ClusterItemRenderedListener,
        LocationReceiver {

    @BindView(R.id.store_map_activity_store_info_holder)
    RelativeLayout storeInfoHolder;

    @BindView(R.id.parent_view)
    FindStoreParentView parentView;

    @BindView(R.id.child_view)
    FindStoreChildView childView;

    @BindView(R.id.slidePanel_layout)
    SlidingUpPanelLayout slidePanel;

    /**
     * Held so that loadStores starts no second fetch while one is pending or running; it is
     * cancelled and dropped only when the screen is finishing.
     */
    private AsyncTask<Void, Void, List<Store>> storesTask;

    /**
     * Cluster items index into this list, so it must stay the list their indexes were built from;
     * onMarkerSelected reads it with that index.
     */
    private List<Store> stores;

    private GoogleMap map;

    private StoreClusterManager<StoreClusterItem> clusterManager;

    /**
     * Null means no store is selected. After recreation it holds the saved item until
     * addStoreMarkers swaps in the new item with the same index, which the renderer can match to a
     * marker.
     */
    private StoreClusterItem selectedItem;

    private UsageTrackerFacade analyticsTracker;

    private StoreFacade lastStoreLoader;

    private LocationProvider locationTracker;

    /**
     * Null means no user marker is held; onLocationChanged and showUserLocation create one only in
     * that case.
     */
    private Marker userMarker;

    /**
     * Kept so that a fix which arrived before the map was ready is replayed in onMapReady; it is
     * also passed to parentView.bind with each store.
     */
    private Location lastLocation;

    private boolean hasLocationPermission = false;

    /**
     * One-shot flag for the first zoom to the user. initMap sets it, showLocation clears it after
     * zooming, and the dial and directions actions clear it so a later fix does not pull the
     * camera back.
     */
    private boolean shouldZoom = false;

    private CoopErrorHandler errorHandler;

    public static Intent createIntent(Context context) {
        return new Intent(context, StoreMapActivity.class);
    }

    public StoreMapActivity() {
        errorHandler = new CoopErrorHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must come first because later steps use slidePanel. The map is requested before
        // tracking starts, and early fixes wait in lastLocation until onMapReady. selectedItem is
        // still null here because onRestoreInstanceState runs after onCreate, so the panel always
        // starts hidden and a restored selection anchors it later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_store_map_activity);
        ButterKnife.bind(this);

        initAnalytics();
        setupToolbar();
        initMap();
        checkLocationPermission();
        initStoreSelector();
        hideSlidePanelIfNoSelection();
    }

    private void initAnalytics() {
        analyticsTracker = new UsageTrackerFacade(this);
    }

    private void initStoreSelector() {
        lastStoreLoader = new StoreFacade(this);
    }

    private void setupToolbar() {
        getSupportActionBar().setHomeActionContentDescription(R.string.content_description_back);
        FontHelper.setActionBarFont(getSupportActionBar(), this, getString(R.string.find_store_title));
    }

    private void initMap() {
        shouldZoom = true;
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    private void hideSlidePanelIfNoSelection() {
        if (selectedItem == null) {
            slidePanel.setPanelState(PanelState.HIDDEN);
        }
    }

    private void checkLocationPermission() {
        // Only the two status values are handled. A denied permission triggers the system request,
        // whose answer arrives in onRequestPermissionsResult.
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
        // The permission is checked again because the menu also reaches this method; request code
        // 102 is the one onRequestPermissionsResult accepts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is read because only fine location is requested. A refusal or an
        // empty result leaves hasLocationPermission false, so the menu action asks again.
        if (requestCode == 102
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = true;
                startLocationTracking();
        }
    }

    private void startLocationTracking() {
        // A fresh provider is created and started on each grant; onStart restarts it later only
        // once the map exists.
        locationTracker = new LocationProvider(this, this, true);
        locationTracker.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The cluster manager is built before the listeners because setupMapListeners hands it
        // marker clicks and info windows. A fix stored earlier is replayed so the stores load
        // without waiting for the next one.
        map = googleMap;
        setupClusterManager();
        setupMapListeners();
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }
    }

    private void loadStores() {
        // A fetch starts only when none exists or the last one has finished; for example, a second
        // fix that arrives while the first fetch is running starts nothing.
        if (storesTask == null || storesTask.getStatus() == AsyncTask.Status.FINISHED) {
            storesTask = new AllStoresFetcherTask(this, this).execute();
        }
    }

    @Override
    public void onStoresFetched(List<Store> loadedStores) {
        this.stores = loadedStores;
        addStoreMarkers();
    }

    private void setupClusterManager() {
        clusterManager = new StoreClusterManager<>(this, map);
        // This activity is passed as the rendered listener, so onClusterItemRendered hears about
        // each drawn item marker.
        clusterManager.setRenderer(
                new ClusterIconRenderer(this, map, clusterManager, this));
        clusterManager.setAlgorithm(new GridBasedAlgorithm<>());
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
    }

    private void setupMapListeners() {
        map.getUiSettings().setMapToolbarEnabled(false);
        // The map holds one camera idle listener: this screen, which hands the event on to the
        // cluster manager (onCameraIdle).
        map.setOnCameraIdleListener(this);
        // Marker taps go to the cluster manager, which reports them through the item and cluster
        // click listeners set in setupClusterManager.
        map.setOnMarkerClickListener(clusterManager);
        map.setInfoWindowAdapter(clusterManager.getMarkerManager());
        map.setOnInfoWindowClickListener(this);
    }

    private void addStoreMarkers() {
        // The items are cleared first, so a second fetch adds no duplicates. Each item stores its
        // list index; for example, the fourth store gets index 3, and a tap on it later reads
        // stores.get(3).
        clusterManager.clearItems();
        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            StoreClusterItem item = new StoreClusterItem(store, i);
            clusterManager.addItem(item);

            // Keep the restored selection pointing at the freshly created item
            if (selectedItem != null && i == selectedItem.getStoreCollectionIndex()) {
                selectedItem = item;
            }
        }
        // cluster() regroups and redraws the markers once, after the bulk add.
        clusterManager.cluster();
    }

    /**
     * Left empty: this screen reacts only to onStoresFetched and onFetchStoresFailed.
     */
    @Override
    public void hideResultOnStoresFetched(List<Store> loadedStores) {
    }

    @Override
    public void onStoresFetchedByPostalCode(List<Store> loadedStores) {
    }

    @Override
    public void onFetchStoresFailed(Exception error) {
        if (error != null) {
            showError(error);
        }
    }

    private void showError(Exception exception) {
        // Errors the handler says need an action go to it. Any other error becomes a snackbar
        // showing the stores error line followed by the handler's message.
        if (!errorHandler.actionIsRequired(exception)) {
            String errorText = getString(R.string.error_stores) + "\n";
            errorText += errorHandler.getErrorMessage(exception);
            showSnackbar(errorText);
        } else {
            errorHandler.handleError(exception);
        }
    }

    private void showSnackbar(String errorText) {
        // LENGTH_INDEFINITE keeps the snackbar up until its close action dismisses it.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.slidePanel_layout), errorText,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.content_description_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        }).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracking restarts here only when both the map and the tracker exist; the first start
        // happens in checkLocationPermission or onRequestPermissionsResult.
        if (map != null && locationTracker != null) {
            locationTracker.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.trackScreenView("Butikker og åpningstider - kart", true);
        // A selection that survived recreation is bound again and the panel is anchored.
        if (selectedItem != null) {
            restoreSelectedStore();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The fetch is cancelled only when the activity is finishing, so a plain stop leaves it
        // running; the tracker, by contrast, is stopped on every stop.
        cancelStoresTask();

        if (locationTracker != null) {
            locationTracker.stop();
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
            // Without permission, the menu item asks for it again. With permission but no known
            // position, it shows the unable-to-find-position snackbar. An existing user marker is
            // reused as it is, while the camera moves to the new position.
            if (hasLocationPermission) {
                LatLng location = locationTracker.getUserLatLng();
                if(location!=null) {
                    if (userMarker == null) {
                        userMarker = createUserMarker(location);
                        userMarker.setTag("TAG_USER");
                    }

                    userMarker.setVisible(true);
                    moveCameraTo(location);
                } else {
                    onLocationServicesUnavailable();
                }
            } else {
                requestLocationPermission();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void moveCameraTo(LatLng location) {
        // Zoom 14 is above the threshold of 11 in onCameraIdle, so the user marker stays visible
        // after this move.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(14.0F)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onCameraIdle() {
        // The cluster manager is told first so that clusters regroup for the new zoom. For
        // example, after zooming out to 10 the user marker is hidden and dropped; back at 12,
        // showUserLocation creates a new one.
        clusterManager.onCameraIdle();
        CameraPosition position = map.getCameraPosition();
        // The user marker is only shown when zoomed in far enough
        if (position.zoom < 11.0F) {
            onCameraZoomedOut();
        } else {
            showUserLocation();
        }
    }

    public void onCameraZoomedOut() {
        removeUserMarker();
    }

    private void removeUserMarker() {
        // The marker is hidden and its reference dropped, so showUserLocation or the next location
        // fix, which then also reloads the stores, creates a fresh marker.
        if (userMarker != null && userMarker.isVisible()) {
            userMarker.setVisible(false);
            userMarker = null;
        }
    }

    public void showUserLocation() {
        if(hasLocationPermission && userMarker == null) {
            setUserMarker(locationTracker.getUserLatLng());
        }
    }

    @Override
    public void onLocationServicesDisabled() {
        onLocationServicesUnavailable();
    }

    @Override
    public void onLocationServicesUnavailable() {
        showSnackbar(getString(R.string.stores_unable_to_find_position));
    }

    @Override
    public void onLocationFailed() {
        onLocationServicesUnavailable();
    }

    @Override
    public void onResolutionRequired(Status status) {
        // Request code 1 is the one onActivityResult answers by restarting the tracker or closing
        // the screen; a failed send is ignored.
        try {
            status.startResolutionForResult(this, 1);
        } catch (IntentSender.SendIntentException e) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored even while the map is not ready yet.
        this.lastLocation = location;

        // Stores are loaded and the position is shown only while no user marker exists and the map
        // is ready, so normal fixes do not reload the stores.
        if (userMarker == null && map != null) {
            loadStores();
            showLocation(location);
        }
    }

    private void showLocation(Location location) {
        LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        setUserMarker(userLocation);

        // Zoom 12 is applied once, while shouldZoom is true; later fixes leave the user's camera
        // where it is.
        if (shouldZoom) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 12.0F));
            shouldZoom = false;
        }
    }

    private void setUserMarker(LatLng userLocation) {
        // A null position leaves userMarker null, so the next fix tries again.
        if (userLocation != null) {
            userMarker = createUserMarker(userLocation);
            // The marker is shown when created; onCameraIdle clears it again below zoom 11.
            userMarker.setVisible(true);
            userMarker.setTag("TAG_USER");
        }
    }

    private Marker createUserMarker(LatLng userLocation) {
        return map.addMarker(
                new MarkerOptions()
                        .position(userLocation)
                        .title("Du er her!")
                        .icon(ClusterIconRenderer.getMarkerIconFromDrawable(this, R.drawable.ic_map_dott_blue)));
    }

    @Override
    public boolean onClusterClick(Cluster<StoreClusterItem> clusterItems) {
        // The bounds cover every store in the cluster, and the camera animates to fit them with
        // 300 pixels of padding. Returning true stops the default marker handling.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : clusterItems.getItems()) {
            builder.include(item.getPosition());
        }
        LatLngBounds bounds = builder.build();
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        return true;
    }

    @Override
    public boolean onClusterItemClick(StoreClusterItem item) {
        // Setting selectedItem only when nothing is selected makes onMarkerSelected treat the
        // first tap as a repeat tap, so a hidden panel collapses at once. Tapping another store
        // moves the selection and shows its info window without changing the panel. Tapping the
        // selected store again switches the panel between hidden and collapsed.
        if (selectedItem == null) {
            selectedItem = item;
        }
        onMarkerSelected(item);
        return true;
    }

    @Override
    public void onClusterItemRendered(Marker marker) {
        // Markers are recreated when clusters redraw, so the selected item's info window is
        // reopened as soon as its marker is drawn again.
        if (clusterManager.getRenderer().getMarker(selectedItem) == marker) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only store markers drive the panel. Collapsed goes to anchored; hidden reselects the
        // current store, which collapses it; any other state collapses. The camera moves to the
        // tapped marker in every case, the user marker included.
        if (!isUserMarker(marker)) {
            if (slidePanel.getPanelState() == PanelState.COLLAPSED) {
                slidePanel.setPanelState(PanelState.ANCHORED);
            } else if (slidePanel.getPanelState() == PanelState.HIDDEN) {
                onMarkerSelected(selectedItem);
            } else {
                slidePanel.setPanelState(PanelState.COLLAPSED);
            }
        }
        LatLng position = marker.getPosition();
        moveCameraTo(position);
    }

    private boolean isUserMarker(Marker marker) {
        // Both places that create the user marker tag it with this string.
        if (marker.getTag() instanceof String) {
            return ((String) marker.getTag())
                    .equals("TAG_USER");
        }
        return false;
    }

    private void hideInfoWindow() {
        // With no marker for the selected item, for example because it sits inside a cluster,
        // nothing happens. Otherwise the info window is hidden only while the panel is anchored or
        // collapsed, and shown in any other state.
        Marker marker = clusterManager.getRenderer().getMarker(selectedItem);
        if (marker == null) {
            return;
        }
        if (slidePanel.getPanelState() == PanelState.ANCHORED
                || slidePanel.getPanelState() == PanelState.COLLAPSED) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
    }

    private void toggleInfoWindow() {
        // Only ever shows the window; it does nothing when the selected item has no marker of its
        // own.
        Marker marker =
                clusterManager.getRenderer().getMarker(selectedItem);

        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    private void setPanelState(PanelState state) {
        slidePanel.setPanelState(state);
    }

    private void onMarkerSelected(StoreClusterItem marker) {
        // The index lookup requires the stores to be loaded. Both branches end by binding the
        // panel to this store and logging a store-details view.
        final Store store = stores.get(marker.getStoreCollectionIndex());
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
        // Uses the store carried inside the item, so this works before any stores have been
        // fetched.
        bindStoreInfo(selectedItem.getStore());
        slidePanel.setPanelState(PanelState.ANCHORED);
    }

    private void toggleSlidePanel(View view) {
        // Any state other than collapsed, including expanded, ends collapsed.
        slidePanel.setPanelState(
                slidePanel.getPanelState() == PanelState.COLLAPSED ?
                        PanelState.ANCHORED : PanelState.COLLAPSED);
    }

    private void bindStoreInfo(Store store) {
        // Tapping the header toggles the panel; lastLocation may still be null at this point.
        parentView.bind(store, view -> toggleSlidePanel((View) view), lastLocation, true);
        parentView.setExpandIconVisible(false);
        // Each action first records the store as preferred through the StoreFacade, then starts
        // its screen with request code 200, so onActivityResult anchors the panel on return.
        childView.bind(store, new StoreActionListener() {
            @Override
            public void openStoreOffers(Store store) {
                markStoreSelected(store);
                startActivityForResult(StoreOffersActivity.createIntentForStore(
                        StoreMapActivity.this, store),
                        200);
            }

            @Override
            public void callStore(Store store) {
                trackEvent("Ring", StoreResourceProvider.getFullStoreName(store));
                markStoreSelected(store);
                shouldZoom = false;
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                // PhoneNumber turns the number into a dial string inside a tel: URI; ACTION_DIAL
                // opens the dialer with the number filled in but does not place the call.
                phoneIntent.setData(
                        Uri.parse("tel:" +
                            PhoneNumber
                                    .parse(store.phoneNumber)
                                    .toDialString()));
                startActivityForResult(phoneIntent, 200);
            }

            @Override
            public void navigateToStore(Store store) {
                trackEvent("Vis vei", StoreResourceProvider.getFullStoreName(store));
                markStoreSelected(store);
                shouldZoom = false;
                startActivityForResult(
                        LocationHelper.createGoogleMapsLaunchIntent(store),
                        200);
            }
        });
    }

    private void markStoreSelected(Store store) {
        lastStoreLoader.setPreferredStoreForMembership(store);
    }

    private void trackStoreView(Store store) {
        analyticsTracker.trackStoreDetailsOpenedEvent("Vis butikkdetaljer", StoreResourceProvider.getFullStoreName(store));
    }

    private void trackEvent(String category, String message) {
        analyticsTracker.trackStoreAddressOrPhoneClickEvent(category, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Code 1 is the location resolution: an accepted result restarts the tracker, a cancelled
        // one closes the map screen, and other results are ignored. Code 200 covers every store
        // action.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        locationTracker.start();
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
        // Only the selection and the zoom flag are kept; the stores and markers are fetched and
        // rebuilt after recreation.
        outState.putSerializable("active_store", selectedItem);
        outState.putBoolean("should_zoom", shouldZoom);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // getSerializable gives null when no store was selected, and the panel then stays hidden.
        selectedItem = (StoreClusterItem) state.getSerializable("active_store");
        shouldZoom = state.getBoolean("should_zoom");
        if (selectedItem != null) {
            restoreSelectedStore();
        }
    }
}
