// Stand-in for the Garvevo ad SDK: AdMob mediation settings (kept, never used).
package com.garvevo.mobilesdk.mediation.admob;

import com.google.ads.AdSize;

public class AdmobConfiguration {

	private AdSize adSize;
	private String adUnitId;

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
