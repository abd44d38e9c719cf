/*
 * Shows one list from a user's profile, picked by the enum name stored as "infoItemType" in a
 * "params" bundle from the launching intent. onCreate gets that bundle and titles the action bar
 * with the user's screen name. It then puts one comments-and-ratings, friends or check-ins
 * fragment into the content area and hands it the same bundle. onResume logs a page view tagged
 * with the list type. onSaveInstanceState writes the bundle back under "params" so a recreated
 * activity rebuilds the same list.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileCheckinsAndRatingsFragment;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileCommentsAndRatingsFragment;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileFriendsFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;

import java.util.HashMap;

public class UserProfileInfoItemListActivity extends CFActivity {

	private final static String TAG = UserProfileInfoItemListActivity.class
			.getSimpleName();

	/**
	 * The caller's parameter bundle: it must hold "infoItemType", may hold a "user_profile"
	 * parcelable, and is passed on whole to the fragment.
	 */
	private Bundle mInitBundle;
	private FragmentManager mFragmentManager;

	private UserProfileInfoItemType mType;
	private CFUserProfileBasicInfo mBasicUserInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the bundle comes from the state written in onSaveInstanceState. On
		// first launch the intent must carry extras with a "params" bundle, since getExtras()
		// returns null when there are none.
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
		} else {
			mInitBundle = getIntent().getExtras().getBundle("params");
		}

		// Enum.valueOf needs the exact constant name, such as "TOTAL_FOLLOWERS". An unknown name
		// throws IllegalArgumentException and a missing one throws NullPointerException.
		mType = (UserProfileInfoItemType) Enum.valueOf(
				UserProfileInfoItemType.class,
				mInitBundle.getString("infoItemType"));

		mBasicUserInfo = mInitBundle.getParcelable("user_profile");
		// Title and up navigation are set only when a screen name is known, but each case below
		// still sets a subtitle.
		if (mBasicUserInfo != null
				&& mBasicUserInfo.getUser_screen_name() != null) {
			getSupportActionBar().setTitle(
					String.format(
							getString(R.string.user_profile_activity_title),
							mBasicUserInfo.getUser_screen_name()));
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle bundle = new Bundle();
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		// Each case sets its own subtitle and wraps the whole caller bundle under "params" as the
		// fragment's arguments, so the fragment sees the same keys this activity read. The
		// fragment is tagged with the type name. A type that matches no case adds no fragment, but
		// the transaction is still committed.
		switch (mType) {

		/*
		 * Cyreno user profile
		 */
		case TOTAL_COMMENTS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_comments);
			UserProfileCommentsAndRatingsFragment cFragemnt = 
					new UserProfileCommentsAndRatingsFragment();
			bundle.putBundle("params", mInitBundle);
			cFragemnt.setArguments(bundle);
			ft.replace(android.R.id.content, cFragemnt, mType.name());
			break;

		case TOTAL_MENTIONS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_mentions);
			UserProfileCommentsAndRatingsFragment mentionsFr = 
					new UserProfileCommentsAndRatingsFragment();
			bundle.putBundle("params", mInitBundle);
			mentionsFr.setArguments(bundle);
			ft.replace(android.R.id.content, mentionsFr, mType.name());
			break;

		case TOTAL_POSITIVE_COMMENT_RATING:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_positive_comment_ratings);
			UserProfileCommentsAndRatingsFragment positiveFr = 
					new UserProfileCommentsAndRatingsFragment();
			bundle.putBundle("params", mInitBundle);
			positiveFr.setArguments(bundle);
			ft.replace(android.R.id.content, positiveFr, mType.name());
			break;

		case TOTAL_NEGATIVE_COMMENT_RATING:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_negative_comment_ratings);
			UserProfileCommentsAndRatingsFragment negativeFr = 
					new UserProfileCommentsAndRatingsFragment();
			bundle.putBundle("params", mInitBundle);
			negativeFr.setArguments(bundle);
			ft.replace(android.R.id.content, negativeFr, mType.name());
			break;

		case TOTAL_FOLLOWERS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_followers);
			UserProfileFriendsFragment followersFr = 
					new UserProfileFriendsFragment();
			bundle.putBundle("params", mInitBundle);
			followersFr.setArguments(bundle);
			ft.replace(android.R.id.content, followersFr, mType.name());
			break;

		case TOTAL_FOLLOWING:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_total_following);
			UserProfileFriendsFragment followingFr = 
					new UserProfileFriendsFragment();
			bundle.putBundle("params", mInitBundle);
			followingFr.setArguments(bundle);
			ft.replace(android.R.id.content, followingFr, mType.name());
			break;

		case LAST_CHECKINS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_last_checkins_heading);
			UserProfileCheckinsAndRatingsFragment checkinsFr = 
					new UserProfileCheckinsAndRatingsFragment();
			bundle.putBundle("params", mInitBundle);
			checkinsFr.setArguments(bundle);
			ft.replace(android.R.id.content, checkinsFr, mType.name());
			break;

		case RATED_SHOWS:
			getSupportActionBar().setSubtitle(
					R.string.user_profile_rated_shows_heading);
			UserProfileCheckinsAndRatingsFragment ratedFr =
					new UserProfileCheckinsAndRatingsFragment();
			bundle.putBundle("params", mInitBundle);
			ratedFr.setArguments(bundle);
			ft.replace(android.R.id.content, ratedFr, mType.name());
			break;
		}
		// replace swaps out any fragment already in android.R.id.content, so recreating the
		// activity leaves one list fragment rather than stacking a second.
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		HashMap<String, String> flurryEventParams = new HashMap<String, String>();
		// The view value is the lowercase type name, so TOTAL_POSITIVE_COMMENT_RATING gives
		// "total_positive_comment_rating". It is logged on every resume, not only the first.
		flurryEventParams.put("view", mType.name().toLowerCase());
		CFTrackingHelper
				.logPageView(
						this,
						R.array.open_cyreno_user_profile_item,
						flurryEventParams);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The home icon closes this screen rather than starting a parent, and returning true marks
		// the event as handled.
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same "params" key that onCreate reads on recreation.
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}
}
