package de.melvono.cyreno.common_ui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CommentWriteFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFShow;

/**
 * Activity for writing a comment
 * 
 */
public class CommentWriteActivity extends CFActivity implements CommentWriteFragment.OnOpenHashtagFragmentInterface {

	/** Static TAG */
	public static final String TAG = CommentWriteActivity.class.getSimpleName();

	/** protected member for init bundle access */
	protected Bundle mInitBundle;
	
	/** protected member for CFShow object */
	protected CFShow mShow;
	
	/**
	 * Request codes are scoped to the activity that starts the request, so sharing 1000 with
	 * COMMENT_ANSWER does not collide.
	 */
	public static final int GET_HASHTAG_REQUEST = 1000;

	/** fragment manager */
	protected FragmentManager mFragmentManager;
	
	/**
	 * These names serve as fragment tags. WRITE is used for the lookup in onActivityResult, and
	 * HASHTAG is used by CommentWriteHashtagActivity.
	 */
	public enum CommentWriteFragmentTypes {
		WRITE, HASHTAG
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// study the saveInstanceState to see what we have to do
		if (savedInstanceState != null) {
			// get the params bundle
			mInitBundle = savedInstanceState.getBundle("params");
			// The bundle must carry "show", or mShow stays null and Up navigation passes a null
			// show.
			mShow = mInitBundle.getParcelable("show");

			createWriteFragment(mInitBundle);
			
			Log.d(TAG, "WRITE restore from instance");

		} else {
			Log.d(TAG, "initial init");
			// get bundle with init params from intent
			mInitBundle = this.getIntent().getExtras().getBundle("params");
			mShow = mInitBundle.getParcelable("show");

			createWriteFragment(mInitBundle);
		}
		
		// The action bar is hidden, so the Up handling below only runs if the home item is
		// dispatched another way.
		getSupportActionBar().hide();
	}
	
	public void createWriteFragment(Bundle initBundle) {
		CommentWriteFragment mWriteFragment = new CommentWriteFragment();
		mWriteFragment.setArguments(initBundle);
		mFragmentManager = getSupportFragmentManager();
		if (mFragmentManager.findFragmentByTag(CommentWriteFragmentTypes.WRITE.name()) != null) return;
		
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// This tag must match the findFragmentByTag lookup in onActivityResult. If it differs, the
		// lookup returns null and insertHashtag throws.
		ft.add(android.R.id.content, mWriteFragment, CommentWriteFragmentTypes.WRITE.name());
		ft.commit();
	}

	@Override
	public void onResume() {
        super.onResume();

        // track screen view
        CFTrackingHelper.logPageView(this, R.array.open_writecomment, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the bundle because we need to renew the fragment later
		outState.putBundle("params", mInitBundle);
		// This saves the bundle that onCreate reads back under "params" after recreation.
		super.onSaveInstanceState(outState);
	}
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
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

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a reply without an intent is ignored. Only RESULT_OK with data
		// carries a "hashtag" extra.
		if(requestCode == GET_HASHTAG_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			String result = data.getStringExtra("hashtag");
			CommentWriteFragment writeFragment = (CommentWriteFragment)getSupportFragmentManager().findFragmentByTag(CommentWriteFragmentTypes.WRITE.name());
			// The picked hashtag is passed to the write fragment found by its WRITE tag.
			writeFragment.insertHashtag(result);
		}
	}

	@Override
	public void openHashtagFragment(Bundle bundle) {
        Intent conversationIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_HASHTAG_ACTIVITY(), this);
        conversationIntent.putExtra("params", bundle);
        // The request code ties the picker's reply to the hashtag branch in onActivityResult.
        startActivityForResult(conversationIntent, GET_HASHTAG_REQUEST);
	}
	
	@Override
	public void onActivityInitAfterServiceConnection() {
		// Nothing to do (we do not use the service in this activity)
	}


}
