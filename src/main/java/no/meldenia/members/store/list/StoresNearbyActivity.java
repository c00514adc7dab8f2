/*
 * Lets the user pick a preferred store from a list that mixes previously selected stores with
 * nearby stores or postal-code search results. The activity reads its launch extras, starts a
 * background fetch (filtered by chain when a chain type was given) and forwards each display
 * callback to StoresNearbyAdapter. The adapter keeps the active, history and combined lists, and
 * inserts section headers by computing extra rows and shifting positions. Tapping a store saves it
 * as preferred, records it in the history, tracks the choice and then either opens
 * StoreOffersActivity or returns the store as the activity result before finishing.
 */
package no.meldenia.members.store.list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import no.meldenia.members.store.StoreOffersActivity;
import no.meldenia.members.store.list.view.FindStoreParentView;
import no.meldenia.members.store.list.view.StoreSectionHeaderView;
import no.meldenia.members.store.list.view.StoresMessageView;
import no.meldenia.members.store.maps.StoreResourceProvider;
import no.meldenia.members.utils.FontHelper;
import no.meldenia.members.utils.StoreListHelper;

public class StoresNearbyActivity extends StoresActivity {

    protected StoreChainType storeChainType;
    private boolean isSingleActivityStack;
    private StoresNearbyAdapter storesNearbyAdapter;

    /**
     * After a state restore, the searched stores are shown again the same way
     * onDisplayPostalCodeStores shows them.
     */
    @Override
    protected void prepareAdapterAfterRestoredState() {
        hideProgressAndFadeInRecyclerView();
        storesNearbyAdapter.onDisplayPostalCodeStores();

    }

