/*
 * Shows one Twitter-side list from a user's profile, using the same "params" bundle with an
 * "infoItemType" name and a "user_profile" parcelable. onCreate titles the action bar with the
 * user's handle and loads either a tweet list or a user list fragment, giving it the same bundle.
 * It also records a short view label that onResume sends with the page-view event.
 * onSaveInstanceState keeps the bundle so recreation rebuilds the same list.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.fragment.TwitterCommentsListFragment;
import de.melvono.cyreno.common_ui.ui.fragment.TwitterUserListFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;

import java.util.HashMap;

public class UserProfileInfoItemListTwitterActivity extends CFActivity {

	private final static String TAG = UserProfileInfoItemListActivity.class
			.getSimpleName();

	private Bundle mInitBundle;
	private FragmentManager mFragmentManager;

	private UserProfileInfoItemType mType;
	private CFUserProfileBasicInfo mBasicUserInfo;
	
	/**
	 * Tracking label chosen in onCreate and read in onResume.
	 */
	private String mViewTypeString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
		} else {
			mInitBundle = getIntent().getExtras().getBundle("params");
		}

		// Only four type names have a case below, yet the value must still be a valid constant
		// name or Enum.valueOf throws.
		mType = (UserProfileInfoItemType) Enum.valueOf(
				UserProfileInfoItemType.class,
				mInitBundle.getString("infoItemType"));

		mBasicUserInfo = mInitBundle.getParcelable("user_profile");
		if (mBasicUserInfo != null
				&& mBasicUserInfo.getUser_screen_name() != null) {
			// The screen name is shown as a handle, so "example" becomes "@example".
			getSupportActionBar().setTitle(
					"@" + mBasicUserInfo.getUser_screen_name());
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle bundle = new Bundle();
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		// Tweets and favorites share the comments list fragment, and followers and following share
		// the user list fragment. Here each pair differs only in subtitle, tag and label, so
		// anything else that tells the lists apart must come from the wrapped bundle.
		switch (mType) {

		/*
		 * Twitter user profile
		 */
		case TOTAL_COMMENTS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_comments_twitter);
			TwitterCommentsListFragment tFragemnt = new TwitterCommentsListFragment();
			bundle.putBundle("params", mInitBundle);
			tFragemnt.setArguments(bundle);
			ft.replace(android.R.id.content, tFragemnt, mType.name());
			mViewTypeString = "tweets";
			break;

		// TOTAL_MENTIONS is shown with the favorites subtitle and logged as "favorites" on this
		// screen.
		case TOTAL_MENTIONS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_favorites_twitter);
			TwitterCommentsListFragment fFragment = new TwitterCommentsListFragment();
			bundle.putBundle("params", mInitBundle);
			fFragment.setArguments(bundle);
			ft.replace(android.R.id.content, fFragment, mType.name());
			mViewTypeString = "favorites";
			break;

		case TOTAL_FOLLOWERS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_followers_twitter);
			TwitterUserListFragment followersFr = new TwitterUserListFragment();
			bundle.putBundle("params", mInitBundle);
			followersFr.setArguments(bundle);
			ft.replace(android.R.id.content, followersFr, mType.name());
			mViewTypeString = "followers";
			break;

		case TOTAL_FOLLOWING:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_following_twitter);
			TwitterUserListFragment followingFr = new TwitterUserListFragment();
			bundle.putBundle("params", mInitBundle);
			followingFr.setArguments(bundle);
			ft.replace(android.R.id.content, followingFr, mType.name());
			mViewTypeString = "following";
			break;
		}
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		HashMap<String, String> flurryEventParams = new HashMap<String, String>();
		// The label is assigned only inside the switch, so it holds the value of the case taken.
		// The event name comes from the Twitter profile item array, not the one the other list
		// screen uses.
		flurryEventParams.put("view", mViewTypeString);
		CFTrackingHelper
				.logPageView(
						this,
						R.array.open_twitter_user_profile_item,
						flurryEventParams);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Same "params" key that onCreate reads back after recreation.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Home closes the screen and consumes the event.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityInitAfterServiceConnection() {
	}
}
