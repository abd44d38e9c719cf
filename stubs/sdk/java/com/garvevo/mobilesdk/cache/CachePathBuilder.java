// Stand-in for the Garvevo ad SDK: touches no files.
package com.garvevo.mobilesdk.cache;

import android.content.Context;

public class CachePathBuilder {

	public static void hideFilesFromMediaScanner(String path, Context context) {
	}
}
