package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CyreNoWebViewFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;

/**
 * Activity shows a web view
 * 
 */
public class CyrenoWebViewActivity extends CFActivity {

	/** Static TAG */
	public static final String TAG = CyrenoWebViewActivity.class.getSimpleName();

	/** private member for init bundle access */
	private Bundle mInitBundle;

	/** fragment manager */
	private FragmentManager mFragmentManager;

	/**
	 * CyreNoWebViewFragment instance we control
	 */
	private CyreNoWebViewFragment mWebViewFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init the fragment
		if (mWebViewFragment == null) {
			// A new activity instance always starts with a null field, so this runs on every
			// create.
			mWebViewFragment = new CyreNoWebViewFragment();
		}

		// check the incoming intent and fetch the bundle
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
			// On recreation the fragment manager restores the added fragment, and this instance is
			// not added again.
			mWebViewFragment.setArguments(mInitBundle);

		} else {

			Log.d(TAG, "initial init");

			// get bundle with init params from intent
			mInitBundle = this.getIntent().getExtras().getBundle("params");
			mWebViewFragment.setArguments(mInitBundle);

			// The fragment is added only on a first launch, so a recreation does not create a
			// duplicate web view.
			mFragmentManager = getSupportFragmentManager();

			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(android.R.id.content, mWebViewFragment, "web");

			// commit transactions
			ft.commit();
			
		}
		
		// The action bar stays hidden, so the fragment fills the whole content area.
		getSupportActionBar().hide();

	}

	@Override
	public void onActivityInitAfterServiceConnection() {
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the bundle because we need to renew the fragment later
		outState.putBundle("params", mInitBundle);
		// This saves the bundle that onCreate reads back under "params" after recreation.
		super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onResume() {
        super.onResume();

        // track screen view
        CFTrackingHelper.logPageView(this, R.array.open_webview, null);
    }
}
