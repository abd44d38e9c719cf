package de.cyreno.android.backend;

import android.os.Handler;

/**
 * A Handler that its owner switches inactive when it stops listening (e.g. in onPause), so that
 * ActivenessAwareHanlerForwardingReceiver drops late responses instead of posting them.
 */
public class InactivableHandler extends Handler {

	private volatile boolean active = true;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
