/*
 * Shows a Twitter user's profile. onCreate reads the user id and screen name from a "params"
 * bundle, taken from saved state or from the arguments. onCreateView shows a loading indicator and
 * starts LoadUserData. Its result is stored in mUserProfile, and populateView fills in the name,
 * avatar, bio and up to four count items. Tapping a count item opens a list activity, passing the
 * same params bundle with the item type and a basic profile added to it. That bundle is the state
 * shared by creation, state saving and the click listener.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItem;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.activities.UserProfileActivity;
import de.melvono.cyreno.core.data.TwitterUserProfile;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

public class UserProfileForTwitterFragment extends CFFragment{

	private static final String TAG = UserProfileForTwitterFragment.class.getSimpleName();
	private ViewGroup mCommentStatisticsContainer;
	private ViewGroup mFriendsContainer;
	protected ResourcesBackend mImageManager;
	private Bundle mInitBundle;
	private View mLoadingIndicator;
	private View mNoInfoToDisplay;
	private String mUserId;
	private TwitterUserProfile mUserProfile;
	private View mUserProfileContainer;
	private String mUserScreenName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One image backend per fragment, created here and used later by populateView to load the
		// avatar into its ImageView.
		mImageManager = new ResourcesBackendFactory(getActivity()).createBackend();
		// After recreation, the bundle that onSaveInstanceState stored under "params" replaces the
		// arguments. Both branches need a "params" bundle holding "user_id" and
		// "user_screen_name".
		if(savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
			mUserId = mInitBundle.getString("user_id");
			mUserScreenName = mInitBundle.getString("user_screen_name");
		} else {
			mInitBundle = getArguments().getBundle("params");
			mUserId = mInitBundle.getString("user_id");
			mUserScreenName = mInitBundle.getString("user_screen_name");
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onFragmentInitAfterServiceConnection() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_profile_for_twitter_fragment, container, false);
		mUserProfileContainer = view.findViewById(R.id.user_profile_container);
		// The profile stays hidden and the loader visible until LoadUserData finishes and
		// populateView swaps them.
		mUserProfileContainer.setVisibility(View.GONE);
		mLoadingIndicator = view.findViewById(R.id.loading_indicator);
		mLoadingIndicator.setVisibility(View.VISIBLE);
		mCommentStatisticsContainer = (ViewGroup) view.findViewById(R.id.user_profile_comment_statistics);
		mFriendsContainer = (ViewGroup) view.findViewById(R.id.user_profile_friends);
		mNoInfoToDisplay = view.findViewById(R.id.no_info_to_display);
		mNoInfoToDisplay.setVisibility(View.GONE);
		
		// A fetch starts every time the view is created, so a recreated view loads the profile
		// again.
		new LoadUserData().execute();
		
		
		return view;
	}

	private void populateView() {
		// If the view is gone, the fragment is detached or the profile is empty, only the "no
		// info" placeholder replaces the loader.
		if(getView() == null || isDetached() || mUserProfile.isEmpty()) {
			mLoadingIndicator.setVisibility(View.GONE);
			mNoInfoToDisplay.setVisibility(View.VISIBLE);
			return;
		}
		mLoadingIndicator.setVisibility(View.GONE);
		mUserProfileContainer.setVisibility(View.VISIBLE);
		mNoInfoToDisplay.setVisibility(View.GONE);
		
		
		TextView userName = (TextView) getView().findViewById(R.id.user_profile_username);
		userName.setText(mUserProfile.getName());
	
		ImageView userAvatar = (ImageView) getView().findViewById(R.id.user_profile_user_avatar);
		mImageManager.retrieveImageResource(mUserProfile.getProfile_image_url(), new ImageReceiver(userAvatar));
		
		View bioContainer = getView().findViewById(R.id.user_profile_bio_container);
		TextView userBio = (TextView) getView().findViewById(R.id.user_profile_description_text);
		// An empty description hides both the bio container and its text view.
		if(mUserProfile.getDescription().length() > 0) {
			bioContainer.setVisibility(View.VISIBLE);
			userBio.setText(mUserProfile.getDescription());
		}else {
			bioContainer.setVisibility(View.GONE);
			userBio.setVisibility(View.GONE);
		}
		
		// visibleItems counts the items added to one container, so a container with no items can
		// be hidden. For example, 0 statuses and 5 favourites add one item, and the statistics
		// container stays visible.
		int visibleItems = 0;
		if(mUserProfile.getStatuses_count() > 0) {
			visibleItems++;
			UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
			String label = "";
			// A count of exactly 1 selects the singular string. Any larger count uses the plural
			// one.
			if(mUserProfile.getStatuses_count() == 1) {
				label = getString(R.string.user_profile_total_comments_twitter_single);
			}else {
				label = getString(R.string.user_profile_total_comments_twitter);
			}
			// The shown text is the number, a space, then the label, e.g. 3 statuses gives "3 "
			// followed by the plural label.
			infoItem.getInfoTextView().setText(mUserProfile.getStatuses_count() + " " + label);
			infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_COMMENTS));
			mCommentStatisticsContainer.addView(infoItem);
		}
		
		if(mUserProfile.getFavourites_count() > 0) {
			visibleItems++;
			UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
			String label = "";
			if(mUserProfile.getFavourites_count() == 1) {
				label = getString(R.string.user_profile_favorites_twitter);
			}else {
				label = getString(R.string.user_profile_favorites_twitter);
			}
			infoItem.getInfoTextView().setText(mUserProfile.getFavourites_count() + " " + label);
			// The favourites item opens the list for TOTAL_MENTIONS when tapped.
			infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_MENTIONS));
			mCommentStatisticsContainer.addView(infoItem);
		}
		
		if(visibleItems == 0) {
			mCommentStatisticsContainer.setVisibility(View.GONE);
		}
		
		// The counter is reset so the friends container is judged only by its own following and
		// follower items.
		visibleItems = 0;
		if(mUserProfile.getFriends_count() > 0) {
			visibleItems++;
			UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
			String label = "";
			if(mUserProfile.getFriends_count() == 1) {
				label = getString(R.string.user_profile_total_following_twitter);
			}else {
				label = getString(R.string.user_profile_total_following_twitter);
			}
			infoItem.getInfoTextView().setText(mUserProfile.getFriends_count() + " " + label);
			infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_FOLLOWING));
			mFriendsContainer.addView(infoItem);
		}

		if(mUserProfile.getFollowers_count() > 0) {
			visibleItems++;
			UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
			String label = "";
			if(mUserProfile.getFollowers_count() == 1) {
				label = getString(R.string.user_profile_total_followers_twitter);
			}else {
				label = getString(R.string.user_profile_total_followers_twitter);
			}
			infoItem.getInfoTextView().setText(mUserProfile.getFollowers_count() + " " + label);
			infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_FOLLOWERS));
			mFriendsContainer.addView(infoItem);
		}

		if(visibleItems == 0) {
			mFriendsContainer.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The params bundle is saved, including any keys the click listener added, so onCreate can
		// restore it.
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * doInBackground fetches the profile through mBoundService off the main thread. onPostExecute
	 * runs on the main thread, so it can store the result and update views.
	 */
	private class LoadUserData extends AsyncTask<Void, Void, TwitterUserProfile> {

		@Override
		protected TwitterUserProfile doInBackground(Void... params) {
			return mBoundService.getTwitterUserProfile(mUserId, mUserScreenName, getActivity());
		}
		
		@Override
		protected void onPostExecute(TwitterUserProfile result) {
			super.onPostExecute(result);
			mUserProfile = result;
			populateView();
			// The action bar title is set to "@" plus the screen name only when the host is a
			// UserProfileActivity.
			if(getActivity() instanceof UserProfileActivity) {
				((CFActivity) getActivity()).getSupportActionBar().setTitle("@" + mUserScreenName);
			}
		}
	}
	
	/**
	 * Each listener holds the UserProfileInfoItemType of the item it was attached to, which
	 * decides what the opened list shows.
	 */
	private class OnInfoItemClickListener implements View.OnClickListener {

		private UserProfileInfoItemType type;
		
		public OnInfoItemClickListener (UserProfileInfoItemType type) {
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			Intent infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY(), getActivity());
			// These puts write into mInitBundle itself, so the added keys stay in the fragment's
			// bundle and in its saved state.
			mInitBundle.putString("infoItemType", type.name());
			mInitBundle.putParcelable("user_profile", mUserProfile.getAsBasicProfile());
			infoItemIntent.putExtra("params", mInitBundle);
			// Each of the four types adds the id under "userId", which is not the "user_id" key
			// read in onCreate, plus the screen name, then attaches the bundle again.
			switch (type) {
			case TOTAL_COMMENTS:
				mInitBundle.putString("userId", mUserId);
				mInitBundle.putString("user_screen_name", mUserScreenName);
				infoItemIntent.putExtra("params", mInitBundle);
				break;
			case TOTAL_MENTIONS:
				mInitBundle.putString("userId", mUserId);
				mInitBundle.putString("user_screen_name", mUserScreenName);
				infoItemIntent.putExtra("params", mInitBundle);
				break;
			case TOTAL_FOLLOWING:
				mInitBundle.putString("userId", mUserId);
				mInitBundle.putString("user_screen_name", mUserScreenName);
				infoItemIntent.putExtra("params", mInitBundle);
				break;
			case TOTAL_FOLLOWERS:
				mInitBundle.putString("userId", mUserId);
				mInitBundle.putString("user_screen_name", mUserScreenName);
				infoItemIntent.putExtra("params", mInitBundle);
				break;
			default:
				break;
			}
			startActivity(infoItemIntent);
		}
		
	}

}
