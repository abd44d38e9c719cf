/*
 * Sends analytics events through FlurryAgent and IOLSession, switched by resource flags. Nothing
 * is sent while R.bool.debug is true, and the IOLSession calls also need R.bool.use_agof to be
 * true. Each method catches any exception and hands it to Log.error, so a tracking failure never
 * reaches the caller. startActivityTracking and endActivityTracking pair a FlurryAgent session
 * start and end with IOLSession activity start and stop, while startAgofSession runs from
 * application startup.
 */
package de.melvono.cyreno.core;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.HashMap;

public class CFTrackingHelper {
	private final static String TAG = CFTrackingHelper.class.getSimpleName();

	public static void startAgofSession(Context context) {
		try {
			// Both conditions must hold, so no session is started in debug builds or when use_agof
			// is false.
			if (!context.getResources().getBoolean(R.bool.debug) && context.getResources().getBoolean(R.bool.use_agof)) {
				Log.d(TAG, "start agof session");
				String agofOfferIdent = context.getResources().getString(R.string.agof_site_code);
				IOLSession.initIOLSession(context, agofOfferIdent);
				IOLSession.setDebugModeEnabled(false);
			}
		} catch (Exception e) {
			Log.error(TAG, "", e);
		}
	}
	
	/**
	 * resKeys names a string-array resource. Element 0 is the FlurryAgent event name and element
	 * 1, if present, the IOLSession event name. For example, a one-element array logs only the
	 * FlurryAgent event. An empty array throws, and the exception is caught below.
	 */
	public static void logPageView(Context context, int resKeys, HashMap<String, String> parameters) {
		try {
			if (!context.getResources().getBoolean(R.bool.debug)) {
				FlurryAgent.onPageView();
				String[] keyArray = context.getResources().getStringArray(resKeys);
				if (parameters != null)
					FlurryAgent.logEvent(keyArray[0], parameters);
				else
					FlurryAgent.logEvent(keyArray[0]);
				if (context.getResources().getBoolean(R.bool.use_agof) && keyArray.length > 1)
					IOLSession.logEvent(IOLEventType.ViewAppeared, keyArray[1], "");
				Log.d(TAG, "pageView - " + keyArray[0]);
			}
		} catch (Exception e) {
			Log.error(TAG, "", e);
		}
	}
	
	/**
	 * Uses the same key-array rule as logPageView, but reads only element 0 and sends neither a
	 * page view nor an IOLSession event.
	 */
	public static void logEvent(Context context, int resKeys, HashMap<String, String> parameters) {
		try {
			if (!context.getResources().getBoolean(R.bool.debug)) {
				String[] params = context.getResources().getStringArray(resKeys);
				if (parameters != null)
					FlurryAgent.logEvent(params[0], parameters);
				else
					FlurryAgent.logEvent(params[0]);
			}
		} catch (Exception e) {
			Log.error(TAG, "", e);
		}
	}
	
	public static void startActivityTracking(Context context) {
		try {
			if (!context.getResources().getBoolean(R.bool.debug)) {
				String flurryApiKey = context.getResources().getString(
						R.string.flurry_api_key);
				Log.d(TAG, "flurry start");
				FlurryAgent.onStartSession(context, flurryApiKey);
				if (context.getResources().getBoolean(R.bool.use_agof))
					IOLSession.onActivityStart();
			}
		} catch (Exception e) {
			Log.error(TAG, "", e);
		}
	}
	
	public static void endActivityTracking(Context context) {
		try {
			if (!context.getResources().getBoolean(R.bool.debug)) {
				Log.d(TAG, "flurry stop");
				FlurryAgent.onEndSession(context);
				if (context.getResources().getBoolean(R.bool.use_agof))
					IOLSession.onActivityStop();
			}
		} catch (Exception e) {
			Log.error(TAG, "", e);
		}
	}

}
