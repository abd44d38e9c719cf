// Stand-in for the Garvevo ad SDK: an empty, transparent banner container; no ad is ever shown.
package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.controller.AdController;
import com.garvevo.mobilesdk.model.PlacementType;

public class GarvevoBannerView extends BaseGarvevoContainer {

	private AdController controller;
	private GarvevoBannerViewCallback callback;

	public GarvevoBannerView(Context context, AttributeSet attrs) {
		super(context, attrs, PlacementType.BANNER);
	}

	public void setViewCallback(GarvevoBannerViewCallback callback) {
		this.callback = callback;
		getAdController().setCallback(callback);
	}

	@Override
	protected AdController getAdController() {
		if (controller == null) {
			controller = new AdController();
		}
		return controller;
	}

	@Override
	protected void initController(Context context, BaseAdConfiguration adConfiguration) {
		controller = new AdController();
		controller.setCallback(callback);
	}

	@Override
	protected GarvevoViewCallback getCallback() {
		return callback;
	}
}
