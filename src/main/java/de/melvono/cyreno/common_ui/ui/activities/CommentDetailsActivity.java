/*
 * Hosts one CommentDetailsFragment for a comment of a show and turns the fragment's click
 * callbacks into launches of other screens. onCreate reads a "params" bundle, from the saved state
 * on recreation or from the intent otherwise, and takes the "show" parcelable from it. It then
 * adds the fragment or adopts the one the fragment manager restored. Every launch passes its
 * bundle as the "params" extra. Answering a comment is started for a result under COMMENT_ANSWER,
 * and a successful result makes the fragment reload.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CommentSubViewTypes;
import de.melvono.cyreno.common_ui.ui.fragment.CommentDetailsFragment;
import de.melvono.cyreno.common_ui.ui.fragment.CyreNoWebViewFragment;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileForCyrenoFragment;
import de.melvono.cyreno.common_ui.ui.interfaces.OnCommentDetailsClickInterface;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.data.CFShow;

/**
 * Activity shows detailed comment information
 * 
 */
public class CommentDetailsActivity extends CFActivity implements OnCommentDetailsClickInterface {

	private static final String TAG = CommentDetailsActivity.class.getSimpleName();

	/** protected member for init bundle access */
	protected Bundle mInitBundle;
	
	/** protected member for CFShow object */
	protected CFShow mShow;
	
	/** member for user detail fragment access */
	private UserProfileForCyrenoFragment mUserProfileFragment;
	
	/** member for web view fragment */
	private CyreNoWebViewFragment mWebViewFragment;
	
	/** fragment manager */
	protected FragmentManager mFragmentManager;
	
	/**
	 * CommentDetailsFragment instance we control
	 */
	protected CommentDetailsFragment mDetailsFragment;
	
	/**
	 * Request code that answerComment passes to startActivityForResult and that onActivityResult
	 * checks before refreshing the details.
	 */
	public static final int COMMENT_ANSWER = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_details_activity);
		
		// check the incoming intent and fetch the bundle
		if (savedInstanceState != null) {
			// Recreation reads the bundle that onSaveInstanceState stored under "params", so both
			// paths give the fragment and the action bar the same keys.
			mInitBundle = savedInstanceState.getBundle("params");
			mShow = mInitBundle.getParcelable("show");

		} else {

			mInitBundle = this.getIntent().getExtras().getBundle("params");
			mShow = mInitBundle.getParcelable("show");

		}

		// init fragment depending on init bundle
		initFragment();

		mFragmentManager = getSupportFragmentManager();
		// On recreation the fragment manager brings the details fragment back, so that one is kept
		// and no second one is added.
		CommentDetailsFragment restored = (CommentDetailsFragment) mFragmentManager.findFragmentByTag(CommentSubViewTypes.DETAILS.name());

		// The transaction is committed even when the restored fragment is reused and nothing was
		// added; it is then simply empty.
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (restored == null) {
			ft.add(R.id.comment_details_activity_container, mDetailsFragment,
					CommentSubViewTypes.DETAILS.name());
		} else {
			// Pointing the field at the restored instance keeps the updateFragment call in
			// onActivityResult aimed at the fragment actually on screen, not at the unattached one
			// that initFragment just built.
			mDetailsFragment = restored;
		}
		
		// commit transactions
		ft.commit();
		
		initActionBar();
	}

	/**
	 * Create fragment instance, set init bundle values depending on activity's init bundle
	 */
	protected void initFragment() {
		
		// create instance
		if (mDetailsFragment == null) {
			// On the first call from onCreate the field is still null, so a new fragment is built;
			// its arguments are the activity's params bundle as is.
			mDetailsFragment = new CommentDetailsFragment();
		}

		// set fragments init bundle
		mDetailsFragment.setArguments(mInitBundle);
	}

	public void initActionBar() {
		getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
		// Needs mShow, so onCreate must read "show" before calling this; the title is cut by
		// CFUtils.shortenString with limit 15 and suffix " ...".
		getSupportActionBar().setSubtitle(CFUtils.shortenString(mShow.getTitle(), 15, " ..."));
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Called from onResume to reapply title and subtitle only, leaving the title-visibility and
	 * home/up settings made by initActionBar untouched.
	 */
	public void updateActionBar() {
		getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
		getSupportActionBar().setSubtitle(CFUtils.shortenString(mShow.getTitle(), 15, " ..."));
	}

	@Override
	public void onActivityInitAfterServiceConnection() {
	}
	
	@Override
	public void onResume() {
		
		updateActionBar();
		super.onResume();
		// track screen view
        CFTrackingHelper.logPageView(this, R.array.open_comment_detail_activity, null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Storing the bundle lets onCreate recover mInitBundle and mShow on recreation instead of
		// reading the intent.
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "ON RESULT.........test");
		if(requestCode == COMMENT_ANSWER && resultCode == Activity.RESULT_OK) {
			Log.d(TAG, "RESULT recieved: updating.....");
			// Reached only for request COMMENT_ANSWER ending with RESULT_OK; a cancelled answer
			// leaves the shown details unchanged.
			mDetailsFragment.updateFragment();
		}
	}
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
        		// Up navigation builds a fresh bundle with only categoryType and show rather than
        		// reusing mInitBundle; CLEAR_TOP closes activities above an existing show screen
        		// in the task.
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

	@Override
	public void openUserProfile(Bundle bundle) {
		
		// Each open method forwards the fragment's bundle unchanged as the "params" extra, the key
		// the activities in this package read in onCreate.
		Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), this);
		userProfileIntent.putExtra("params", bundle);
        startActivity(userProfileIntent);
	}

	@Override
	public void openCommentRatings(Bundle bundle) {
		
        Intent commentConversationIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_RATINGS_ACTIVITY(), this);
        commentConversationIntent.putExtra("params", bundle);
        startActivity(commentConversationIntent);
	}
	
	@Override
	public void openCommentConversation(Bundle bundle) {
		
        Intent conversationIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_CONVERSATION_ACTIVITY(), this);
        conversationIntent.putExtra("params", bundle);
        startActivity(conversationIntent);
	}
	
	@Override
	public void openTwitterHashTagView(Bundle bundle) {
		Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY(), this);
		intent.putExtra("params", bundle);
        startActivity(intent);
	}
	
	@Override
	public void openUrlInWebView(Bundle bundle) {
		Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), this);
		intent.putExtra("params", bundle);
        startActivity(intent);
	}
	
	@Override
	public void answerComment (Bundle args) {
		Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(), this);
		intent.putExtra("params", args);
        // Started for a result so onActivityResult can refresh the fragment once the write screen
        // returns RESULT_OK.
        startActivityForResult(intent, COMMENT_ANSWER);
	}
}
