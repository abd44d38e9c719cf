package de.melvono.cyreno.common_ui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CommentWriteHashtagFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFShow;

/**
 * Activity for selecting a hashtag to insert into a comment
 * 
 */
public class CommentWriteHashtagActivity extends CFActivity implements CommentWriteHashtagFragment.OnHashtagInsertInterface {

	/** Static TAG */
	public static final String TAG = CommentWriteHashtagActivity.class.getSimpleName();

	/** private member for init bundle access */
	private Bundle mInitBundle;
	
	/** private member for CFShow object */
	private CFShow mShow;

	/**
	 * CommentWriteHashtagFragment instance we control
	 */
	private CommentWriteHashtagFragment mHashtagFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check the incoming intent and fetch the bundle
		if (savedInstanceState != null) {

			mInitBundle = savedInstanceState.getBundle("params");
			// On recreation the fragment manager restores the fragment, so mHashtagFragment stays
			// unset here.
			mShow = mInitBundle.getParcelable("show");

			Log.d(TAG, "WRITE restore from instance");

		} else {

			Log.d(TAG, "initial init");
			
			// The fragment is created and added only on a first launch, so a recreation does not
			// add a second copy.
			mHashtagFragment = new CommentWriteHashtagFragment();
			// get the params bundle
			mInitBundle = this.getIntent().getExtras().getBundle("params");
			mShow = mInitBundle.getParcelable("show");
			mHashtagFragment.setArguments(mInitBundle);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			// The tag reuses the HASHTAG name shared with CommentWriteActivity.
			ft.add(android.R.id.content, mHashtagFragment,
					CommentWriteActivity.CommentWriteFragmentTypes.HASHTAG.name());
			// commit transactions
			ft.commit();
		}
		
		// Hiding the action bar leaves the Up handling below unreachable through the bar.
		getSupportActionBar().hide();

	}

	@Override
	public void onActivityInitAfterServiceConnection() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the bundle because we need to renew the fragment later
		outState.putBundle("params", mInitBundle);
		// This saves the bundle that onCreate reads back under "params".
		super.onSaveInstanceState(outState);
	}
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
				
				Bundle params = new Bundle();
				params.putString("categoryType", mInitBundle.getString("categoryType"));
				params.putParcelable("show", mShow);
				final Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), this);
				showIntent.putExtra("params", params);
				// "navigating" to home -> clear back stack so that we have only one home element in the stack
				showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(showIntent);
	        return true;
    default: 
	        return super.onOptionsItemSelected(item);
    }
}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		CFTrackingHelper.logPageView(this, R.array.open_comment_write_hashtag_activity, null);
	}

	/**
	 * Returns the selected hashtag to the calling activity and finishes
	 * 
	 * @param selectedHashtag
	 */
	@Override
	public void dispatchHashtag(String selectedHashtag) {
		Intent intent = new Intent();
		// The key "hashtag" and RESULT_OK are exactly what CommentWriteActivity checks before
		// inserting the value.
		intent.putExtra("hashtag", selectedHashtag);
		setResult(Activity.RESULT_OK,intent);
		// Finishing returns control to the caller, which receives the result in onActivityResult.
		finish();
	}


}
