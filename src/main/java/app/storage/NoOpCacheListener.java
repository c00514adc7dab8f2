/*
 * Implements CacheListener with methods that only check their reference arguments through
 * Intrinsics.checkNotNullParameter and otherwise do nothing; clear has no body. Only the named
 * arguments are checked, so options in delete and write, and priority in read, may be null.
 */
package app.storage;

import app.cache.CacheListener;
import app.cache.CacheOptions;
import app.cache.ResultCallback;
import app.parsing.Deserializer;
import app.runtime.Intrinsics;
import app.serialization.Serializer;

public final class NoOpCacheListener implements CacheListener
{
	@Override
	public void clear()
	{
	}
	
	@Override
	public void delete(String key, CacheOptions options)
	{
		Intrinsics.checkNotNullParameter(key, "key");
	}
	
	/**
	 * callback is checked but never invoked, so a caller gets no read result back.
	 */
	@Override
	public void read(String key, Integer priority, ResultCallback callback, Deserializer deserializer)
	{
		Intrinsics.checkNotNullParameter(key, "key");
		Intrinsics.checkNotNullParameter(callback, "callback");
		Intrinsics.checkNotNullParameter(deserializer, "deserializer");
	}
	
	@Override
	public void write(String key, Object data, int priority, CacheOptions options, Serializer serializer)
	{
		Intrinsics.checkNotNullParameter(key, "key");
		Intrinsics.checkNotNullParameter(data, "data");
		Intrinsics.checkNotNullParameter(serializer, "serializer");
	}
}
