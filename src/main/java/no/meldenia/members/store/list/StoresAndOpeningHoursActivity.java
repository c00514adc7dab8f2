/*
 * Drives a store list screen on top of StoresActivity. It loads stores through a StoreFacade,
 * fetches nearby stores off the main thread, and feeds a StoreAdapter with either postal code
 * search results or a merged nearby-and-saved list. Each row action (offers, call, directions) and
 * the map first records the chosen store, the search results and the adapter's active row in the
 * facade. It then starts another activity with request code 1, and onActivityResult rebuilds the
 * list from those saved values when that activity returns. The superclass shares searchResults,
 * nearbyStores, myStores, location and storePresenter with it.
 */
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.StoreFacade;
import no.meldenia.members.store.StoreOffersActivity;
import no.meldenia.members.store.list.adapter.StoreAdapter;
import no.meldenia.members.store.list.adapter.StoreAdapterInterface;
import no.meldenia.members.store.list.view.StoresMessageView;
import no.meldenia.members.store.maps.StoreMapActivity;
import no.meldenia.members.store.maps.StoreResourceProvider;
import no.meldenia.members.utils.FontHelper;
import no.meldenia.members.utils.StoreListHelper;
import no.meldenia.members.utils.location.LocationHelper;

public class StoresAndOpeningHoursActivity extends StoresActivity implements StoreAdapterInterface, StoreActionListener {

  /**
   * Assigned only in createAdapter, so it stays null until the superclass has asked for the
   * adapter; every method below that touches it depends on that.
   */
  private StoreAdapter storesAdapter;

  public static Intent createIntent(final Context context) {
    return new Intent(context, StoresAndOpeningHoursActivity.class);
  }

  @Override
  protected void showSearchResults() {
    setupRecyclerView();
  }

  @Override
  void initToolbar() {
    // The toolbar has to be installed before getSupportActionBar() is used on the next lines to set
    // the back arrow and title.
    setSupportActionBar(toolbar);
    getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeActionContentDescription(R.string.content_description_back);
    FontHelper.setActionBarFont(getSupportActionBar(), StoresAndOpeningHoursActivity.this, getString(R.string.find_store_title));
  }

