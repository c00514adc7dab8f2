package no.meldenia.members.store.list;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tortevio.util.phone.PhoneNumber;

import io.reactivex.g_2;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.LastStoreLoader;
import no.meldenia.members.store.StoreOffersActivity;
import no.meldenia.members.store.list.adapter.StoreListListener;
import no.meldenia.members.store.list.adapter.StoresAdapter;
import no.meldenia.members.store.list.view.StoresMessageView;
import no.meldenia.members.store.maps.ChainResources;
import no.meldenia.members.store.maps.StoreMapActivity;
import no.meldenia.members.utils.StoreListFilter;
import no.meldenia.members.utils.ToolbarHelper;
import no.meldenia.members.utils.maps.DirectionsIntents;

/**
 * Store list screen that shows the user's own stores first and then nearby stores, and starts
 * offers, calls or directions for a chosen store.
 */
public class StoresAndOpeningHoursActivity extends StoresActivity implements StoreListListener, StoreActionListener {

  private StoresAdapter storesAdapter;

  public static Intent createIntent(final Context context) {
    return new Intent(context, StoresAndOpeningHoursActivity.class);
  }

  @Override
  protected void showSearchResults() {
    setupRecyclerView();
  }

  @Override
  void initToolbar() {
    // The toolbar has to be installed before g() is used on the next lines to set the back arrow
    // and title.
    a(toolbar);
    g().f(true);
    g().a(true);
    g().a(R.string.content_description_back);
    ToolbarHelper.setTitle(g(), StoresAndOpeningHoursActivity.this, getString(R.string.find_store_title));
  }

  @Override
  protected void initPresenter() {
    // The presenter has to exist before loadStores and searchStoresAsync run, since both go
    // through storePresenter.
    storePresenter = new LastStoreLoader(this);
    loadStores();
    searchStoresAsync();

  }

  @Override
  protected RecyclerView.a_2 createAdapter() {
    // The adapter is kept in a field because the filter, scroll and selection calls later in this
    // class use it directly.
    storesAdapter = new StoresAdapter(this, this, this);
    return storesAdapter;
  }

