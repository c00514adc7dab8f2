/*
 * Captures a write of one value under a key as a Runnable; run passes the stored store, key, data
 * and serializer to CacheStore.write$default, with null before priority, which goes last.
 */
package app.storage;

import app.cache.CacheOptions;
import app.serialization.Serializer;

public final class WriteTask implements Runnable {

    public final CacheStore cache;

    public final Serializer serializer;
    public final int priority;
    public final String key;
    public final Object data;

    public WriteTask(CacheStore cache, String key, Object data, Serializer serializer, CacheOptions cacheOptions, int priority) {
        this.cache = cache;
        this.key = key;
        this.data = data;
        this.serializer = serializer;
        this.priority = priority;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CacheStore.write$default(this.cache, this.key, this.data, this.serializer, null, this.priority);
    }
}
