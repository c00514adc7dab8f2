/*
 * Base for store-list screens: it gets location permission and updates, fetches nearby stores once
 * the first fix arrives, runs postal-code searches, and switches between the progress bar, the
 * list and a message view. Subclasses supply the adapter and the hooks declared at the end. This
 * class calls those hooks from callbacks of the fetch and search tasks, the search view, the
 * message view and the location provider. location, the three store lists and storeTask are shared
 * with subclasses. onStop cancels running work and records what to resume, and the next onStart
 * resumes it.
 */
package no.meldenia.members.store.list;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortevio.aquarius.utils.CollectionUtils;
import com.google.android.gms.common.api.Status;
import com.tortevio.aquarius_http.exception.RequestExecutorException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreCacheCleaner;
import no.meldenia.members.store.StoreFacade;
import no.meldenia.members.store.StoreFetcherTaskCallback;
import no.meldenia.members.store.StoreLocationSearchView;
import no.meldenia.members.store.list.view.StoresMessageView;
import no.meldenia.members.store.list.view.StoresMessageView.ErrorType;
import no.meldenia.members.utils.CoopErrorHandler;
import no.meldenia.members.utils.StoreListHelper;
import no.meldenia.members.utils.location.LocationHelper;
import no.meldenia.members.utils.location.LocationProvider;
import no.meldenia.members.utils.location.LocationReceiver;

