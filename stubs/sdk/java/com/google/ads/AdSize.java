// Stand-in for the legacy Google AdMob SDK: ad sizes.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
