// Stand-in for the Garvevo ad SDK: registers no receivers.
package com.garvevo.mobilesdk.monitor;

import android.content.Context;

public class DeviceMonitors {

	public DeviceMonitors(Context context) {
	}

	public void reload(Context context) {
	}

	public void destroy() {
	}
}
