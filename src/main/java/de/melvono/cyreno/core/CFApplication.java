/*
 * Holds the running Application instance in a static field so other code can reach it without a
 * Context, and starts the AGOF session at startup. It also keeps a device delay and the last
 * server time string, which callers set and read.
 */
package de.melvono.cyreno.core;

import android.app.Application;

import de.melvono.cyreno.core.backend.DateHelper;

public class CFApplication extends Application {
	private final static String TAG = CFApplication.class.getSimpleName();
	private static CFApplication context;
	private Long timeDifference;
	private String currentServerTime;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This is assigned before the tracking call, so getAppContext returns this instance from
		// then on. Before onCreate runs, getAppContext returns null.
		context = this;
		CFTrackingHelper.startAgofSession(context);
	}
	
	public static CFApplication getAppContext() {
		return context;
	}
	
	public void setDeviceDelay(Long delay) {
		timeDifference = delay;
	}
	
	public Long getDeviceDelay() {
		return timeDifference;
	}
	
	public String getCurrentServerTime() {
		return currentServerTime;
	}
	
	public void setCurrentServerTime(String time) {
		// A null time is ignored and the previous value kept. The logged difference is server
		// minus device milliseconds, and timeDifference is not changed here.
		if(time != null) {
			currentServerTime = time;
			Log.d(TAG, "time updated");
			long ctime = System.currentTimeMillis();
			long cserverTime = DateHelper.getDateInMilliseconds(time);
			Log.d(TAG, "server time "+cserverTime+", device time "+ctime+", device is later for   "+(cserverTime-ctime));
		}
	}
	
}
