/*
 * Wraps one of two row kinds for a RecyclerView: a store parent row or its child detail row. Which
 * field is set depends only on the constructor used, and bind picks its branch from that. Parent
 * rows get the click listener, the distance flag and the current location, and their expand icon
 * is always made visible. Child rows get only the store and the action listener.
 */
package no.meldenia.members.store.list.adapter;

import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import no.meldenia.members.domain.Store;
import no.meldenia.members.store.list.StoreActionListener;
import no.meldenia.members.store.list.StoreListItem;
import no.meldenia.members.store.list.view.FindStoreChildView;
import no.meldenia.members.store.list.view.FindStoreParentView;

class FindStoreViewHolder extends RecyclerView.ViewHolder {

    private FindStoreChildView childView;
    private FindStoreParentView parentView;

    FindStoreViewHolder(FindStoreParentView parentView) {
        super(parentView);
        this.parentView = parentView;
    }

    FindStoreViewHolder(FindStoreChildView childView) {
        super(childView);
        this.childView = childView;
    }

    /**
     * The branch comes from the holder, not from the item's type, so the adapter must hand each
     * holder an item of the matching kind.
     */
    void bind(StoreListItem storeItem, View.OnClickListener listener, boolean shouldShowDistance, Location currentLocation, StoreActionListener storeActionListener) {
        if (parentView != null) {
            Store store = storeItem.store;
            parentView.bind(store, listener, currentLocation, shouldShowDistance);
            parentView.setExpandIconVisible(true);
        } else {
            childView.bind(storeItem.store, storeActionListener);
        }
    }

    /**
     * Returns null for a child holder, which the adapter uses to tell the two kinds apart.
     */
    FindStoreParentView getParentView() {
        return parentView;
    }
}
