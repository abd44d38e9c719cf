// Stand-in for the Flurry analytics SDK: records nothing.
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public class FlurryAgent {

	/**
	 * Unlike Flurry, starts no analytics session here.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
