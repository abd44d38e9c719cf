/*
 * Shows a CommentRatingsFragment full screen for a comment of a show. It is configured from a
 * "params" bundle taken from the intent on first start or from the saved state on recreation. The
 * bundle is saved again in onSaveInstanceState, and its "show" parcelable feeds the action bar
 * subtitle and the up navigation to the show screen.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CommentRatingsFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.data.CFShow;

/**
 * Activity shows the ratings of a comment
 * 
 */
public class CommentRatingsActivity extends CFActivity {

	/** Static TAG */
	public static final String TAG = CommentConversationActivity.class.getSimpleName();

	/** member for init bundle access */
	private Bundle mInitBundle;
	
	/** member for CFShow object */
	private CFShow mShow;
	

	/** fragment manager */
	private FragmentManager mFragmentManager;

	/**
	 * CommentRatingsFragment instance we control
	 */
	private CommentRatingsFragment mRatingsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init the fragment
		if (mRatingsFragment == null) {
			// A new fragment is built and given arguments on both paths, but only the first-start
			// path adds it; on recreation the fragment manager restores the one added earlier
			// under tag "rating".
			mRatingsFragment = new CommentRatingsFragment();
		}

		// check the incoming intent and fetch the bundle
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
			mRatingsFragment.setArguments(mInitBundle);
			mShow = mInitBundle.getParcelable("show");

		} else {

			Log.d(TAG, "initial init");

			// get bundle with init params from intent
			mInitBundle = this.getIntent().getExtras().getBundle("params");
			mShow = mInitBundle.getParcelable("show");
			mRatingsFragment.setArguments(mInitBundle);

			// The manager is fetched only on this path, so mFragmentManager stays null after
			// recreation.
			mFragmentManager = getSupportFragmentManager();

			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// android.R.id.content places the fragment in the window's content area, which is why
			// this activity sets no layout of its own.
			ft.add(android.R.id.content, mRatingsFragment, "rating");

			// commit transactions
			ft.commit();

		}

		// Runs on both paths and reads mShow, so the bundle must contain "show".
		initActionBar();
		
	}

	@Override
	public void onActivityInitAfterServiceConnection() {
	}

	public void initActionBar() {
		getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
		getSupportActionBar().setSubtitle(CFUtils.shortenString(mShow.getTitle(), 15, " ..."));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:

				// Up navigation carries only categoryType and show to the show screen; CLEAR_TOP
				// closes activities above an existing instance of it in the task.
				Bundle params = new Bundle();
				params.putString("categoryType", mInitBundle.getString("categoryType"));
				params.putParcelable("show", mShow);
				final Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), this);
				showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				showIntent.putExtra("params", params);
				startActivity(showIntent);
	        return true;
    default: 
	        return super.onOptionsItemSelected(item);
    }
}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the bundle because we need to renew the fragment later
		outState.putBundle("params", mInitBundle);
		// Pairs with the recreation branch of onCreate, which reads this bundle back under
		// "params".
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		// Logs a page view on every resume, so returning from another screen is counted again.
		super.onResume();
		
		// track screen view
        CFTrackingHelper.logPageView(this, R.array.open_comment_ratings_activity, null);
	}

}
