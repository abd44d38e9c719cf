// Stand-in for the HockeyApp SDK: listener of UpdateManager (never called back).
package net.hockeyapp.android;

public abstract class UpdateManagerListener {

	public abstract String getStringForResource(int resourceID);
}
