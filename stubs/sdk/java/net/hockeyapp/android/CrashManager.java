// Stand-in for the HockeyApp SDK: crash reporting does nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

	public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
	}
}
