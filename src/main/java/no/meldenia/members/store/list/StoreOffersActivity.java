/*
 * Shows a store picker that combines the user's earlier chosen stores with nearby stores or
 * postal-code search results in one list with section headers, and hands back or opens the store
 * the user taps. StoresActivity drives location, fetching and searching and calls the hooks
 * overridden here, and each hook forwards to the inner adapter. The adapter keeps its own nearby,
 * displayed and my-stores lists and maps list positions around the header rows. Intent extras are
 * read before the base onCreate runs, so the chain type and stack flag are set before any setup
 * uses them.
 */
package no.meldenia.members.store.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.domain.offer.StoreChainType;
import no.meldenia.members.my_offers.OfferResourceProvider;
import no.meldenia.members.store.StoreDistanceHelper;
import no.meldenia.members.store.StoreFacade;
import no.meldenia.members.store.list.view.FindStoreParentView;
import no.meldenia.members.store.list.view.StoreSectionHeaderView;
import no.meldenia.members.store.list.view.StoresMessageView.ErrorType;
import no.meldenia.members.store.maps.StoreResourceProvider;
import no.meldenia.members.utils.FontHelper;
import no.meldenia.members.utils.StoreListHelper;

public class StoreOffersActivity extends StoresActivity {

    /**
     * When true, tapping a store starts a new activity instead of setting a result, and this
     * screen finishes in both cases.
     */
    private boolean singleActivityStack;
    private StoreOffersAdapter adapter;
    /**
     * Stays null when the intent has no chain extra, and getChainKey then returns null.
     */
    protected StoreChainType storeChainType;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createStoreAdapter();
    }

    @Override
    protected void showSearchResults() {
        showContent();
        adapter.showSearchResults();
    }

    /**
     * EXTRA_ONLY_WITH_OFFERS is read by StoresActivity.onCreate and the other two keys by
     * readIntentExtras, so these key strings must match those reads.
     */
    public static Intent createIntent(Context context,
                                      boolean showOnlyOffers,
                                      boolean isSingleActivityStack,
                                      StoreChainType storeChainType) {

        final Intent intent = new Intent(context, StoreOffersActivity.class);
        intent.putExtra("EXTRA_ONLY_WITH_OFFERS", showOnlyOffers);
        intent.putExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK", isSingleActivityStack);
        intent.putExtra("EXTRA_STORE_CHAIN_TYPE", storeChainType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate because the base onCreate runs initPresenter, view setup
        // and the location check, which can lead to fetchStores and the adapter reading these
        // fields.
        readIntentExtras();
        super.onCreate(savedInstanceState);
    }

    private void readIntentExtras() {
        // The hasExtra checks keep the defaults (false and null) when the activity is started
        // without these extras.
        if (getIntent().hasExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK")) {
            singleActivityStack = getIntent().getBooleanExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK", false);
        }

        if (getIntent().hasExtra("EXTRA_STORE_CHAIN_TYPE")) {
            storeChainType = (StoreChainType) getIntent().getSerializableExtra("EXTRA_STORE_CHAIN_TYPE");
        }
    }

    @Override
    protected void initPresenter() {
        // The base onCreate calls this before initViews, so loadStores fills myStores before
        // createAdapter builds the adapter that copies it.
        storePresenter = new StoreFacade(this);
        loadStores();
    }

    protected StoreOffersAdapter createStoreAdapter() {
        adapter = new StoreOffersAdapter();
        return adapter;
    }

    @Override
    protected void setShowOnlyOffers(boolean showOnlyOffers) {
        // The flag is passed into every bound row, so the whole list is redrawn rather than single
        // items.
        adapter.setOnlyOffers(showOnlyOffers);
        adapter.notifyDataSetChanged();
    }

    /**
     * The caller reads the chosen Store as a Serializable under EXTRA_STORE from the result
     * intent.
     */
    private Intent createResultIntent(Store store) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_STORE", store);

        final Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void fetchStores(boolean showOnlyOffers) {
        // Only one fetch runs at a time: a call made while a task is pending or running is
        // dropped. onStop cancels the task and nulls the field, so the next call starts a fresh
        // task.
        if (storeTask == null ||
                storeTask.getStatus() == AsyncTask.Status.FINISHED) {

            storeTask = new StoresNearbyFetcherTask(this, this, location,
                    showOnlyOffers, true, getChainKey());
            storeTask.execute();
        }
    }

    /**
     * Returns null when no chain type was passed in, and that null goes to StoresNearbyFetcherTask
     * unchanged.
     */
    private String getChainKey() {
        if (storeChainType != null) {
            return OfferResourceProvider.Companion.getChainIdForType(storeChainType);
        }

        return null;
    }

    @Override
    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.content_description_back);
        FontHelper.setActionBarFont(getSupportActionBar(), this, getString(R.string.stores_nearby_title));
    }

    @Override
    protected void showStores() {
        // The message is hidden first because showNearbyStores may show it again when the nearby
        // list is empty.
        hideMessage();
        adapter.showNearbyStores();
    }

    @Override
    protected void showErrorMessage(String error) {
        adapter.showError(error);
    }

    @Override
    protected void showMyStores() {
        // Postal-code results go through the same adapter path as restored search results.
        showContent();
        adapter.showSearchResults();
    }

    @Override
    protected void clearSearchResults() {
        adapter.clearResults();
    }

    @Override
    protected void trackStoreListShown(int noOfStore) {
        analytics.trackStoreReceivedEvent("Kundeavis - velg butikk", noOfStore);
    }

    /**
     * The distance is rounded to a whole number and sent as text, for example 1234.6 becomes
     * "1235". When it cannot be computed, such as before any location fix, the literal text "null"
     * is sent.
     */
    private void trackStoreSelected(Store store) {
        if (StoreDistanceHelper.canComputeStoreDistance(store, location)) {
            int distance = Math.round(StoreDistanceHelper.computeDistance(store, location));
            analytics.trackSelectionOfNewStoreEvent(StoreResourceProvider.getFullStoreName(store), String.valueOf(distance));
        } else {
            analytics.trackSelectionOfNewStoreEvent(StoreResourceProvider.getFullStoreName(store), "null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in initToolbar, acts as back, which also
        // clears the store cache in StoresActivity.onBackPressed.
        onBackPressed();
        return true;
    }

    /**
     * Rows are either section headers (view type 4) or stores. displayedStores holds only stores,
     * so getItemCount adds the header count and toDataPosition removes headers when turning a row
     * position into a list index.
     */
    private class StoreOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Set by clearResults and reset by showNearbyStores. While true, no header rows are
         * counted and showError does not rebuild the list, so the list stays empty while a search
         * is pending.
         */
        private boolean noSearchResults;
        private List<Store> nearbyStores = Collections.emptyList();
        private List<Store> displayedStores = Collections.emptyList();
        /**
         * Holds the list the activity had when this adapter was built, and later reassignments of
         * the activity's field are not seen here.
         */
        private List<Store> myStores = StoreOffersActivity.this.myStores;

        /**
         * A StoreFacade separate from the activity's storePresenter, used for the preferred store
         * and the selection history.
         */
        private StoreFacade presenter = new StoreFacade(StoreOffersActivity.this);
        private boolean showOnlyOffers;
        /**
         * Starts as the stored preferred store, and the row whose store equals it is drawn as
         * selected.
         */
        private Store selectedStore = presenter.getPreferredStoreForMembership();

        StoreOffersAdapter() {
            copyMyStores();
        }

        private void copyMyStores() {
            // A copy, so the clear() in refreshDisplayed empties this list and not the activity's
            // myStores.
            displayedStores = new ArrayList<>(myStores);
        }


        void showSearchResults() {
            // nearbyStores shares the search-result list while displayedStores gets its own copy.
            // When there are no results, showMessage with false goes through showMessageOfType and
            // shows the no-result text.
            nearbyStores = searchResults;
            displayedStores = new ArrayList<>(searchResults);

            if (displayedStores.size() == 0) {
                showMessage(false, null, ErrorType.NO_RESULT);
            }
        }

        void showNearbyStores() {
            noSearchResults = false;
            nearbyStores = StoreOffersActivity.this.nearbyStores;
            // The message type reflects the location state: settings prompts when location is off
            // or not permitted, otherwise retry. The none-nearby text is shown only for the retry
            // type, because the settings types set their own text.
            ErrorType errorType = getMessageType();

            if (nearbyStores.size() == 0) {
                showMessage(true, getString(R.string.stores_nearby_none_nearby_message), errorType);
            }
            // Rebuilds even when nothing is nearby, so the user's earlier chosen stores still
            // appear.
            refreshDisplayed();
        }

        void showError(String error) {
            showMessage(true, error, ErrorType.RETRY);
            if (!noSearchResults) {
                refreshDisplayed();
            }
        }

        void clearResults() {
            // Both lists point to the same empty immutable list, and with noSearchResults set
            // getItemCount returns 0.
            nearbyStores = Collections.emptyList();
            displayedStores = nearbyStores;
            noSearchResults = true;
        }

        private void refreshDisplayed() {
            displayedStores.clear();
            // The old list is emptied before the reference is replaced, and the combined order of
            // nearby and my stores is decided by StoreListHelper.mergeLists.
            displayedStores = StoreListHelper.mergeLists(nearbyStores, myStores);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // 4 is the value getItemViewType returns for header rows, and any other type builds a
            // store row.
            if (viewType == 4) {
                final StoreSectionHeaderView view = new StoreSectionHeaderView(StoreOffersActivity.this);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                viewHolder = new SectionHeaderViewHolder(view);
            } else {
                final FindStoreParentView view = new FindStoreParentView(StoreOffersActivity.this);
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                viewHolder = new FindStoreViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FindStoreViewHolder) {
                // The adapter position is shifted past the header rows above it. Expand icon and
                // opening hours are hidden in this picker.
                final Store store = displayedStores.get(toDataPosition(position));
                final FindStoreViewHolder storeHolder = (FindStoreViewHolder) holder;
                storeHolder.view.bind(store, createClickListener(store), location, showOnlyOffers);
                storeHolder.view.setExpandIconVisible(false);
                storeHolder.view.setOpeningHoursVisible(false);

                if (store.equals(selectedStore)) {
                    storeHolder.view.showSelected();
                } else {
                    storeHolder.view.showUnselected();
                }

            } else if (holder instanceof SectionHeaderViewHolder) {

                final SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;
                // At the top row, the search-result label wins when the displayed count equals the
                // search-result count. Otherwise it shows the my-stores label if there are any,
                // and every other header shows the proximity label.
                if (position == 0 && displayedStores.size() == searchResults.size()) {
                    headerHolder.view.setTitle(getString(R.string.stores_search_result_label));
                } else if (position == 0 && myStores.size() > 0) {
                    headerHolder.view.setTitle(getString(R.string.stores_my_stores_label));
                } else {
                    headerHolder.view.setTitle(getString(R.string.stores_proximity_label));
                }
            }
        }

        private View.OnClickListener createClickListener(final Store store) {
            // Each row gets its own listener that captures its own store.
            return view -> onStoreClicked(store, view);
        }

        private void onStoreClicked(Store store, View v) {

            // The new choice is saved as the preferred store and added to the history before
            // leaving, so the next screen or caller sees it.
            selectedStore = store;
            presenter.setPreferredStoreForMembership(selectedStore);

            saveSelectedStore(selectedStore);

            // Starts the intent built by createIntentForChain of the same-named activity in the
            // store package, passing the stack flag and chain type. Otherwise it returns RESULT_OK
            // with the store. Both paths then track the choice and finish.
            if (singleActivityStack)
                startActivity(no.meldenia.members.store.StoreOffersActivity.createIntentForChain(StoreOffersActivity.this,
                        singleActivityStack,
                        storeChainType));
            else setResult(Activity.RESULT_OK, createResultIntent(selectedStore));

            trackStoreSelected(selectedStore);
            finish();
        }

        private void saveSelectedStore(final Store store) {
            presenter.updateSelectedStoreHistory(store);
        }

        void setOnlyOffers(boolean showOnlyOffers) {
            this.showOnlyOffers = showOnlyOffers;
        }

        @Override
        public int getItemCount() {
            // Example: 2 of my stores and 3 nearby with no message and no search results gives 5
            // stores plus 2 headers, so 7 rows.
            return displayedStores.size() + (noSearchResults ? 0 : calculateHeaderCount());
        }

        private int calculateHeaderCount() {
            // Starts at 2 headers (my stores and nearby), or 1 when there are none of my stores. A
            // visible message takes one away, and the branches below can take one more.
            int headerCount = isMyStoresEmpty() ? 1 : 2; // 1 header (nearby label) if no MyStores

            headerCount = isMessageVisible() ? headerCount - 1 : headerCount;
            // Example: message visible and no nearby or my stores gives 1, then 0, then -1, which
            // Math.max clamps to 0. With my stores present and nearbyStores holding the search
            // results, the third branch leaves 1 header.
            if (isMessageVisible() && isNearbyEmpty() && isMyStoresEmpty()) { // subtract (no stores nearby, nor my stores)
                headerCount--;
            } else if (isMessageVisible() && isNearbyEmpty() && isDisplayedEmpty()) { // subtract header 'proximity'
                headerCount--;
            } else if (!isMyStoresEmpty() && !isNearbyEmpty() && nearbyStores.size() == searchResults.size()) { // subtract header 'proximity'
                headerCount--;
            }
            return Math.max(headerCount, 0);
        }

        private int toDataPosition(int position) {
            // hide header views because no data is associated with them
            if (isNearbyEmpty() && isMyStoresEmpty() && storesMessageView.getVisibility() == View.VISIBLE) { // if no results (message is shown)
                return position;
            } else if ((searchResults.size() == 0 && myStores.size() > 0) && (nearbyStores.size() > 0) && (position > myStores.size())) {
                return position - 2;
            } else {
                return position - 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isSearchResultHeader(position) || isMyStoresHeader(position) || isNearbyHeader(position)) {
                return 4;
            }
            // The default type is 0, which onCreateViewHolder builds as a store row.
            return super.getItemViewType(position);
        }

        private boolean isSearchResultHeader(int position) {
            return position == 0 &&
                    displayedStores.size() > 0 &&
                    displayedStores.size() == searchResults.size();
        }

        private boolean isMyStoresHeader(int position) {
            // True only at the top row when the displayed list is at least as long as my stores,
            // which means it includes them.
            return position == 0 &&
                    myStores.size() > 0 &&
                    myStores.size() <= displayedStores.size();
        }

        private boolean isNearbyHeader(int position) {
            // The nearby header is the top row when there are none of my stores. Otherwise it sits
            // right after the my-stores block, at position myStores.size() + 1, and only while the
            // adapter's nearby list matches the activity's in size, which keeps it out of search
            // results.
            return (isMyStoresEmpty() &&
                    !isNearbyEmpty() &&
                    position == 0) ||
                    (!isMyStoresEmpty() &&
                            !isNearbyEmpty() &&
                            nearbyStores.size() == StoreOffersActivity.this.nearbyStores.size() &&
                            position == myStores.size() + 1);
        }

        private boolean isMessageVisible() {
            // The message view's visibility feeds the header count, so showing or hiding it
            // changes getItemCount.
            return storesMessageView.getVisibility() == View.VISIBLE;
        }


        /**
         * Returns whether My Stores is empty.
         */
        private boolean isMyStoresEmpty() {
            return myStores.size() == 0;
        }

        /**
         * Returns whether there are no nearby stores.
         */
        private boolean isNearbyEmpty() {
            return nearbyStores.size() == 0;
        }

        /**
         * Returns whether no stores are displayed.
         */
        private boolean isDisplayedEmpty() {
            return displayedStores.size() == 0;
        }

        private class FindStoreViewHolder extends RecyclerView.ViewHolder {

            FindStoreParentView view;

            private FindStoreViewHolder(FindStoreParentView view) {
                super(view);
                this.view = view;
            }
        }

        private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
            StoreSectionHeaderView view;

            private SectionHeaderViewHolder(StoreSectionHeaderView view) {
                super(view);
                this.view = view;
            }
        }
    }
}
