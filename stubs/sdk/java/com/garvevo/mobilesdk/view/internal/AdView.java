// Stand-in for the Garvevo ad SDK: a shown ad (the stand-in never shows one).
package com.garvevo.mobilesdk.view.internal;

public interface AdView {

	boolean canStop();

	void onContainerPositionChanged(int x, int y, int width, int height);
}
