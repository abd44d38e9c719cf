package de.cyreno.android.backend.api;

import android.content.Context;

/**
 * Creates a default {@link APIBackend} implementation on the base of the {@link Context} given.
 * 
 *
 */
public class APIBackendFactory {
	
	/**
	 * Each call builds a new backend with its own HTTP client, worker thread and cookie store, so
	 * keep one instance and call shutDown when done. Callers always go through the in-memory cache
	 * decorator first.
	 */
	public static APIBackend createApiBackend(Context ctx){
		APIBackendImpl apiBackenImpl = new APIBackendImpl(ctx);
		return new InMemoryCachingAPIBackend(apiBackenImpl);
	}
}
