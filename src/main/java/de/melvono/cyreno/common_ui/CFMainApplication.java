/*
 * An application class that lazily creates and caches shared objects (server connector, business
 * logic, intent helper, current user) and runs server pings off the main thread. triggerTimeUpdate
 * starts a PingUpdateTime thread, which calls pingServer and posts itself to the handler as
 * message 0. The handler runs on the application's main looper, stores server time and device
 * delay, and notifies the listener when the response is a ping. Menu and action-bar calls are
 * forwarded to mNavigationHelper, which a subclass must set first. HockeyApp crash and update
 * managers are registered with localized dialog strings looked up by ID.
 */
package de.melvono.cyreno.common_ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.bl.CFAbstractNavigationHelper;
import de.melvono.cyreno.common_ui.bl.CyrenoTVDataManager;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogic;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.common_ui.ui.interfaces.OnTimeUpdate;
import de.melvono.cyreno.core.CFApplication;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFHTTPClient;
import de.melvono.cyreno.core.backend.CFServerConnector;
import de.melvono.cyreno.core.backend.adapters.NoInternetConnectionInterface;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.data.PingResponse;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;

import org.apache.http.impl.client.DefaultHttpClient;

public class CFMainApplication extends CFApplication implements NoInternetConnectionInterface {

	private static final String TAG = CFMainApplication.class.getSimpleName();
	/**
	 * Only read through getApiManager, which creates it on first use.
	 */
	private GeneralBusinessLogicInterface apiManager;
	
	/**
	 * Not assigned in this class; the four delegating menu methods throw NullPointerException
	 * until a subclass sets it.
	 */
	protected CFAbstractNavigationHelper mNavigationHelper;

	protected CFUser currentlyActiveUser;
	
	/**
	 * Created in onCreate and recreated by getServerConnector if null. PingUpdateTime reads this
	 * field directly, not through the getter.
	 */
	private CFServerConnector sc;
	private CFIntentHelper intentHelper;

	
	@Override
	public void onCreate() {
		super.onCreate();
		DefaultHttpClient cfHttpCLient = CFHTTPClient.getCFHTTPClient(this);
		
		// The application is passed both as context and as NoInternetConnectionInterface, so
		// connection failures in the connector can call back into showNoConnectionActivity.
		sc= new CFServerConnector(this, cfHttpCLient, this);
		
	}

	
	@Override
	public void showNoConnectionActivity() {		
		// Sends a broadcast with the intent helper's no-connection action instead of starting an
		// activity, so whichever receiver registered that action handles it.
		Intent intent = new Intent();
		intent.setAction(getIntentHelper().getNO_CONNECTION_PAGE());
		intent.putExtra("activity", getPackageResourcePath());
		sendBroadcast(intent);
	}
	
	
	
	public CFServerConnector getServerConnector() {
		if(sc!=null) {
			return sc;
		}
		else {
			
			DefaultHttpClient cfHttpCLient = CFHTTPClient.getCFHTTPClient(this);
			
			sc= new CFServerConnector(this, cfHttpCLient, this);
			return sc;
		}
	}
	

	/**return currently active user
	 * */
	public CFUser getCurrentlyActiveUser() {
		// With no cached user, the user is loaded synchronously from the business logic and a
		// background refresh is started. The value returned is the one loaded here, since the
		// refresh does not assign this field.
		if(currentlyActiveUser==null) {
			Log.d("test", "currentUser null");
			currentlyActiveUser = getApiManager().getCurrentUser();
			new Thread(tempFixReloadUserData).start();
		}
		
		return currentlyActiveUser;
	}

	public void setCurrentlyActiveUser(CFUser currentlyActiveUser) {
		this.currentlyActiveUser = currentlyActiveUser;
	}

	public CyrenoTVDataManager getTVDataManager() {
		return CyrenoTVDataManager.getInstance(this);
	}

	/**
	 * Each call starts its own thread with its own listener and response. When several pings
	 * overlap, each listener passed is notified.
	 */
	public void triggerTimeUpdate(OnTimeUpdate listener) {
		PingUpdateTime task = new PingUpdateTime(handler,listener);
		task.start();
	}
	
	

	/**
	 * Runs on a new thread each time getCurrentlyActiveUser finds no cached user.
	 */
	Runnable tempFixReloadUserData = new Runnable() {
		
		@Override
		public void run() {
			
			getApiManager().updateCurrentUserInfo();
			
		}
	}; 
	

	/**
	 * Built in a field initializer with the no-argument constructor, so it binds to the looper of
	 * the thread that creates the application, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		switch (msg.what) {

		// ping finished
		case 0:
			// msg.obj is the finished thread itself, so its listener and response arrive together
			// with the message.
			PingUpdateTime task = (PingUpdateTime) msg.obj;
			PingResponse response = task.taskResponse;
			OnTimeUpdate taskListener = task.taskListener;
			// When isPing() is false, server time and device delay keep their old values and the
			// listener is not called.
			if(response.isPing()){
				setCurrentServerTime(response.getServerTime());
				setDeviceDelay(response.getDeviceDelay());
				
				if(taskListener!=null) {
					taskListener.onTimeUpdateFinished();
				}

				Log.d(TAG, "on tamper time updated");
				
			}
			break;
		}

		};
	};

	/**
	 * Carries the listener into the thread and the ping response back out; taskResponse is set
	 * before the message is sent.
	 */
	class PingUpdateTime extends Thread {
		Handler handler;
		OnTimeUpdate taskListener;
		PingResponse taskResponse;

