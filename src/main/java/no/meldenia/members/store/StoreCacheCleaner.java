package no.meldenia.members.store;

import android.content.Context;

import no.meldenia.members.utils.StoreCacheHelper;

/**
 * Expires the cached store lists, so the next load asks the server again.
 */
public class StoreCacheCleaner {
    private final Context context;

    public StoreCacheCleaner(Context context) {
        this.context = context;
    }

    /**
     * Expires every store list type at once; the null passed on stands for all types.
     */
    public void clean() {
        clean(null);
    }

    /**
     * Expires one list type, or every list type when it is null.
     */
    public void clean(String storeListType) {
        new StoreCacheHelper(context).expire(storeListType);
    }
}
