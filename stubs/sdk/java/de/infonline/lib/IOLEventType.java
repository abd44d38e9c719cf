// Stand-in for the INFOnline (IVW/AGOF) measurement SDK: event types.
package de.infonline.lib;

public enum IOLEventType {
	ViewAppeared
}
