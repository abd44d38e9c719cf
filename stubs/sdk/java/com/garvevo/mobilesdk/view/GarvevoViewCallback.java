// Stand-in for the Garvevo ad SDK: what every container reports to the app.
package com.garvevo.mobilesdk.view;

public interface GarvevoViewCallback {

	void onAdFailure();
}
