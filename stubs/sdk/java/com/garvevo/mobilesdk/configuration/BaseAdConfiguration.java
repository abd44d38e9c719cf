// Stand-in for the Garvevo ad SDK: settings common to all placements.
package com.garvevo.mobilesdk.configuration;

import com.garvevo.mobilesdk.model.PlacementType;

public abstract class BaseAdConfiguration {

	protected PlacementType placementType;

	public void setPlacementType(PlacementType placementType) {
		this.placementType = placementType;
	}
}
