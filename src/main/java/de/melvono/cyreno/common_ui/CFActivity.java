package de.melvono.cyreno.common_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.common_ui.ui.activities.NoConnectionActivity;
import de.melvono.cyreno.core.CFTrackingHelper;

/**
 * Base of all activities. Holds the application, its intent helper and its business logic, hands
 * the action bar and the options menu to the application, tracks each visible activity, and opens
 * NoConnectionActivity when a "no internet" broadcast arrives while the activity is in front.
 */
public abstract class CFActivity extends SherlockFragmentActivity {

	protected static final String TAG = CFActivity.class.getSimpleName();

	/**
	 * Broadcast action for a lost connection. It is the same name that
	 * CFIntentHelper.getNO_CONNECTION_PAGE() gives CFMainApplication, so both senders reach one
	 * receiver.
	 */
	public static final String NO_INTERNET = CFIntentHelper.getClassName(NoConnectionActivity.class);

	protected CFMainApplication cfApplication;
	protected CFIntentHelper cfIntentHelper;
	protected GeneralBusinessLogicInterface mBoundService;
	protected boolean mIsBound;

	private BroadcastReceiver mNoInternetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both senders put their package path under "activity"; others are not this app's.
			if (getPackageResourcePath().equals(intent.getStringExtra("activity"))) {
				startActivity(cfIntentHelper.getIntent(cfIntentHelper.getNO_CONNECTION_PAGE(), CFActivity.this));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cfApplication = (CFMainApplication) getApplication();
		cfIntentHelper = cfApplication.getIntentHelper();
		mBoundService = cfApplication.getApiManager();
		mIsBound = true;
		cfApplication.setActionBarBackgroundDrawableFix(getSupportActionBar());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs once the subclass's onCreate has finished, so its views exist.
		onActivityInitAfterServiceConnection();
	}

	/**
	 * Called once after onCreate, when cfApplication, cfIntentHelper and mBoundService are set.
	 * By default the application prepares the action bar.
	 */
	public void onActivityInitAfterServiceConnection() {
		cfApplication.prepareActionBar(this);
	}

	public boolean isServiceBound() {
		return mIsBound;
	}

	@Override
	protected void onStart() {
		super.onStart();
		CFTrackingHelper.startActivityTracking(this);
	}

	@Override
	protected void onStop() {
		CFTrackingHelper.endActivityTracking(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(NO_INTERNET);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mNoInternetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNoInternetReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		unregisterReceiver(mNoInternetReceiver);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return cfApplication.onCreateOptionsMenu(this, menu, getSupportMenuInflater());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A screen that leaves its menu empty (NoConnectionActivity) has nothing to prepare.
		return menu.size() == 0 || cfApplication.onPrepareOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return cfApplication.onOptionsItemSelected(this, item);
	}
}
