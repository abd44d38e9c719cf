// Stand-in for the Garvevo ad SDK: kinds of ad placement.
package com.garvevo.mobilesdk.model;

public enum PlacementType {
	BANNER, INTERSTITIAL
}
