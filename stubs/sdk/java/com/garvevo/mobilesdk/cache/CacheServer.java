// Stand-in for the Garvevo ad SDK: one server object that opens no socket.
package com.garvevo.mobilesdk.cache;

import android.content.Context;

public class CacheServer {

	private static final CacheServer INSTANCE = new CacheServer();

	public static void init(Context context) {
	}

	public static CacheServer getInstance() {
		return INSTANCE;
	}

	public void start() {
	}

	public void stop() {
	}
}
