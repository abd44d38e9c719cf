// Stand-in for the HockeyApp SDK: listener of CrashManager (never called back).
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	public abstract Boolean onCrashesFound();

	public abstract String getUserID();

	public abstract String getStringForResource(int resourceID);
}
