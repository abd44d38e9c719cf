// Stand-in for the Garvevo ad SDK: no ads are laid out, so the density is not kept.
package com.garvevo.mobilesdk.bridge.sizeunit;

public class SizeUnitFactory {

	public static void init(float density) {
	}
}
