// Stand-in for the Garvevo ad SDK: logs through android.util.Log.
package com.garvevo.mobilesdk.log;

import android.util.Log;

public class GarvevoLogger {

	private final String tag;

	private GarvevoLogger(String tag) {
		this.tag = tag;
	}

	public static GarvevoLogger getInstance(Class<?> type) {
		return new GarvevoLogger(type.getSimpleName());
	}

	public void d(String message) {
		Log.d(tag, message);
	}

	public void w(String message) {
		Log.w(tag, message);
	}

	public void e(String message) {
		Log.e(tag, message);
	}

	public void e(String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
