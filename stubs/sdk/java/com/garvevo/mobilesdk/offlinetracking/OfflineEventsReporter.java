// Stand-in for the Garvevo ad SDK: reports nothing.
package com.garvevo.mobilesdk.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.monitor.DeviceMonitors;

public class OfflineEventsReporter {

	public static void init(Context context, DeviceMonitors monitors) {
	}
}
