// Stand-in for the Garvevo ad SDK: nothing is cached, so nothing is cleaned.
package com.garvevo.mobilesdk.cache;

import android.content.Context;

public class CacheCleaner {

	public static void initCleaner() {
	}

	public static void clean(Context context) {
	}
}
