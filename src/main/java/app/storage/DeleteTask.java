/*
 * Packages a delete of one key as a Runnable: run passes the stored store and key, with null
 * third, to CacheStore.delete$default.
 */
package app.storage;

import app.cache.CacheOptions;

public final class DeleteTask implements Runnable
{
	public final CacheStore	cache;
	public final String		key;
	
	public DeleteTask(CacheStore cacheStore, String key, CacheOptions cacheOptions)
	{
		this.cache = cacheStore;
		this.key = key;
	}
	
	@Override
	public final void run()
	{
		CacheStore.delete$default(this.cache, this.key, null);
	}
}
