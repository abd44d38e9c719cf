/*
 * Full-screen notice shown while the backend cannot be reached; it closes itself once a connection
 * check succeeds. A check starts either when the user taps the view or when the system broadcasts
 * a connectivity change with an active network. Each check runs CFServerConnector.checkConnection
 * on a background thread and posts the boolean to a main-thread Handler, which hides the progress
 * bar and finishes on success. The receiver is registered in onCreate and unregistered in onPause
 * or onDestroy, and leaving the screen also finishes it.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.backend.CFHTTPClient;
import de.melvono.cyreno.core.backend.CFServerConnector;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.core.backend.adapters.NoInternetConnectionInterface;

@SuppressLint("NewApi")
public class NoConnectionActivity extends CFActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = NoConnectionActivity.class.getSimpleName();

	/**
	 * Tracks registration so the receiver is unregistered at most once; unregistering a receiver
	 * that is not registered throws.
	 */
	private boolean isRRegistered = false;
	private ProgressBar mProgress;

	private void doRegisterReceiver() {
		registerReceiver(mReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		isRRegistered = true;
	}

	private void doUnRegisterReceiver() {
		if (isRRegistered) {
			unregisterReceiver(mReceiver);
			isRRegistered = false;
		}
	}
	

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null active network means there is nothing to test, so no check thread is started.
			if (activeNetInfo != null) {
				CheckInternet thread = new CheckInternet(handler);
				thread.start();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read but not used.
		getIntent().getExtras();

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.noconnection);
		ImageView mainView = (ImageView) findViewById(R.id.imageBackground);
		// Get the dimensions of the screen
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Decode the background image from the resources
		// into a bitmap scaled to the screen and set the ImageView with it.
		Bitmap bitmap = ImageManager.decodeSampledBitmapFromResource(getResources(), R.drawable.appbackground, width, height);
		mainView.setImageBitmap(bitmap);

		mProgress = ((ProgressBar) findViewById(R.id.progress_bar));

		doRegisterReceiver();

	}

	@Override
	public void onClick(View v) {

		// The bar stays visible until the handler receives the check result.
		mProgress.setVisibility(View.VISIBLE);

		CheckInternet thread = new CheckInternet(handler);
		thread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch mProgress.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.setVisibility(View.GONE);
			// The key is always written by CheckInternet.run, so the unboxing here gets a value.
			Boolean isConnected = (Boolean) msg.getData().get("isConnected");
			if (isConnected) {
				// On a failed check the screen stays open and waits for another tap or
				// connectivity broadcast.
				finish();
			}
		}
	};

	/**
	 * used if no backend connection exists. sends a http request to the
	 * backendserver and sends internetConnection or not via handler to the main
	 * activity
	 * 
	 */
	private class CheckInternet extends Thread {
		Handler handler;

		public CheckInternet(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			MockService mockService = new MockService();
			CFServerConnector connector = new CFServerConnector(
					getApplication(),
					CFHTTPClient.getCFHTTPClient(mockService), mockService);
			// Performs network I/O, which is why it runs on this separate thread and not on the UI
			// thread.
			boolean isConnected = connector.checkConnection();
			
			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("isConnected", isConnected);
			message.setData(data);
			handler.sendMessage(message);
		}
	}

	/**
	 * Supplied as the connector's no-connection callback; its method is empty, so calls on it have
	 * no effect.
	 */
	private class MockService implements NoInternetConnectionInterface {

		@Override
		public void showNoConnectionActivity() {

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		doUnRegisterReceiver();
		// Leaving the screen in any way closes it, so a later connection problem starts a new
		// instance.
		finish();
	}

	@Override
	public void onDestroy() {
		// Covers a destroy that comes without a pause first; the flag makes a second call
		// harmless.
		doUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No options menu
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back button is ignored
	}

	@Override
	public void onActivityInitAfterServiceConnection() {
		// Do nothing. Override, to leave out behavior of superclass.
	}

	@Override
	public void onResume() {
		super.onResume();
        CFTrackingHelper.logPageView(this, R.array.open_no_connection_activity, null);
	}


}
