package no.meldenia.members.store.list;

import no.meldenia.members.domain.Store;

/**
 * One row of the store list: a store (PARENT) or the expanded details below it (CHILD).
 */
public class StoreListItem {

    public enum ItemType {
        PARENT, CHILD
    }

    public final Store store;
    private final ItemType itemType;
    /**
     * Starts false. Unlike the store and the item type, it is public and changed from outside.
     */
    public boolean expanded;

    public StoreListItem(Store store, ItemType itemType) {
        this.store = store;
        this.itemType = itemType;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
