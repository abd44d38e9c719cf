// Stand-in for the Garvevo ad SDK: what an interstitial reports to the app.
package com.garvevo.mobilesdk.view;

public interface GarvevoInterstitialViewCallback extends GarvevoViewCallback {

	void onAdDefault();

	void onAdSuccess();

	void onAdDismiss();

	void onAdLeave();

	void onCustomMediation();
}