  @Override
  protected void initPresenter() {
    // storePresenter is assigned before loadStores and searchStoresAsync are called, so any
    // override they reach that reads the facade finds it set.
    storePresenter = new StoreFacade(this);
    loadStores();
    searchStoresAsync();

  }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    // The activity is passed three times because it serves both as the context and as the
    // StoreAdapterInterface and StoreActionListener the adapter calls back.
    storesAdapter = new StoreAdapter(this, this, this);
    return storesAdapter;
  }

  @Override
  protected void setShowOnlyOffers(boolean showOnlyOffers) {
    // The offers-only flag is forwarded as the adapter's show-distance setting, and
    // notifyDataSetChanged redraws every row so the change is visible at once.
    storesAdapter.setShouldShowDistance(showOnlyOffers);
    storesAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.find_store_menu, menu);
    return true;
  }

  @Override
  public void onStoresFetched(List<Store> nearbyStores) {
    // Fall back to my stores when no stores are nearby.
    if (nearbyStores.size() == 0) {
      nearbyStores = myStores;
    }
    super.onStoresFetched(nearbyStores);
  }

  @Override
  protected void fetchStores(boolean showOnlyOffers) {
    // fetchNearbyStores runs on the scheduler passed to subscribeOn(), and the result is delivered
    // on the one passed to observeOn(), so onStoresFetched reaches the views on that thread.
    Observable.just(showOnlyOffers)
        .map(onlyWithOffers -> fetchNearbyStores(onlyWithOffers))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onStoresFetched, e -> logError(e));
  }

  /**
   * Called on the main thread for any failure in fetchStores. It first goes through
   * onStoresFetched with an empty list, which the override above turns into myStores, so the list
   * still shows the user's own stores under the error.
   */
  private void logError(Throwable e) {
    onStoresFetched(Collections.emptyList());
    showError((Exception) e);
  }


  /**
   * Runs inside the map step on the io scheduler; RxJava's map function may throw checked
   * exceptions, and each one declared here ends up in logError.
   */
  private List<Store> fetchNearbyStores(boolean showOnlyOffers) throws IOException, ClassNotFoundException, RequestExecutorException {
    return storePresenter.getStoresNearbyWithStoreOffers(location, showOnlyOffers);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home goes through onBackPressed so the facade's postal search stores are cleared as on a
    // hardware back press.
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
    // Saves the current search results and active row position in the facade before the map opens,
    // so setupRecyclerView can restore them when the map returns with request code 1.
    onPermissionDenied();

    Intent intent = StoreMapActivity.createIntent(this);
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity this class starts uses request code 1, so returning from the map, offers,
    // dialer or directions all rebuild the list from the saved state.
    if (requestCode == 1) {
      setupRecyclerView();
    }
  }

  private void setupRecyclerView() {
    // With no search results, the presenter's last stores are read back into searchResults.
    if (searchResults.size() == 0) {
      searchResults = cancelStoreTask();
    }
    // The saved position is read before branching; scrollToPosition ignores any value below 0, so
    // no row is expanded when nothing valid was saved.
    int selectedIndex = storePresenter.getLastActiveStorePosition();
    // For example, after returning from the dialer, cancelStoreTask yields the saved postal
    // results, so they are shown and the saved row reopens; with nothing saved, the nearby path in
    // showLoading runs instead.
    if (searchResults.size() > 0) {
      postalCodeSearchView.prepareForResults();
      showMyStores();
      scrollToPosition(selectedIndex);
    } else {
      showLoading();
    }
  }

  /**
   * Marks the row active, inserts its child details row after it, redraws, then scrolls to
   * whatever position the adapter now reports as active.
   */
  private void scrollToPosition(int selectedIndex) {
    if (selectedIndex > -1) {
      storesAdapter.updateActiveItemPosition(selectedIndex);
      storesAdapter.insertChildOfActiveItem();
      storesAdapter.notifyDataSetChanged();
      scrollToSelected();
    }
  }

  private void showLoading() {
    // With no nearby stores yet, the view state is updated and location updates start. Otherwise
    // the merged list is shown right away with its first row expanded.
    loadStores();

    if (nearbyStores.size() == 0) {
      updateViewState();
      startLocationUpdates();
    } else {
      // StoreListHelper.mergeLists keeps stores that are already in the user's list from showing a second
      // time in the nearby section.
      storesAdapter.prepare(StoreListHelper.mergeLists(nearbyStores, myStores), true,
          getString(R.string.stores_nearby_none_nearby_message));
      // Position 0 is the first row of the merged list just prepared.
      scrollToPosition(0);
    }
  }

  @Override
  public void openStoreOffers(Store store) {
    // Selection state is saved before leaving so the list can be rebuilt at this row on return.
    selectStore(store);
    startActivityForResult(StoreOffersActivity.createIntentForStore(this, store),
        1);
  }

  @Override
  public void callStore(Store store) {
    selectStore(store);
    trackEvent("Ring", StoreResourceProvider.getFullStoreName(store));
    // ACTION_DIAL only opens the dialer with the number filled in. The number is parsed and turned
    // into its dial form before being put after the tel: scheme.
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + PhoneNumber.parse(store.phoneNumber).toDialString()));
    startActivityForResult(intent, 1);
  }

  @Override
  public void navigateToStore(Store store) {
    selectStore(store);
    trackEvent("Vis vei", StoreResourceProvider.getFullStoreName(store));
    Intent directionsIntent = LocationHelper.createGoogleMapsLaunchIntent(store);
    startActivityForResult(directionsIntent, 1);
  }

  /**
   * Always records the store in the facade history and saves the search results and active row
   * position. With empty searchResults the saved position is then overwritten with 0, so, for
   * example, a tap on the third nearby row is restored as position 0.
   */
  private void selectStore(Store store) {
    setSelectedStore(store);
    onPermissionDenied();
    if (searchResults.size() > 0) {
      stopLocationUpdates();
      setSelectedIndex(storesAdapter.getActiveStoreItemPosition());
    } else {
      setSelectedIndex(0);
    }
  }

  /**
   * Stores the current searchResults and the adapter's active row position in the facade; nothing
   * else happens here.
   */
  private void onPermissionDenied() {
    stopLocationUpdates();
    setSelectedIndex(storesAdapter.getActiveStoreItemPosition());
  }

  @Override
  protected void showStores() {
    // With saved stores, nearby and saved stores are merged. Without any, nearby stores are shown
    // alone. Both cases pass the same empty-list message and then reopen the last active row.
    if (myStores.size() > 0) {
      storesAdapter
          .prepare(StoreListHelper.mergeLists(nearbyStores, myStores), true,
              getString(R.string.stores_nearby_none_nearby_message));
    } else {
      storesAdapter.prepare(nearbyStores, true,
          getString(R.string.stores_nearby_none_nearby_message));
    }

    scrollToPosition(storePresenter.getLastActiveStorePosition());
  }

  @Override
  protected void showMyStores() {
    // Postal code search results are prepared with the flag false and no empty message, unlike the
    // nearby lists, and then the content is shown.
    storesAdapter.prepare(searchResults, false, null);
    showContent();
  }

  @Override
  protected void showErrorMessage(String applicationErrorMessage) {
    // Errors from this screen always clear the list and offer the RETRY message type.
    determineErrorMessageViewVisibility(true,  applicationErrorMessage,
        StoresMessageView.ErrorType.RETRY, nearbyStores);
  }

  @Override
  protected void clearSearchResults() {
    storesAdapter.hideNearbyStores();
  }

  @Override
  protected void trackStoreListShown(int selectedPosition) {
    analytics.trackStoreReceivedEvent("Butikker og åpningstider", selectedPosition);
  }

  @Override
  public void hideStoresMessageView() {
    super.hideMessage();
  }

  @Override
  public void determineErrorMessageViewVisibility(boolean clearList, String message, StoresMessageView.ErrorType errorType,
      List<Store> storeList) {
    showMessage(clearList, message, errorType);
  }

  @Override
  public void showMessage(boolean clearList, String message, StoresMessageView.ErrorType errorType) {
    super.showMessage(clearList, message, errorType);
  }


  @Override
  public void scrollToBottom() {
    // The last row is item count minus one; with 5 items this scrolls to position 4.
    recyclerView.scrollToPosition(storesAdapter.getItemCount() - 1);
  }

  public void scrollToSelected() {
    recyclerView.scrollToPosition(storesAdapter.getActiveStoreItemPosition());
  }

  @Override
  public void trackStoreDetailsOpened(Store store) {
    analytics.trackStoreDetailsOpenedEvent("Vis butikkdetaljer", StoreResourceProvider.getFullStoreName(store));
  }

  @Override
  public boolean isMessageViewVisible() {
    return storesMessageView.getVisibility() == View.VISIBLE;
  }

  @Override
  public List<Store> getPostalCodeStores() {
    // Returns the field itself, not a copy, so the adapter sees later reassignments only if it
    // calls again.
    return searchResults;
  }

  @Override
  public List<Store> getSelectedStoreHistory() {
    return myStores;
  }

  public void setSelectedStore(Store store){
    storePresenter.updateSelectedStoreHistory(store);
  }

  @Override
  public StoresMessageView.ErrorType determineMessageType() {
    return super.getMessageType();
  }

  @Override
  public Location getCurrentLocation() {
    return location;
  }

  private void trackEvent(String category, String action) {
    analytics.trackStoreAddressOrPhoneClickEvent(category, action);
  }

  private List<Store> cancelStoreTask() {
    // Reads back the postal search stores held by the facade, such as those handed over by
    // stopLocationUpdates.
    return storePresenter.getStoresFromPostalCodeSearch();
  }

  private void stopLocationUpdates() {
    // Hands the current searchResults to the facade; this is the write side that cancelStoreTask
    // reads.
    storePresenter.savedStoresFromPostalCodeSearch(searchResults);
  }

  private void setSelectedIndex(int selectedIndex) {
    storePresenter.saveActiveStorePositionForPostalCodeSearch(selectedIndex);
  }

  @Override
  public void onBackPressed() {
    // The facade's postal search stores are cleared before the screen is left.
    storePresenter.clearPostalSearchStores();
    super.onBackPressed();
  }


}
