// Stand-in for the HockeyApp SDK: update checks do nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

	public static void register(Activity activity, String appIdentifier, UpdateManagerListener listener) {
	}

	public static void unregister() {
	}
}