    /**
     * The extra keys must match the ones read in unpackIntentExtras; the chain type travels as a
     * Serializable extra.
     */
    public static Intent createLaunchIntent(
            Context context, boolean onlyWithOffers,
            boolean isSingleActivityStack, StoreChainType storeChainType) {
        Intent intent = new Intent(context, StoresNearbyActivity.class);
        intent.putExtra("EXTRA_ONLY_WITH_OFFERS", onlyWithOffers);
        intent.putExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK",
                isSingleActivityStack);
        intent.putExtra("EXTRA_STORE_CHAIN_TYPE", storeChainType);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that isSingleActivityStack and
        // storeChainType are already set when the base class setup runs.
        unpackIntentExtras();
        super.onCreate(savedInstanceState);
    }


    private void unpackIntentExtras() {
        // A missing extra leaves the field at its default: false for the stack flag and null for
        // the chain type.
        if (getIntent().hasExtra("EXTRA_IS_SINGLE_ACTIVITY_STACK")) {
            isSingleActivityStack = getIntent().getBooleanExtra(
                    "EXTRA_IS_SINGLE_ACTIVITY_STACK", false);
        }
        if (getIntent().hasExtra("EXTRA_STORE_CHAIN_TYPE")) {
            storeChainType = (StoreChainType)
                    getIntent().getSerializableExtra("EXTRA_STORE_CHAIN_TYPE");
        }
    }

    @Override
    protected void initStoreFacadeAndSelectedStores() {
        storeFacade = new StoreFacade(this);
        initSelectedStoresHistory();
    }

    @Override
    protected StoresNearbyAdapter initStoreAdapter() {
        storesNearbyAdapter = new StoresNearbyAdapter();
        return storesNearbyAdapter;
    }

    @Override
    protected void onDataSetChanged(boolean shouldShowDistance) {
        // The flag is set before notifyDataSetChanged so that every rebind triggered by the notify
        // sees the new value.
        storesNearbyAdapter.setShouldShowDistance(shouldShowDistance);
        storesNearbyAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen store is stored under "EXTRA_STORE" as a Serializable, which the calling activity
     * reads from the result.
     */
    private Intent createResultIntent(Store preferredStore) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_STORE", preferredStore);
        Intent newIntent = new Intent();
        newIntent.putExtras(bundle);
        return newIntent;
    }

    @Override
    protected void getStoresFromServer(boolean forceRefresh) {
        // A new fetch starts only when there is no task or the previous one has FINISHED. Calls
        // made while a task is pending or running are dropped, including calls with forceRefresh
        // set.
        if (storesFetcherTask == null ||
                storesFetcherTask.getStatus() == AsyncTask.Status.FINISHED) {
            storesFetcherTask = new StoresNearbyFetcherTask(this,
                    this, currentLocation, forceRefresh, true, getChainId());
            storesFetcherTask.execute();
        }
    }

    @Nullable
    private String getChainId() {
        // With no chain type, null is passed to the fetcher as the chain id.
        if (storeChainType != null
                ) {
            return OfferResourceProvider.Companion
                    .getChainIdForType(storeChainType);
        }
        return null;
    }

    @Override
    void initToolbar() {
        // setSupportActionBar must run first, because each getSupportActionBar call below returns
        // the bar backed by this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.content_description_back);
        FontHelper.setActionBarFont(getSupportActionBar(), this,
                getString(R.string.font_oswald));
    }

    @Override
    protected void onDisplayNearbyStores() {
        hideStoresMessageView();
        storesNearbyAdapter.onDisplayNearbyStores();

    }

    @Override
    protected void onDisplayError(String errorMessage) {
        storesNearbyAdapter.onDisplayError(errorMessage);
    }

    @Override
    protected void onDisplayPostalCodeStores() {
        hideProgressAndFadeInRecyclerView();
        storesNearbyAdapter.onDisplayPostalCodeStores();
    }

    @Override
    protected void hideStoresAndDisplaySearchTip() {
        storesNearbyAdapter.prepareForPostalCodeSearch();
    }

    @Override
    protected void trackStoresReceived(int size) {
        trackerHelper.trackStoreReceivedEvent("Kundeavis - velg butikk",
                size);
    }

    /**
     * The distance is truncated to an int before being tracked, so 1234.7 is sent as "1234". When
     * no distance can be computed, the literal text "null" is sent instead.
     */
    private void trackSelectionOfNewStore(Store preferredStore) {
        if (StoreDistanceHelper.canComputeStoreDistance(preferredStore,
                currentLocation)) {
            int distanceAsInt = StoreDistanceHelper
                    .computeDistance(preferredStore, currentLocation).intValue();
            trackerHelper.trackSelectionOfNewStoreEvent
                    (StoreResourceProvider.getFullStoreName(preferredStore),
                            String.valueOf(distanceAsInt));
        } else {
            trackerHelper.trackSelectionOfNewStoreEvent
                    (StoreResourceProvider.getFullStoreName(preferredStore), "null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Rows are either section headers or stores. Header rows are extra positions on top of
     * allStores, so store positions are shifted by getRelevantPositionForAllStores.
     */
    private class StoresNearbyAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This value must differ from the default view type 0 that super.getItemViewType returns
         * for store rows.
         */
        private static final int VIEW_TYPE_HEADER = 4;

        /**
         * The history list is captured when the adapter is constructed, so selectedStoresHistory
         * must already be set when initStoreAdapter runs; a null list would make the ArrayList
         * copy below throw.
         */
        private List<Store> previouslySelectedStores =
                selectedStoresHistory;
        private List<Store> activeStores = Collections.emptyList();
        private List<Store> allStores = Collections.emptyList();
        private Store preferredStore;
        private StoreFacade storeFacade;
        private boolean shouldShowDistance;
        private boolean isReadyForPostalCodes;

        /**
         * The preferred store is read once here and is then changed only by a click. It drives
         * which row is drawn as selected.
         */
        StoresNearbyAdapter() {
            storeFacade = new StoreFacade(StoresNearbyActivity.this);
            preferredStore = storeFacade.getPreferredStoreForMembership();
            initPreviouslySelectedStores();
        }

        private void initPreviouslySelectedStores() {
            allStores = new ArrayList<>(previouslySelectedStores);
        }

        void onDisplayPostalCodeStores() {
            // Both lists alias searchedStores, so the visible stores are exactly the search
            // results, with no history merged in.
            activeStores = searchedStores;
            allStores = activeStores;
            if (activeStores.size() == 0) {
                updateStoresMessageView(false, null,
                        StoresMessageView.MessageType.NO_RESULT);
            }
        }

        void onDisplayNearbyStores() {
            // Leaves postal-code mode so that getItemCount counts labels again. The message type
            // is determined before the empty check so the no-stores message uses it.
            isReadyForPostalCodes = false;
            activeStores = stores;
            StoresMessageView.MessageType messageType = determineMessageType();
            if (activeStores.size() == 0) {
                updateStoresMessageView(true,
                        getString(R.string.no_stores), messageType);
            }
            mergeSelectedStoreHistoryAndActiveStores();
        }


        void onDisplayError(String error) {
            updateStoresMessageView(true,
                    error, StoresMessageView.MessageType.RETRY);
            // In postal-code mode the list is left as it is, so a failed search does not bring
            // back the nearby and history stores.
            if (!isReadyForPostalCodes) {
                mergeSelectedStoreHistoryAndActiveStores();
            }
        }

        /**
         * In postal-code mode getItemCount adds only the search header once results arrive, and the
         * list is empty until then.
         */
        void prepareForPostalCodeSearch() {
            activeStores = Collections.emptyList();
            allStores = activeStores;
            isReadyForPostalCodes = true;
        }


        /**
         * Replaces allStores with the list StoreListHelper.mergeLists builds from the active
         * stores and the history.
         */
        private void mergeSelectedStoreHistoryAndActiveStores() {
            allStores.clear();
            allStores = StoreListHelper.mergeLists(activeStores,
                    previouslySelectedStores);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // Headers and stores both get full-width, wrap-content layout params, since the views
            // are created in code rather than inflated into the parent.
            if (viewType == VIEW_TYPE_HEADER) {
                StoreSectionHeaderView headerView =
                        new StoreSectionHeaderView(StoresNearbyActivity.this);
                headerView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                return new SectionHeaderViewHolder(headerView);

            }
            FindStoreParentView storeView =
                    new FindStoreParentView(StoresNearbyActivity.this);
            storeView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new StoreViewHolder(storeView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            if (holder instanceof StoreViewHolder) {
                // Maps the adapter position past the header rows to an index in allStores.
                int relevantPosition = getRelevantPositionForAllStores(position);
                Store store = allStores.get(relevantPosition);
                StoreViewHolder storeHolder =
                        (StoreViewHolder) holder;
                storeHolder.storeView.bind(store,
                        storeClickListener(store), currentLocation,
                        shouldShowDistance);
                // These setters run on every bind, and selected or normal is chosen explicitly
                // each time, so a recycled view never keeps the previous store's state.
                storeHolder.storeView.setExpandIconVisible(false);
                storeHolder.storeView.setOpeningHoursVisible(false);
                if (store.equals(preferredStore)) {
                    storeHolder.storeView.setStoreSelected();
                } else {
                    storeHolder.storeView.setAsNormalStore();
                }
            } else if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;
                // At position 0 the search-result title wins when allStores has as many entries as
                // searchedStores. Otherwise the history title is used when there is history, and
                // the nearby title in every other case.
                if ((position == 0) && (allStores.size() == searchedStores.size())) {
                    headerHolder.headerView.bind(
                            getString(R.string.result_from_search));
                } else if ((position == 0) && (previouslySelectedStores.size() > 0)) {
                    headerHolder.headerView.bind(
                            getString(R.string.previously_selected_stores));
                } else {
                    headerHolder.headerView.bind(
                            getString(R.string.stores_nearby));
                }
            }
        }

        @NonNull
        private View.OnClickListener storeClickListener(Store store) {
            // Both branches track the choice and finish, so this screen never stays open after a
            // store is picked. The tracked distance uses the current location.
            return view -> {
                preferredStore = store;
                storeFacade.setPreferredStoreForMembership(
                        preferredStore);
                updateStoreHistory(preferredStore);
                if (isSingleActivityStack) {
                    startActivity(StoreOffersActivity.createLaunchIntent(
                            StoresNearbyActivity.this,
                            isSingleActivityStack,
                            storeChainType));
                } else {
                    setResult(RESULT_OK, createResultIntent(preferredStore));
                }
                trackSelectionOfNewStore(preferredStore);
                finish();
            };
        }


        private void updateStoreHistory(Store store) {
            storeFacade.updateSelectedStoreHistory(store);
        }

        void setShouldShowDistance(boolean shouldShowDistance) {
            this.shouldShowDistance = shouldShowDistance;
        }


        private class StoreViewHolder extends RecyclerView.ViewHolder {
            FindStoreParentView storeView;

            private StoreViewHolder(FindStoreParentView storeView) {
                super(storeView);
                this.storeView = storeView;
            }
        }

        private class SectionHeaderViewHolder
                extends RecyclerView.ViewHolder {
            StoreSectionHeaderView headerView;

            private SectionHeaderViewHolder(
                    StoreSectionHeaderView headerView) {
                super(headerView);
                this.headerView = headerView;
            }
        }

        @Override
        public int getItemCount() {
            // In postal-code mode only the search header is counted on top of the stores.
            return allStores.size() + (isReadyForPostalCodes
                    ? (shouldDisplaySearchLabel(0) ? 1 : 0) : getNumberOfLabelsToBeAdded());
        }

        /**
         * Starts from two possible headers (history and nearby) and removes one for each missing
         * section. For example, 2 history stores plus 5 nearby stores, with the message hidden and
         * no search results, keep both labels; if the merged list holds 7 stores, the count is 9.
         * With the message visible and both lists empty, the sum reaches -1, and Math.max clamps
         * it to 0.
         */
        private int getNumberOfLabelsToBeAdded() {
            int labels = 2;
            if (isPreviouslySelectedStoresEmpty()) {
                labels--;
            }
            if (isMessageViewVisible()) {
                labels--;
            }
            if (isMessageViewVisible() && isActiveStoresEmpty()
                    && isPreviouslySelectedStoresEmpty()) {
                labels--;
            } else if (isMessageViewVisible() && isActiveStoresEmpty()
                    && isAllStoresEmpty()) {
                labels--;
            } else if (!isActiveStoresEmpty() && activeStores.size() == searchedStores.size()) {
                labels--;
            }
            return Math.max(labels, 0);
        }

        private int getRelevantPositionForAllStores(int position) {
            // With the message view showing and nothing to list, no header is counted, so
            // positions map one to one.
            if (isActiveStoresEmpty() && isPreviouslySelectedStoresEmpty()
                    && storesMessageView.getVisibility() == View.VISIBLE) {
                return position;
            } else if (searchedStores.size() == 0
                    && previouslySelectedStores.size() > 0
                    && activeStores.size() > 0
                    && position > previouslySelectedStores.size()) {
                return position - 2;
            }//finding nearby stores after postal search
            return position - 1;
        }

        @Override
        public int getItemViewType(int position) {
            // A position is a header when any of the three label rules matches it. Any other
            // position falls through to the default type 0 and becomes a store row.
            if (shouldDisplaySearchLabel(position)
                    || shouldDisplayPreviouslyUsedLabel(position)
                    || shouldDisplayNearbyStoresLabel(position)) {
                return VIEW_TYPE_HEADER;
            } else {
                return super.getItemViewType(position);
            }
        }

        private boolean shouldDisplaySearchLabel(int position) {
            // The search label is only ever at position 0, and only when the list is non-empty and
            // has the same size as the search results.
            return position == 0 && allStores.size() > 0
                    && allStores.size() == searchedStores.size();
        }

        private boolean shouldDisplayPreviouslyUsedLabel(int position) {
            // The history label requires the combined list to hold at least as many stores as the
            // history.
            return position == 0 && previouslySelectedStores.size() > 0
                    && previouslySelectedStores.size() <= allStores.size();
        }

        private boolean shouldDisplayNearbyStoresLabel(int position) {
            // Without history, the nearby label sits at position 0. With history, it follows the
            // history block at position history size + 1, and only while the active list is the
            // nearby list by size.
            return (isPreviouslySelectedStoresEmpty() && !isActiveStoresEmpty()
                    && position == 0)
                    || (!isPreviouslySelectedStoresEmpty() && !isActiveStoresEmpty()
                    && activeStores.size() == stores.size()
                    && position == previouslySelectedStores.size() + 1);
        }


        private boolean isMessageViewVisible() {
            return storesMessageView.getVisibility() == View.VISIBLE;
        }

        private boolean isPreviouslySelectedStoresEmpty() {
            return previouslySelectedStores.size() == 0;
        }

        private boolean isActiveStoresEmpty() {
            return activeStores.size() == 0;
        }

        private boolean isAllStoresEmpty() {
            return allStores.size() == 0;
        }
    }
}
