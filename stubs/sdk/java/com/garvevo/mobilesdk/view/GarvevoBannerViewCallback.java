// Stand-in for the Garvevo ad SDK: what a banner reports to the app.
package com.garvevo.mobilesdk.view;

import android.view.ViewGroup;

public interface GarvevoBannerViewCallback extends GarvevoViewCallback {

	void onAdDefault();

	void onAdLeave();

	void onAdSuccess();

	void onCustomMediation();

	void onAdResize(ViewGroup.LayoutParams layoutParams);

	void onAdSuspend();

	void onAdResume();
}
