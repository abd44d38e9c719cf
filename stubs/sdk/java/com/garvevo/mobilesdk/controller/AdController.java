// Stand-in for the Garvevo ad SDK: a controller that never has an ad; every load reports failure.
package com.garvevo.mobilesdk.controller;

import com.garvevo.mobilesdk.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.view.GarvevoViewCallback;
import com.garvevo.mobilesdk.view.internal.AdView;

public class AdController {

	private GarvevoViewCallback callback;
	private boolean destroyed;

	public void setCallback(GarvevoViewCallback callback) {
		this.callback = callback;
	}

	public AdView getCurrentAd() {
		return null;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void setManagedView(BaseGarvevoContainer view) {
	}

	/** There is no ad service: the callback, if any, hears of a failure. */
	public void loadAds() {
		if (callback != null) {
			callback.onAdFailure();
		}
	}

	public void setViewable(boolean viewable) {
	}

	public void destroy() {
		destroyed = true;
	}
}
