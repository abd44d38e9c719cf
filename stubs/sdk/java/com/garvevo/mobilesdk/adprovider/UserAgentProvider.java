// Stand-in for the Garvevo ad SDK: no ad service, so no user agent is needed.
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

public class UserAgentProvider {

	public static void init(Context context) {
	}
}
