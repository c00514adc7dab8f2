/*
 * Feeds a RecyclerView a flat row sequence that mixes section labels with store rows. The backing
 * list holds only store items: one parent per store, plus at most one child inserted right after
 * the expanded parent. Label count and placement are recomputed on every call from the host's
 * selected-store history, postal-code results and message view state. Adapter positions are turned
 * into list indices by subtracting the labels above them. storeListItems stays null until prepare
 * or hideNearbyStores runs, and almost every method reads it.
 */
package no.meldenia.members.store.list.adapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.meldenia.members.R;
import no.meldenia.members.domain.Store;
import no.meldenia.members.store.list.StoreActionListener;
import no.meldenia.members.store.list.StoreListItem;
import no.meldenia.members.store.list.view.FindStoreChildView;
import no.meldenia.members.store.list.view.FindStoreParentView;
import no.meldenia.members.store.list.view.StoreSectionHeaderView;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; LABEL
     * rows have no backing list item.
     */
    private static final int PARENT = 2;
    private static final int CHILD = 3;
    private static final int LABEL = 4;

    private final Context context;
    private final StoreAdapterInterface storeAdapterInterface;
    private final StoreActionListener storeActionListener;
    private List<StoreListItem> storeListItems;
    /**
     * The last expanded parent. activeStoreItemPosition is its backing-list index, not its adapter
     * position, and is -1 after clearing. activeView is its row, which is cast to
     * FindStoreParentView when the icon changes.
     */
    private StoreListItem activeStoreItem;
    private int activeStoreItemPosition;
    private View activeView;
    private boolean shouldShowDistance;

    public StoreAdapter(Context context, StoreAdapterInterface storeAdapterInterface, StoreActionListener storeActionListener) {
        this.context = context;
        this.storeAdapterInterface = storeAdapterInterface;
        this.storeActionListener = storeActionListener;
    }

    /**
     * Rebuilds the list as one parent item per store. If there are more stores than history
     * entries, the message view is hidden. Otherwise the host decides on the message from
     * hasMessage, postalCode and its message type.
     */
    public void prepare(List<Store> stores, boolean hasMessage, String postalCode) {
        storeListItems = new ArrayList<>();
        if (stores.size() > getPreviouslySelectedStoresSize()) {
            storeAdapterInterface.hideStoresMessageView();
            populateListItems(stores);
        } else {
            populateListItems(stores);
            storeAdapterInterface.determineErrorMessageViewVisibility(hasMessage, postalCode, storeAdapterInterface.determineMessageType(), stores);
        }
        // The old active item belongs to the discarded list, so it is cleared before the full
        // refresh.
        clearActiveItem();
        notifyDataSetChanged();
    }

    private void populateListItems(List<Store> stores) {
        for (Store store : stores) {
            storeListItems.add(new StoreListItem(store, StoreListItem.ItemType.PARENT));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and the slot right after the history block are labels, unless the postal-code
        // result view is shown. Every other position maps to a list item whose type picks PARENT
        // or CHILD.
        if (!isPostalCodeSearchResultShown() && isFirstOrAfterStoreHistory(position)) {
            return LABEL;
        }
        StoreListItem listItem = storeListItems.get(getRelevantPositionForAllStores(position));
        switch (listItem.getItemType()) {
            case PARENT:
                return PARENT;
            case CHILD:
                return CHILD;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PARENT:
                return parentView(parent.getContext());
            case CHILD:
                return childView(parent.getContext());
            case LABEL:
                return labelView(parent.getContext());
            default:
                return null;
        }
    }

    /**
     * Swaps in an immutable empty list; no notify call is made here.
     */
    public void hideNearbyStores() {
        storeListItems = Collections.emptyList();
    }

    @NonNull
    private RecyclerView.ViewHolder parentView(Context context) {
        FindStoreParentView view = new FindStoreParentView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new FindStoreViewHolder(view);
    }

    @NonNull
    private RecyclerView.ViewHolder childView(Context context) {
        FindStoreChildView view = new FindStoreChildView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new FindStoreViewHolder(view);
    }

    @NonNull
    private RecyclerView.ViewHolder labelView(Context context) {
        StoreSectionHeaderView view = new StoreSectionHeaderView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new SectionHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FindStoreViewHolder) {
            StoreListItem storeItem = storeListItems.get(getRelevantPositionForAllStores(position));
            ((FindStoreViewHolder) holder).bind(storeItem, storeClickListener(storeItem), shouldShowDistance, storeAdapterInterface.getCurrentLocation(), storeActionListener);
            // A recycled row bound to the active item becomes activeView, so later expand or
            // collapse updates the row actually on screen.
            if (activeStoreItem != null && activeStoreItem == storeItem) {
                activeView = holder.itemView;
            }
            // Recycled parent rows may carry another item's icon state, so it is reset without
            // animation from the item's expanded flag.
            if (((FindStoreViewHolder) holder).getParentView() != null) {
                updateExpandIcon(((FindStoreViewHolder) holder).getParentView(), storeItem.expanded, false);
            }
        } else if (holder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder) holder).bindHeaderView(getSectionHeaderText(position));
        }
    }

    private String getSectionHeaderText(int position) {
        // The first label reads as previously selected stores only when history is non-empty;
        // every other label gets the closest stores title.
        if (position == 0 && !isPreviouslySelectedStoreEmpty()) {
            return context.getString(R.string.previously_selected_stores_uppercase);
        } else {
            return context.getString(R.string.closest_stores);
        }
    }

    @NonNull
    private View.OnClickListener storeClickListener(StoreListItem storeItem) {
        // With no active item, this item expands and the opening is tracked. Clicking the active
        // item collapses it; only the item reference is cleared, while the position and view stay.
        // Clicking another item collapses the old one first, so the list never holds two children.
        return view -> {
            if(activeStoreItem == null){
                updateActiveItem(view, storeItem);
                expandActiveItem();
                storeAdapterInterface.trackStoreDetailsOpened(storeItem.store);
            } else if (activeStoreItem == storeItem){
                collapseActiveItem();
                activeStoreItem = null;
            } else {
                // Collapsing first lets indexOf run on the list without the old child. Otherwise
                // an item below the old child would get an index one too high.
                collapseActiveItem();
                updateActiveItem(view, storeItem);
                expandActiveItem();
            }
        };
    }

    private void updateActiveItem(View view, StoreListItem storeListItem) {
        activeStoreItem = storeListItem;
        activeStoreItemPosition = storeListItems.indexOf(storeListItem);
        activeView = view;
    }

    private void clearActiveItem() {
        activeStoreItem = null;
        activeStoreItemPosition = -1;
        activeView = null;
    }

    private void expandActiveItem() {
        updateExpandIcon(activeView, true, true);
        addChildView();
        // The child sits at list index position+1. The offset adds that 1 plus the labels above
        // it, for example 1 + 2 = 3 when history exists and the item is below it.
        notifyItemInserted(activeStoreItemPosition + getOffsetInRespectToLabels());
        if (shouldScrollToBottom()) {
            storeAdapterInterface.scrollToBottom();
        }
    }

    private void addChildView() {
        StoreListItem childListItem = new StoreListItem(activeStoreItem.store, StoreListItem.ItemType.CHILD);
        activeStoreItem.expanded = true;
        storeListItems.add(activeStoreItemPosition + 1, childListItem);
    }

    /**
     * Returns 1 plus the labels above the active item. In the postal-code view there are none,
     * giving 1. With empty history or an item inside the history block there is one, giving 2.
     * Otherwise there are two, giving 3.
     */
    private int getOffsetInRespectToLabels() {
        if (isPostalCodeSearchResultShown()) {
            return 1;
        }
        if (isPreviouslySelectedStoreEmpty()) {
            return 2;
        }
        if (!isPreviouslySelectedStoreEmpty() && isActiveStoreItemWithinPreviouslySelectedStores()) {
            //must account for one label and the inserted child
            return 2;
        }
        return 3;
    }

    private boolean shouldScrollToBottom() {
        // True when the new child is the last row. Example: 4 parents plus a child, 2 labels and
        // active index 3 give 3+1+2 = 6, which equals 7-1.
        return activeStoreItemPosition + 1 + getNumberOfLabelsToBeAdded() == getItemCount() - 1;
    }

    private void collapseActiveItem() {
        updateExpandIcon(activeView, false, true);
        activeStoreItem.expanded = false;
        // The child always sits right after its parent, so this relies on activeStoreItemPosition
        // still pointing at that parent.
        storeListItems.remove(activeStoreItemPosition + 1);
        notifyItemRemoved(activeStoreItemPosition + getOffsetInRespectToLabels());
    }

    /**
     * The click listener is only passed to parent rows, so activeView is expected to be a
     * FindStoreParentView.
     */
    private void updateExpandIcon(View activeView, boolean expanded, boolean shouldAnimate) {
        ((FindStoreParentView) activeView).setExpanded(expanded, shouldAnimate);
    }

    @Override
    public int getItemCount() {
        return storeListItems.size() + getNumberOfLabelsToBeAdded();
    }

    /**
     * Starts at one label, or two when history exists. It drops by one while the message view is
     * visible. It becomes 0 in the postal-code view, or when the list size matches an empty
     * postal-code result. Example: a history of 2 and no message gives 2 labels, so 6 items make 8
     * rows.
     */
    private int getNumberOfLabelsToBeAdded() {
        int numberOfLabelsToBeAdded;
        if (isPreviouslySelectedStoreEmpty()) {
            numberOfLabelsToBeAdded = 1;
        } else {
            numberOfLabelsToBeAdded = 2;
        }
        if (storeAdapterInterface.isMessageViewVisible()) numberOfLabelsToBeAdded--;
        if (isPostalCodeSearchResultShown() || (storeListItems.size() == getPostalCodeStoreSize() && isPostalCodeStoresEmpty())) {
            numberOfLabelsToBeAdded = 0;
        }
        return numberOfLabelsToBeAdded;
    }

    /**
     * When the list size equals the postal-code result size and is non-zero, no labels exist and
     * the position is already the list index.
     */
    private int getRelevantPositionForAllStores(int position) {
        if (storeListItems.size() == getPostalCodeStoreSize() && storeListItems.size() > 0) {
            //no labels visible
            return position;
        }
        return getPositionInRespectToVisibleLabels(position);
    }

    private int getPositionInRespectToVisibleLabels(int position) {
        // Inside the history block, or with no history, only the first label is above, so 1 is
        // subtracted. Past it, both labels are above unless the message view removes one. Example:
        // history 2, position 4 gives 4-2 = 2, the first closest store.
        if (isPreviouslySelectedStoreEmpty() || isWithinPositionOfPreviouslySelectedStores(position)) {
            //only one label precedes this position
            return position - 1;
        } else {
            //all labels visible
            if (storeAdapterInterface.isMessageViewVisible()) {
                return position - 1;
            }
            return position - 2; //account for the 2 labels
        }
    }

    private boolean isWithinPositionOfPreviouslySelectedStores(int position) {
        // Covers positions from 1 up to, but not including, history size plus label count; with a
        // history of 2 and two labels, that is 1 to 3.
        return position > 0 && position < getPreviouslySelectedStoresSize() + getNumberOfLabelsToBeAdded();
    }

    /**
     * Adds one while the active item is expanded, so it matches a list size that includes the
     * child.
     */
    private int getPostalCodeStoreSize() {
        if (activeStoreItem != null) {
            if (activeStoreItem.expanded) {
                return storeAdapterInterface.getPostalCodeStores().size() + 1;
            } else {
                return storeAdapterInterface.getPostalCodeStores().size();
            }
        }
        return storeAdapterInterface.getPostalCodeStores().size();
    }

    private boolean isPostalCodeStoresEmpty() {
        return storeAdapterInterface.getPostalCodeStores().size() == 0;
    }

    private boolean isPostalCodeSearchResultShown() {
        // Compares two booleans. It is true when the sizes match and the list is non-empty, and
        // also when the sizes differ and the list is empty.
        return (storeListItems.size() == getPostalCodeStoreSize()) == (storeListItems.size() > 0);
    }

    public void setShouldShowDistance(boolean shouldShowDistance) {
        this.shouldShowDistance = shouldShowDistance;
    }

    private boolean isPreviouslySelectedStoreEmpty() {
        return storeAdapterInterface.getSelectedStoreHistory().size() == 0;
    }

    private boolean isFirstOrAfterStoreHistory(int position) {
        return position == 0 || isPositionRightAfterPreviouslySelectedStores(position);
    }

    private boolean isPositionRightAfterPreviouslySelectedStores(int position) {
        int offset = 1;
        // An expanded child inside the history block pushes the second label down one row. With a
        // history of 2, the label moves from position 3 to 4.
        if (activeStoreItem != null && activeStoreItem.expanded && isActiveStoreItemWithinPreviouslySelectedStores()) {
            offset++;
        }
        return !isPreviouslySelectedStoreEmpty() && position == getPreviouslySelectedStoresSize() + offset;
    }

    private boolean isActiveStoreItemWithinPreviouslySelectedStores() {
        // Compares backing-list indices, so -1 from clearActiveItem also counts as inside the
        // history block.
        return activeStoreItemPosition < getPreviouslySelectedStoresSize();
    }

    private int getPreviouslySelectedStoresSize() {
        return storeAdapterInterface.getSelectedStoreHistory().size();
    }

    public int getActiveStoreItemPosition() {
        return activeStoreItemPosition;
    }

    /**
     * Sets only the index; activeStoreItem is re-read from it by insertChildOfActiveItem.
     */
    public void updateActiveItemPosition(int updatedPositionIndex) {
        activeStoreItemPosition = updatedPositionIndex;
    }

    /**
     * Expands the parent at activeStoreItemPosition like addChildView, but without notifying or
     * touching the icon. The index must point at a parent in the current list.
     */
    public void insertChildOfActiveItem() {
        activeStoreItem = storeListItems.get(activeStoreItemPosition);
        StoreListItem childListItem = new StoreListItem(activeStoreItem.store, StoreListItem.ItemType.CHILD);
        activeStoreItem.expanded = true;
        storeListItems.add(activeStoreItemPosition + 1, childListItem);
    }

}
