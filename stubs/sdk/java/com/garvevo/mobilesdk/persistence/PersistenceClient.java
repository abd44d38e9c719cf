// Stand-in for the Garvevo ad SDK: stores nothing.
package com.garvevo.mobilesdk.persistence;

import android.content.Context;

public class PersistenceClient {

	public static void connect(Context context) {
	}
}