public abstract class StoresActivity extends AppCompatActivity implements
        StoreFetcherTaskCallback, StoreSearchCallback, StoreDetailsFormatter, StoreListListener, LocationReceiver {

    /**
     * Set only by the first non-null fix in onLocationChanged and never cleared, so later fixes do
     * not refetch.
     */
    protected Location location;
    @BindView(R.id.stores_activity_layout)
    LinearLayout layoutContainer;
    @BindView(R.id.search_toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    View progressBar;
    @BindView(R.id.postal_code_search_view)
    StoreLocationSearchView postalCodeSearchView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_stores_message_view)
    StoresMessageView storesMessageView;

    protected StoresNearbyFetcherTask storeTask;
    protected UsageTrackerFacade analytics;
    protected StoreFacade storePresenter;
    /**
     * The three lists start as immutable empty lists and are replaced by callbacks rather than
     * changed in place.
     */
    protected List<Store> nearbyStores = Collections.emptyList();
    protected List<Store> searchResults = Collections.emptyList();
    protected List<Store> myStores = Collections.emptyList();

    private CoopErrorHandler errorHandler = new CoopErrorHandler(this);
    private LocationProvider locationHelper;
    /**
     * Read from EXTRA_ONLY_WITH_OFFERS and passed to nearby fetches, searches and the history
     * load.
     */
    private boolean onlyWithOffers = false;
    /**
     * These two flags are written in onStop and consumed, then cleared, by the next onStart. Both
     * are false on the first start.
     */
    private boolean resumeLocationOnStart = false;
    private boolean resumeStoreTaskOnStart = false;

    // Activity lifecycle methods

    @Override
    protected void onStart() {
        super.onStart();
        initAnalytics();
        // A pending location request takes precedence, since a new fix triggers the fetch anyway.
        if (resumeLocationOnStart) {
            checkLocationPermission();
        } else if (resumeStoreTaskOnStart) {
            fetchStores(onlyWithOffers);
        }
        resumeLocationOnStart = false;
        resumeStoreTaskOnStart = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onlyWithOffers = getIntent().getBooleanExtra("EXTRA_ONLY_WITH_OFFERS", false);
        initAnalytics();
        // initPresenter runs before initViews because the adapter built there may read myStores
        // loaded by the presenter. restoreState needs the bound views, and the permission check
        // comes last.
        initPresenter();
        initViews();
        restoreState(savedInstanceState);
        checkLocationPermission();
        initAnalytics();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (searchResults.size() > 0) {
            // Only non-empty results are saved, copied into an ArrayList so the bundle gets a
            // Serializable list.
            outState.putSerializable("searched_store_key", new ArrayList<>(searchResults));
        }
        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedState) {
        if (savedState != null && savedState.containsKey("searched_store_key")) {
            searchResults = (List<Store>) savedState.getSerializable("searched_store_key");
        }
        // Restored results are shown at once. Otherwise a focused search field has its results
        // cleared.
        if (searchResults.size() > 0) {
            showSearchResults();
        } else if (postalCodeSearchView.hasFocus()) {
            clearSearchResults();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1212 is the request code of startSettingsActivity, so returning from either settings
        // screen rechecks permission whatever the result code.
        if (requestCode == 1212) {
            checkLocationPermission();
        }
    }


    private void checkLocationPermission() {
        // Check if the ACCESS_FINE_LOCATION permission is already available.
        int locationPermission = ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION);
        // Denied leads to a permission request and granted starts location updates.
        switch (locationPermission) {

            case PackageManager.PERMISSION_DENIED:
                requestLocationPermission();
                break;

            case PackageManager.PERMISSION_GRANTED:
                startLocationUpdates();
                break;
        }
    }

    protected void startLocationUpdates() {
        // A new provider is made on each call, with this activity as both context and receiver of
        // location callbacks.
        locationHelper = new LocationProvider(this, this, false);
        locationHelper.start();
    }

    private void requestLocationPermission() {
        if (!hasLocationPermission()) {
            // 102 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{
                    permission.ACCESS_FINE_LOCATION},
                    102);
        }
    }


    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void initAnalytics() {
        analytics = new UsageTrackerFacade(this);
    }

    protected void loadStores() {
        // Loads the saved history synchronously from the presenter, filtered by the offers flag.
        myStores = storePresenter.getSelectedStoreHistory(onlyWithOffers);
    }

    protected void searchStoresAsync() {
        // Does nothing when there is no history. Otherwise it fetches refreshed data for the
        // stored ids on an IO thread and handles the result on the main thread.
        if (myStores.size() > 0) {
            Observable.just(StoreListHelper.getStoreIdsAsString(myStores))
                    .map(query -> searchStores(query))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> onMyStoresFetched(list), error -> logError(error));
        }
    }

    private List searchStores(String query) throws RequestExecutorException {
        return storePresenter.getUpdatedSelectedStoreHistory(query);
    }

    private void onMyStoresFetched(List list) {
        // The refreshed list replaces the stored history first and then the in-memory myStores.
        storePresenter.updateEntireSelectedStoreHistory(list);
        setMyStores(list);
    }

    private static void logError(Throwable error) {
        Observable.empty();
    }


    private void initViews() {
        // The layout must be set before ButterKnife.bind finds the views, and the setup calls
        // after it use those bound fields.
        setContentView(R.layout.stores_activity);
        ButterKnife.bind(this);
        initToolbar();
        setupMessageView();
        setupRecyclerView();
        updateViewState();
        setupPostalCodeSearch();
    }

    private void setupPostalCodeSearch() {
        postalCodeSearchView.setPostalCodeSearchViewCallback(this);
    }

    private void setupMessageView() {
        storesMessageView.setStoreListener(this);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // createAdapter is called only here, once per onCreate.
        recyclerView.setAdapter(createAdapter());
    }

    protected void updateViewState() {
        boolean hasNearbyStore = CollectionUtils.isNotEmpty(nearbyStores);
        boolean hasSearchResults = CollectionUtils.isNotEmpty(searchResults);

        // With neither nearby stores nor search results, as on a first create, the progress bar
        // shows until data arrives.
        if (!hasNearbyStore && !hasSearchResults) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            showContent();
        }
    }

    public void showContent() {
        progressBar.setVisibility(View.GONE);

        // The list fades in only when it was GONE, starting from alpha 0. On a visible list this
        // only hides the progress bar.
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setAlpha(0f);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setListener(null);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);

        // The list is hidden only if it is currently visible.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setListener(null);

            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 102) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startLocationUpdates();
            } else { // no permission
                onPermissionDenied();
            }
        }
    }

    private void onPermissionDenied() {
        // The fallback when location cannot be used: it shows whatever store lists exist, in
        // offers-only mode.
        showStores();
        setShowOnlyOffers(true);
        showContent();
    }

    @Override
    public void onStoresFetched(List<Store> stores) {
        nearbyStores = stores;
        trackStoreListShown(stores.size());

        // If search is visible no additional processing needed
        if (searchResults.size() == 0 && !postalCodeSearchView.hasFocus()) {
            showStores();
            setShowOnlyOffers(true);
            showContent();
        }
    }

    @Override
    public void hideResultOnStoresFetched(List<Store> stores) {
        nearbyStores = stores;
        trackStoreListShown(stores.size());
    }

    @Override
    public void onFetchStoresFailed(Exception e) {
        showContent();
        // With a null exception, content is shown without a message.
        if (e != null) {
            showError(e);
        }
    }

    @Override
    public void onStoresFetchedByPostalCode(List<Store> stores) {
        searchResults = stores;
        showMyStores();

        // The keyboard stays open on an empty result so the user can edit the query.
        if (stores.size() > 0) {
            hideKeyboard();
        }
        setShowOnlyOffers(false);
        showContent();
    }

    protected void showError(Exception e) {
        String errorText;
        // Known errors go to CoopErrorHandler; only unknown ones show an inline message of the generic
        // text plus a description.
        if (errorHandler.actionIsRequired(e)) {
            errorHandler.handleError(e);
        } else {
            // Example of the layout: the generic stores error text, a newline, then the handler's
            // message for this exception.
            StringBuilder error = new StringBuilder()
                    .append(getString(R.string.error_stores))
                    .append("\n");
            errorText = error.append(errorHandler.getErrorMessage(e)).toString();
            showErrorMessage(errorText);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before the default back handling finishes the activity.
        clearStoreCache();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both flags are computed before cancelStoreTask and stopLocationUpdates null the fields
        // they test. Location resumes if updates were running without a fix yet, and the fetch
        // resumes if a task existed but no nearby stores had arrived.
        resumeLocationOnStart = locationHelper != null && location == null;
        resumeStoreTaskOnStart = storeTask != null && nearbyStores.isEmpty();
        cancelStoreTask();
        stopLocationUpdates();
    }

    private void cancelStoreTask() {
        if (storeTask != null) {
            storeTask.cancel(true);
            // Nulling lets the subclass's fetchStores start a new task.
            storeTask = null;
        }
    }

    private void stopLocationUpdates() {
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
    }

    @Override
    public void onLocationChanged(Location currentLocation) {
        if (location == null && currentLocation != null) {
            location = currentLocation;
            fetchStores(onlyWithOffers);
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Clearing focus matters because hasFocus on the search view decides branches in
            // onStoresFetched, restoreState and onLocationRetry.
            view.clearFocus();
        }
    }

    @Override
    public void onSearchCleared() {
        showStoreList();
    }

    @Override
    public void showStoreList() {
        showStores();
        setShowOnlyOffers(false);
        showContent();
    }

    protected void showMessage(boolean isShowMessage, final String message, final ErrorType errorType) {
        // The view is made visible first in every case, even when a null type leaves its content
        // unchanged.
        storesMessageView.setVisibility(View.VISIBLE);

        if (isShowMessage) {
            showMessageWithType(message, errorType);
        } else {
            showMessageOfType(errorType);
        }
    }

    private void showMessageWithType(String message, ErrorType errorType) {
        // Only RETRY uses the passed text, and the settings types set their own. SEARCH_TIP and
        // NO_RESULT are ignored on this path.
        if (errorType == null) {
            return;
        }
        switch (errorType) {
            case RETRY:
                showRetryMessage(message);
                break;

            case OPEN_LOCATION_SETTING:
                showLocationSettingMessage();
                break;

            case OPEN_PERMISSION_SETTING:
                showPermissionSettingMessage();
                break;
        }
    }

    private void showRetryMessage(String message) {
        storesMessageView.setMessageType(ErrorType.RETRY);
        storesMessageView.setMessage(message);
        storesMessageView.showRetryError();
    }

    private void showLocationSettingMessage() {
        storesMessageView.setMessageType(ErrorType.OPEN_LOCATION_SETTING);
        storesMessageView.showOpenLocationError();
        storesMessageView.setMessage(getString(R.string.stores_unable_to_find_position));
    }

    private void showPermissionSettingMessage() {
        storesMessageView.setMessageType(ErrorType.OPEN_PERMISSION_SETTING);
        storesMessageView.showOpenSettingsError();
        storesMessageView.setMessage(getString(R.string.stores_location_permission_not_activated));
    }

    private void showMessageOfType(ErrorType errorType) {
        if (errorType == null) {
            return;
        }
        switch (errorType) {
            case SEARCH_TIP:
                showSearchTipMessage();
                break;

            // Any type other than SEARCH_TIP, including RETRY, shows the no-result text here.
            default:
                showNoResultMessage();
                break;
        }
    }

    private void showSearchTipMessage() {
        storesMessageView.setMessage(getString(R.string.stores_postal_code_search_tip_text));
        storesMessageView.showAlignedMessage();
    }

    private void showNoResultMessage() {
        storesMessageView.setMessage(getString(R.string.stores_no_result_error_text));
        storesMessageView.hideAction();
    }

    protected ErrorType getMessageType() {
        // Location services being off is checked before permission. RETRY is returned only when
        // both are fine.
        if (!LocationHelper.isLocationEnabled(this)) {
            return ErrorType.OPEN_LOCATION_SETTING;
        } else if (!hasLocationPermission()) {
            return ErrorType.OPEN_PERMISSION_SETTING;
        }
        return ErrorType.RETRY;
    }

    protected void hideMessage() {
        storesMessageView.setVisibility(View.GONE);
    }

    @Override
    public void onLocationRetryRequested() {
        showStoreList();
    }

    @Override
    public void onSearchSubmitted(String query) {
        // A new task is started on each submit, and earlier search tasks are not cancelled here.
        StoreSearchTask task =
                new StoreSearchTask(this, this, query, onlyWithOffers);
        task.execute();
        hideMessage();
        showLoading();
    }

    @Override
    public void onSearchFocused() {
        // Nearby fetching and location updates stop while the user types, so their results cannot
        // replace the list. The list is emptied until a search result arrives.
        cancelStoreTask();
        stopLocationUpdates();
        showContent();
        hideMessage();
        clearSearchResults();
        setShowOnlyOffers(true);
    }

    @Override
    public void onSearchReset() {
        // Example: with 0 nearby stores and 0 of my stores the sizes match, so a fresh nearby
        // fetch runs instead of a local reset.
        if (nearbyStores.size() == myStores.size()) {
            fetchStores(onlyWithOffers);
        } else {
            resetSearch();
        }
        hideKeyboard();
    }

    private void resetSearch() {
        searchResults = Collections.emptyList();
        loadStores();
        showStores();
        // The message stays visible when there are no nearby stores, keeping the empty-state
        // prompt.
        if (nearbyStores.size() > 0) {
            hideMessage();
        }
        setShowOnlyOffers(true);
    }


    @Override
    public void clearStoreCache() {
        StoreCacheCleaner task = new StoreCacheCleaner(this);
        task.clean();
    }

    @Override
    public void onSearchTextCleared() {
        showMessage(false, null, StoresMessageView.ErrorType.SEARCH_TIP);
        progressBar.setVisibility(View.GONE);
        postalCodeSearchView.showCloseIcon();
    }

    @Override
    public void onSearchTextChanged() {
        hideMessage();
    }

    @Override
    public void openAppSettings() {
        // Opens this app's system details screen, and the return comes back through request code
        // 1212.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:no.meldenia.members"));

        startSettingsActivity(intent);
    }

    @Override
    public void openLocationSettings() {
        startSettingsActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void startSettingsActivity(Intent request) {
        startActivityForResult(request, 1212);
    }

    @Override
    public void onLocationRetry() {
        showLoading();
        hideMessage();
        // A focused search field reruns the search, and otherwise the nearby fetch is retried.
        if (postalCodeSearchView.hasFocus()) {
            postalCodeSearchView.performSearch();
        } else {
            fetchStores(onlyWithOffers);
        }
    }

    private void setMyStores(List<Store> stores) {
        myStores = stores;
    }

    @Override
    public void onResolutionRequired(Status status) {
    }

    @Override
    public void onLocationServicesUnavailable() {
        // Unavailable, disabled and failed location all take the same fallback as a denied
        // permission.
        onPermissionDenied();
    }

    @Override
    public void onLocationServicesDisabled() {
        onPermissionDenied();
    }

    @Override
    public void onLocationFailed() {
        onPermissionDenied();
    }

    /**
     * Subclass hooks called from the callbacks above. createAdapter runs once during onCreate, and
     * initPresenter runs before it.
     */
    protected abstract void setShowOnlyOffers(boolean showOnlyOffers);

    protected abstract void showErrorMessage(String error);

    protected abstract void fetchStores(boolean showOnlyOffers);

    protected abstract void trackStoreListShown(int noOfStore);

    protected abstract void showSearchResults();

    protected abstract void initPresenter();

    abstract void initToolbar();

    protected abstract void showStores();

    protected abstract void showMyStores();

    protected abstract void clearSearchResults();

    protected abstract RecyclerView.Adapter createAdapter();
}
