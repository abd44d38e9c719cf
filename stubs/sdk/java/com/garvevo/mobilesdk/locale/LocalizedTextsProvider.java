// Stand-in for the Garvevo ad SDK: no ad texts to provide.
package com.garvevo.mobilesdk.locale;

import android.content.Context;

public class LocalizedTextsProvider {

	public static void init(Context context) {
	}

	public static void destroy() {
	}
}
