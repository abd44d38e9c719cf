// Stand-in for the INFOnline (IVW/AGOF) measurement SDK: records nothing.
package de.infonline.lib;

import android.content.Context;

public class IOLSession {

	public static void initIOLSession(Context context, String offerIdentifier) {
	}

	public static void setDebugModeEnabled(boolean enabled) {
	}

	public static void logEvent(IOLEventType type, String code, String comment) {
	}

	public static void onActivityStart() {
	}

	public static void onActivityStop() {
	}
}