		public PingUpdateTime(Handler h, OnTimeUpdate listener) {
			handler = h;
			taskListener = listener;
		}

		@Override
		public void run() {
			taskResponse = sc.pingServer();
			// The what value 0 matches the handler's "ping finished" case.
			handler.sendMessage(handler.obtainMessage(0, this));
		}
	}
	
	public GeneralBusinessLogicInterface getApiManager() {
		if(apiManager!=null) {
			return apiManager;
		}
		else {
			// Created lazily and cached; each later call returns the same instance.
			apiManager = new GeneralBusinessLogic(this);
			return apiManager;
		}
	}

	/**
	 * @return the intentHelper
	 */
	public CFIntentHelper getIntentHelper() {
		if(intentHelper!=null) {
			return intentHelper;
		}
		else {
			intentHelper = new CFIntentHelper();
			return intentHelper;
		}
	}
	


	/**
	 * Does nothing.
	 */
	public void setActionBarBackgroundDrawableFix(ActionBar actionbar) {
	}

	/**
	 * Delegate method call to navigation helper
	 */
	public boolean onCreateOptionsMenu(SherlockFragmentActivity context,
			Menu menu, MenuInflater inflater) {
		return mNavigationHelper.onCreateOptionsMenu(context, menu, inflater);
	}

	public boolean onPrepareOptionsMenu(SherlockFragmentActivity context,
			Menu menu) {
		return mNavigationHelper.onPrepareOptionsMenu(context, menu);
	}

	public boolean onOptionsItemSelected(SherlockFragmentActivity context,
			MenuItem item) {
		return mNavigationHelper.onOptionsItemSelected(context, item);
	}

	public boolean prepareActionBar(SherlockFragmentActivity activity) {
		return mNavigationHelper.onPrepareActionBar(activity);
	}
	
	public void hockeyAppCheckForUpdates(Activity activity) {
		
		// Update checks are registered only when the debug boolean resource is true;
		// hockeyAppUnregisterActivity uses the same flag.
		if (getResources().getBoolean(R.bool.debug)) {
			UpdateManager.register(activity, getResources().getString(
					R.string.hockey_app_id), new UpdateManagerListener() {

				@Override
				public String getStringForResource(int resourceID) {
					return getGermanHockeyStrings(resourceID);
				}

			});
		}
	}

	public void hockeyAppCheckForCrashes(Activity activity) {
		CrashManager.register(activity, getResources().getString(
				R.string.hockey_app_id), new CrashManagerListener() {

			@Override
			public Boolean onCrashesFound() {

				return false;
			}

			@Override
			public String getUserID() {

				// in debug builds, set the users id to the androidid
				return getResources().getBoolean(R.bool.debug) ? Settings.Secure
						.getString(getContentResolver(), "android_id")
						: "";
			}

			@Override
			public String getStringForResource(int resourceID) {
				return getGermanHockeyStrings(resourceID);
			}

		});
	}

	public void hockeyAppUnregisterActivity(Activity activity) {
		if (getResources().getBoolean(R.bool.debug))
			UpdateManager.unregister();
	}

	/**
	 * Maps the listener's resource IDs to string resources in a fixed order: 0–3 are the crash
	 * dialog, 4–7 the download-failure dialog, 8 the mandatory-update toast and 9–12 the update
	 * dialog. For example, ID 6 returns the download-failed negative button text, and any ID
	 * outside 0–12 returns an empty string.
	 */
	private String getGermanHockeyStrings(int resourceID) {
		switch (resourceID) {

		case 0:
			return getResources().getString(R.string.hockey_crash_dialog_title);
		case 1:
			return getResources().getString(
					R.string.hockey_crash_dialog_message);
		case 2:
			return getResources().getString(
					R.string.hockey_crash_dialog_negative_button);
		case 3:
			return getResources().getString(
					R.string.hockey_crash_dialog_positive_button);

		case 4:
			return getResources().getString(
					R.string.hockey_download_failed_dialog_title);
		case 5:
			return getResources().getString(
					R.string.hockey_download_failed_dialog_message);
		case 6:
			return getResources().getString(
					R.string.hockey_download_failed_dialog_negative_button);
		case 7:
			return getResources().getString(
					R.string.hockey_download_failed_dialog_positive_button);
		case 8:
			return getResources()
					.getString(R.string.hockey_update_mandatory_toast);

		case 9:
			return getResources().getString(R.string.hockey_update_dialog_title);
		case 10:
			return getResources().getString(
					R.string.hockey_update_dialog_message);
		case 11:
			return getResources().getString(
					R.string.hockey_update_dialog_negative_button);
		case 12:
			return getResources().getString(
					R.string.hockey_update_dialog_positiv_button);

		default:
			return "";
		}
	}
	
	
}
