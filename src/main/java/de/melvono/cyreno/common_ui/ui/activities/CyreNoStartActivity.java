package de.melvono.cyreno.common_ui.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.adapters.NoInternetConnectionInterface;
import de.melvono.cyreno.core.data.CFUser;

/**
 * Shows a splash screen and does service init before app start,
 * implements NoInternetConnectionInterface
 * 
 */
public abstract class CyreNoStartActivity extends CFActivity implements NoInternetConnectionInterface {

	/** Static TAG */
	private static final String TAG = CyreNoStartActivity.class.getSimpleName();
	
	/**
	 * This is kept so onPause can dismiss a visible dialog before the window goes away, and
	 * onResume can show it again while the startup has not finished.
	 */
	private AlertDialog dialog;
	
	/*
	 * CallBack is called after Thread to check connection is finished
	 */
	Handler connectionCheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both outcomes arrive here with a boolean under "msg": true means the connection
			// check passed.
			Bundle data = msg.getData();
			if (data.getBoolean("msg") == true) {
				// call subclass method to begin further app processes
				onStartupFinished();
			} else {
				// show alert dialog with "go to setings" and "try again"
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CyreNoStartActivity.this)
						.setMessage(getString(R.string.no_connection_title))
						.setPositiveButton(R.string.no_connection_to_settings,
								new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(
												Settings.ACTION_WIFI_SETTINGS);
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.no_connection_again, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This check's own result decides on the next dialog.
								CyreNoStartActivity.this.dialog = null;
								// create new Thread to check connection
								checkConnectionThread = new Thread(new CheckConnectionRunnable());
								// Each retry needs a new Thread, because a finished thread cannot
								// be started again.
								checkConnectionThread.start();

							}
						});
				dialog = dialogBuilder.create();
				// Showing can throw if the activity window is already gone when the message
				// arrives, so the failure is caught and logged instead of crashing.
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Thread to perform connection check,
	 * is started from onCreate() and from the "try again" dialog button;
	 * after finish it sends a message to connectionCheckHandler
	 * 
	 * @see Thread
	 */
	private Thread checkConnectionThread;

	/**
	 * Runnable class to perform tasks in the connection check thread
	 */
	private class CheckConnectionRunnable implements Runnable {

		public void run() {

			// This runs on a background thread, so the check, the user update and appInit all
			// happen off the UI thread.
			Message msg = new Message();
			Bundle msg_bundle = new Bundle();
			msg.setData(msg_bundle);

			// do synced connection check
			if (mBoundService.checkConnection() == true) {
				msg_bundle.putBoolean("msg", true);
				((CFMainApplication) getApplication()).triggerTimeUpdate(null);
				// User and app init run before the success message, so onStartupFinished sees
				// their results.
				userInit();
				appInit();
				
				// send message to calling Activity
				connectionCheckHandler.sendMessage(msg);
			} else {
				msg_bundle.putBoolean("msg", false);

				// send message to calling Activity
				connectionCheckHandler.sendMessage(msg);
			}
		}

	}

	@Override
	public boolean isServiceBound() {
		return mIsBound;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		checkConnectionThread = new Thread(new CheckConnectionRunnable());
		checkConnectionThread.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Back in front (from the no-connection screen or the settings) after a failed check.
		if (dialog != null) {
			dialog.show();
		}
		
		// track screen view
        CFTrackingHelper.logPageView(this, R.array.open_startup_splash_screen, null);
	}
	
	@Override
	public void onPause() {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		super.onPause();
		Log.d(TAG, "onPause");
	}

	/**
	 * Hook to perform tasks after successful data loading and user login (if any)
	 */
	public abstract void onStartupFinished();

	/**
	 * Hook to perform tasks after successful internet check, after the user init
	 */
	protected void appInit() {
		// Hook for subclasses
	};

	/**
	 * Updates the current user info after successful internet check,
	 * logs the user out on error codes 1, 2 and 4
	 */
	protected void userInit() {
		// The returned user must not be null, since its error code is read right away.
		CFUser u = mBoundService.updateCurrentUserInfo();
		if (u.getError_code() == 4
				|| u.getError_code() == 2
				|| u.getError_code() == 1) {
			mBoundService.logout();
		}
	}

	@Override
	public void showNoConnectionActivity() {

		Log.d(TAG, "+++++++ NO Internet fired! +++++++");

		// This broadcasts NO_INTERNET with this package's resource path under "activity".
		Intent intent = new Intent(CFActivity.NO_INTERNET);
		intent.putExtra("activity", this.getPackageResourcePath());
		sendBroadcast(intent);
	}
	
}