  @Override
  protected void setShowOnlyOffers(boolean showOnlyOffers) {
    // Setting the flag alone does not redraw the list; refresh() is what applies it.
    storesAdapter.setOnlyWithOffers(showOnlyOffers);
    storesAdapter.refresh();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.find_store_menu, menu);
    return true;
  }

  @Override
  public void onNearbyStoresLoaded(List<Store> nearbyStores) {
    // Fall back to my stores when no stores are nearby.
    if (nearbyStores.size() == 0) {
      // An empty nearby result is swapped for myStores, so the list is not left blank when
      // location gives no hits.
      nearbyStores = myStores;
    }
    super.onNearbyStoresLoaded(nearbyStores);
  }

  @Override
  protected void fetchStores(boolean showOnlyOffers) {
    // fetchStores2 runs on the scheduler passed to b(), and the result is delivered on the one
    // passed to a(), so onNearbyStoresLoaded reaches the views on that thread.
    g_2.a(showOnlyOffers)
        .a(aBoolean -> fetchStores2(aBoolean))
        .b(io.reactivex.g.a_2.b())
        .a(io.reactivex.a.b.a_2.a())
        .a(this::onNearbyStoresLoaded, e -> logError(e));
  }

  private void logError(Throwable e) {
    // On failure, an empty list is passed on first, so the fallback to myStores still runs before
    // the error is shown.
    onNearbyStoresLoaded(Collections.emptyList());
    // The cast assumes every error from the chain is an Exception; an Error subclass would throw
    // ClassCastException here.
    showError((Exception) e);
  }


  private List<Store> fetchStores2(boolean showOnlyOffers1) throws IOException, ClassNotFoundException {
    return storePresenter.loadStores(location, showOnlyOffers1);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.find_store_menu_show_map:
        showMap();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  protected void showMap() {
    // The current selection is saved to the presenter before the map opens, so it can be restored
    // on return.
    onPermissionDenied();

    Intent intent = StoreMapActivity.createIntent(this);
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity started from this screen uses request code 1, so returning from any of them
    // rebuilds the list.
    if (requestCode == 1) {
      setupRecyclerView();
    }
  }

  private void setupRecyclerView() {
    // With no search results, the presenter's last stores are read and the result is discarded.
    if (searchResults.size() == 0) {
      cancelStoreTask();
    }
    int selectedIndex = storePresenter.getSelectedIndex();
    if (searchResults.size() > 0) {
      postalCodeSearchView.prepareForResults();
      showMyStores();
      // scrollToPosition ignores -1, so a presenter with no selection leaves the scroll where it
      // is.
      scrollToPosition(selectedIndex);
    } else {
      showLoading();
    }
  }

  private void scrollToPosition(int selectedIndex) {
    if (selectedIndex > -1) {
      storesAdapter.setSelectedPosition(selectedIndex);
      storesAdapter.clearSelection();
      storesAdapter.refresh();
      scrollToSelected();
    }
  }

  private void showLoading() {
    loadStores();

    // With no nearby stores yet, the view state is refreshed and location updates start; otherwise
    // the cached nearby list is shown at the top.
    if (nearbyStores.size() == 0) {
      updateViewState();
      startLocationUpdates();
    } else {
      // filterOutMyStores keeps stores that are already in the user's list from showing a second
      // time in the nearby section.
      storesAdapter.setStores(StoreListFilter.filterOutMyStores(nearbyStores, myStores), true,
          getString(R.string.stores_nearby_none_nearby_message));
      scrollToPosition(0);
    }
  }

  @Override
  public void openStoreOffers(Store store) {
    selectStore(store);
    startActivityForResult(StoreOffersActivity.createIntentForStore(this, store),
        1);
  }

  @Override
  public void callStore(Store store) {
    selectStore(store);
    trackEvent("Ring", ChainResources.getStoreAnalyticsLabel(store));
    Intent intent = new Intent(Intent.ACTION_DIAL);
    // The number is normalised by PhoneNumber before the tel: URI is built; ACTION_DIAL only opens
    // the dialer and does not place the call.
    intent.setData(Uri.parse("tel:" + PhoneNumber.parse(store.phoneNumber).toDialString()));
    startActivityForResult(intent, 1);
  }

  @Override
  public void navigateToStore(Store store) {
    selectStore(store);
    trackEvent("Vis vei", ChainResources.getStoreAnalyticsLabel(store));
    Intent directionsIntent = DirectionsIntents.createDirectionsIntent(store);
    startActivityForResult(directionsIntent, 1);
  }

  private void selectStore(Store store) {
    setSelectedStore(store);
    onPermissionDenied();
    // With search results, the adapter's selected position is stored; otherwise the index falls
    // back to 0.
    if (searchResults.size() > 0) {
      stopLocationUpdates();
      setSelectedIndex(storesAdapter.getSelectedPosition());
    } else {
      setSelectedIndex(0);
    }
  }

  private void onPermissionDenied() {
    stopLocationUpdates();
    setSelectedIndex(storesAdapter.getSelectedPosition());
  }

  @Override
  protected void showStores() {
    // Nearby stores are deduplicated against myStores only when the user has stores of their own.
    if (myStores.size() > 0) {
      storesAdapter
          .setStores(StoreListFilter.filterOutMyStores(nearbyStores, myStores), true,
              getString(R.string.stores_nearby_none_nearby_message));
    } else {
      storesAdapter.setStores(nearbyStores, true,
          getString(R.string.stores_nearby_none_nearby_message));
    }

    scrollToPosition(storePresenter.getSelectedIndex());
  }

  @Override
  protected void showMyStores() {
    // Search results are shown without the nearby-none message, which is passed as null.
    storesAdapter.setStores(searchResults, false, null);
    showContent();
  }

  @Override
  protected void showErrorMessage(String applicationErrorMessage) {
    showStatusMessageWithStores(true,  applicationErrorMessage,
        StoresMessageView.ErrorType.RETRY, nearbyStores);
  }

  @Override
  protected void clearSearchResults() {
    storesAdapter.clearStores();
  }

  @Override
  protected void trackStoreListShown(int selectedPosition) {
    analytics.trackScreen(this, "Butikker og åpningstider", "storesAndOpeningHours", selectedPosition);
  }

  @Override
  public void hideMessage() {
    super.hideMessage();
  }

  @Override
  public void showStatusMessageWithStores(boolean clearList, String message, StoresMessageView.ErrorType errorType,
      List<Store> storeList) {
    showMessage(clearList, message, errorType);
  }

  @Override
  public void showMessage(boolean clearList, String message, StoresMessageView.ErrorType errorType) {
    super.showMessage(clearList, message, errorType);
  }


  @Override
  public void requestLocationPermission() {
    // Scrolls to the last row; with an empty adapter the target is -1.
    recyclerView.b(storesAdapter.getCount() - 1);
  }

  public void scrollToSelected() {
    recyclerView.b(storesAdapter.getSelectedPosition());
  }

  @Override
  public void openStoreDetails(Store store) {
    analytics.trackAction("Vis butikkdetaljer", ChainResources.getStoreAnalyticsLabel(store));
  }

  @Override
  public boolean initAnalytics() {
    // True only while the message view is visible.
    return storesMessageView.getVisibility() == View.VISIBLE;
  }

  @Override
  public List<Store> initViews() {
    return searchResults;
  }

  @Override
  public List<Store> setupPostalCodeSearch() {
    return myStores;
  }

  public void setSelectedStore(Store store){
    storePresenter.setSelectedStore(store);
  }

  @Override
  public StoresMessageView.ErrorType getMessageType() {
    return super.getMessageType();
  }

  @Override
  public Location setupMessageView() {
    return location;
  }

  private void trackEvent(String category, String action) {
    analytics.trackEvent(category, action);
  }

  private List<Store> cancelStoreTask() {
    return storePresenter.getLastStores();
  }

  private void stopLocationUpdates() {
    storePresenter.cacheStores(searchResults);
  }

  private void setSelectedIndex(int selectedIndex) {
    storePresenter.setSelectedIndex(selectedIndex);
  }

  @Override
  public void onBackPressed() {
    // The presenter state is cleared on leaving, so the next visit does not restore an old
    // selection or cached list.
    storePresenter.reset();
    super.onBackPressed();
  }


}
