/*
 * Shows one user's profile: onCreate takes the user id from a "params" bundle, onCreateView caches
 * the container views and starts loading, and LoadUserData fetches the profile, recent checkins,
 * show ratings and the shows they point to before populateView fills the screen. With no user id,
 * an error dialog leads through a background logout to the first-login activity instead.
 * mUserProfile and mShowsMap are written by the background task and then read on the UI thread by
 * populateView, onResume and the click listeners. The listeners add keys to the shared mInitBundle
 * and pass it on to list, show or profile activities.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItem;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.activities.UserProfileActivity;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.data.CFUserProfile;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserProfileForCyrenoFragment extends CFFragment {
	private static final String  TAG                        = UserProfileForCyrenoFragment.class.getSimpleName();

	/**
	 * Number of rating and checkin cells that get filled. The child at index 3 of each item
	 * container is the "more" cell, shown only when a list has more entries than this.
	 */
	private static int           DISPLAYED_SHOW_PICS_COUNT = 3;

	/**
	 * Id of the user whose profile is loaded; null sends loadUserData to the error and logout
	 * path.
	 */
	private String               mUserId;

	private View                 mUserProfileContainer;
	private View                 mLoadingIndicator;
	private View                 mNoInfoToDisplay;

	private ViewGroup            mCommentStatisticsContainer;
	private ViewGroup            mFriendsContainer;
	private ViewGroup            mSmProfilesContainer;

	private ViewGroup            mLastCheckinsParentContainer, mRatedShowsParentContainer;
	/**
	 * Children 0 to 2 are show cells filled by populateView, and child 3 is the "more" cell.
	 */
	private ViewGroup            mLastCheckinsItemContainer, mRatedShowsItemContainer;

	private LayoutInflater       inflater;

	protected ResourcesBackend   mImageManager;

	/**
	 * Written in LoadUserData.doInBackground and read afterwards on the UI thread, so it stays
	 * null until the first load returns.
	 */
	private CFUserProfile        mUserProfile;
	/**
	 * Shows keyed by slug, used to find the image and target show for each checkin or rating cell.
	 */
	private Map<String, CFShow>  mShowsMap;

	/**
	 * The "params" bundle this fragment was started with. onSaveInstanceState stores it again, and
	 * the click listeners add "infoItemType", "user_profile" and list keys to it before passing it
	 * on, so those keys build up across clicks.
	 */
	private Bundle               mInitBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One image backend per fragment, used for the avatar and every show picture.
		mImageManager = new ResourcesBackendFactory(getActivity()).createBackend();

		// Restored state is read first because onSaveInstanceState writes the same bundle under
		// "params", so a recreated fragment finds the id without its arguments.
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");

			mUserId = mInitBundle.getString("user_id");

		} else {
			// getArguments() and its "params" bundle must be non-null here, otherwise the
			// following getString call throws.
			mInitBundle = getArguments().getBundle("params");
			mUserId = mInitBundle.getString("user_id");
		}
		
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public void onFragmentInitAfterServiceConnection() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.user_profile_for_cyreno_fragment, container, false);

		mUserProfileContainer = view.findViewById(R.id.user_profile_container);
		mLoadingIndicator = view.findViewById(R.id.loading_indicator);
		mNoInfoToDisplay = view.findViewById(R.id.no_info_to_display);
		// Hidden until populateView decides whether there is anything to show.
		mNoInfoToDisplay.setVisibility(View.GONE);

		mCommentStatisticsContainer = (ViewGroup) view.findViewById(R.id.user_profile_comment_statistics);
		mFriendsContainer = (ViewGroup) view.findViewById(R.id.user_profile_friends);
		mSmProfilesContainer = (ViewGroup) view.findViewById(R.id.user_profile_sm_profiles);

		mLastCheckinsParentContainer = (ViewGroup) view.findViewById(R.id.user_profile_last_checkins_parent_container);
		mRatedShowsParentContainer = (ViewGroup) view.findViewById(R.id.user_profile_rated_shows_parent_container);

		mLastCheckinsItemContainer = (ViewGroup) view.findViewById(R.id.user_profile_last_checkins_item_container);
		mRatedShowsItemContainer = (ViewGroup) view.findViewById(R.id.user_profile_rated_shows_item_container);

		// Runs on every onCreateView, so a recreated view fetches again. Both branches use
		// mBoundService, so it must be set before the view is created.
		loadUserData();

		return view;
	}

	/**
	 * Picks between the error dialog, when no user id is known, and the background load.
	 */
	private void loadUserData() {
		Log.d(TAG, "onFragmentInitAfterServiceConnection");

		if (mUserId == null) {
			Log.d(TAG, mBoundService.getCurrentUser().getSystemType().name());
			String errorMessage;

			// Accounts of system type FB get their own message; every other type gets the generic
			// profile error.
			if (mBoundService.getCurrentUser().getSystemType() == ChatSystemType.FB)
				errorMessage = getActivity().getResources().getString(R.string.errorLoadFBProfile);
			else
				errorMessage = getActivity().getResources().getString(R.string.errorLoadProfile);

			// Not cancelable, so leaving the dialog always goes through its close button and the
			// logout below.
			new AlertDialog.Builder(getActivity())
					.setTitle(getActivity().getResources().getString(R.string.error))
					.setMessage(errorMessage)
					.setPositiveButton(getString(R.string.generic_close_dialog_label), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The logout runs off the main thread, and the progress dialog shown
							// in onPreExecute covers it until onPostExecute dismisses it.
							new AsyncTask<Void, Void, Boolean>() {
								private ProgressDialog progressDialog;

								@Override
								protected void onPreExecute() {
									progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.warten));
								}

								@Override
								protected Boolean doInBackground(Void... params) {
									boolean loggedOut = mBoundService.logout();

									return loggedOut;
								}

								@Override
								protected void onPostExecute(Boolean aResponse) {
									super.onPostExecute(aResponse);
									progressDialog.dismiss();

									Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getCFFIRST_LOGIN_ACTIVITY(), getActivity());
									// REORDER_TO_FRONT brings an existing login activity instance
									// forward instead of stacking a new one, and finish() then
									// removes the current activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);

									getActivity().finish();
								}

							}.execute();
						}
					})
					.setCancelable(false)
					.show();

		} else {
			new LoadUserData().execute();
		}
	}
	
	/**
	 * Holds the checkin and rating lists between doInBackground and onPostExecute, which passes
	 * them to populateView.
	 */
	private class LoadUserData extends AsyncTask<Void, Void, CFUserProfile> {
		List<CFComment> mLastCheckins;
		List<CFShowRating> mShowRatings;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Spinner on and content hidden while the fetch runs; populateView switches them back.
			mLoadingIndicator.setVisibility(View.VISIBLE);
			mUserProfileContainer.setVisibility(View.GONE);
		}
		

		@Override
		protected CFUserProfile doInBackground(Void... params) {
			// Outside the try block, so a failure in this call is not caught by the handler below.
			mUserProfile = mBoundService.getCompleteUserProfile(mUserId);
			
			// Empty defaults set before the try, so if a later fetch throws, populateView still
			// gets non-null lists. For example, if getShowRatingsForUser throws, the checkins
			// already fetched are kept and the ratings list stays empty.
			mShowsMap = new HashMap<>();
			mLastCheckins = new ArrayList<>();
			mShowRatings = new ArrayList<>();
			
			try {
				List<String> showIdentifier = new ArrayList<>();
				mShowsMap = new HashMap<>();
				
				// Both requests ask for six entries. Only three of each are drawn, and the "more"
				// cell stands for the rest.
				mLastCheckins = mBoundService.getLastCheckins(mUserId, 6);
				mShowRatings = mBoundService.getShowRatingsForUser(mUserId, 6);
				
				// get all shows from last checkins and show ratings
				for (CFComment comment : mLastCheckins) {
					showIdentifier.add(comment.getShow_slug());
				}
				
				for (CFShowRating showRating : mShowRatings) {
					showIdentifier.add(showRating.getShow_slug());
				}
				
				// Slugs from both lists are requested in one call. A show that was both checked in
				// and rated appears twice in the list, but put() under the same slug leaves a
				// single map entry.
				List<CFShow> shows = mBoundService.getShowsByID(showIdentifier);
				
				for (CFShow show : shows) {
					mShowsMap.put(show.getSlug(), show);
				}
				
			} catch (Exception ex) {
				// The profile is still returned, so the basic info can be shown even when the show
				// data is missing.
				Log.e(TAG, "Failed to load checkins, ratings or shows", ex);
			}
			
			return mUserProfile;
		}
		
		@Override
		protected void onPostExecute(CFUserProfile result) {
			super.onPostExecute(result);
			
			// The title is set only when hosted in UserProfileActivity, and a null action bar or
			// profile part is caught.
			if (getActivity() instanceof UserProfileActivity) {
				try {
					((CFActivity) getActivity()).getSupportActionBar().setTitle(String.format(getActivity().getString(R.string.user_profile_activity_title),
							mUserProfile.getBasic_info().getUser_screen_name()));
				} catch (NullPointerException ex) {
					ex.getStackTrace();
				}
			}
			
			// Runs on the UI thread with the lists collected in doInBackground.
			populateView(mLastCheckins, mShowRatings);
		}
	}
	
	/**
	 * Fills the views only while the fragment still has a view, is attached and the profile is not
	 * empty. Otherwise it hides the spinner and shows the no-info view.
	 */
	private void populateView(List<CFComment> mLastCheckins, List<CFShowRating> mShowRatings) {
		if (getView() != null && !isDetached() && !mUserProfile.isEmpty()) {
			mLoadingIndicator.setVisibility(View.GONE);
			mUserProfileContainer.setVisibility(View.VISIBLE);
			mNoInfoToDisplay.setVisibility(View.GONE);

			// set USER INFO elements
			TextView userName = (TextView) getView().findViewById(R.id.user_profile_username);
			userName.setText(mUserProfile.getBasic_info().getUser_screen_name());

			ImageView userAvatar = (ImageView) getView().findViewById(R.id.user_profile_user_avatar);
			mImageManager.retrieveImageResource(mUserProfile.getBasic_info().getImage(), new ImageReceiver(userAvatar));

			View bioContainer = getView().findViewById(R.id.user_profile_bio_container);
			TextView userBio = (TextView) getView().findViewById(R.id.user_profile_description_text);
			// getBio() must be non-null; an empty bio hides both the container and the text.
			if (mUserProfile.getBasic_info().getBio().length() > 0) {
				bioContainer.setVisibility(View.VISIBLE);
				userBio.setText(mUserProfile.getBasic_info().getBio());

			} else {
				bioContainer.setVisibility(View.GONE);
				userBio.setVisibility(View.GONE);
			}

			// set LAST SHOW RATINGS
			int showPicCounter = 0;

			// An empty ratings list shows a message with the user's screen name in place of the
			// cells.
			if (mShowRatings.size() == 0) {
				TextView noRatings = (TextView) getView().findViewById(R.id.user_profile_no_ratings);
				noRatings.setVisibility(View.VISIBLE);
				noRatings.setText(String.format(getString(R.string.user_profile_no_ratings_msg),
						mUserProfile.getBasic_info().getUser_screen_name()));

			} else {
				Iterator<CFShowRating> ratingIterator = mShowRatings.iterator();
				// Stops after three ratings. The counter also advances when a cell is missing, so
				// rating i always goes to child i. With five ratings, cells 0 to 2 are filled, and
				// because 5 > 3 the "more" cell is shown as well.
				while (ratingIterator.hasNext() && showPicCounter < DISPLAYED_SHOW_PICS_COUNT) {
					CFShowRating rating = ratingIterator.next();

					View ratingViewCell = mRatedShowsItemContainer.getChildAt(showPicCounter);
					if (ratingViewCell != null) {
						ImageView showImage = (ImageView) ratingViewCell.findViewById(R.id.user_profile_show_image);
						CFShow ratedShow = mShowsMap.get(rating.getShow_slug());
						// When the slug is not in the map, the cell keeps no picture but still
						// gets its rating and click listener.
						if (ratedShow != null) {
							mImageManager.retrieveImageResource(ratedShow.getImage(), new ImageReceiver(showImage));
						}

						LinearLayout ratingContainer = (LinearLayout) ratingViewCell.findViewById(R.id.user_profile_show_rating_container);
						ratingContainer.setVisibility(View.VISIBLE);

						ImageView ratingBar = (ImageView) ratingViewCell.findViewById(R.id.user_profile_show_rating);
						// The rating mark selects the level of the rating drawable.
						ratingBar.setImageLevel(rating.getMark());

						// toShow true with the rating as data, so a tap opens this rated show.
						ratingViewCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.RATED_SHOWS, true, rating));
						ratingViewCell.setVisibility(View.VISIBLE);
					}
					showPicCounter++;
				}

				if (mShowRatings.size() > DISPLAYED_SHOW_PICS_COUNT) {
					// Index 3 is the cell right after the three show cells.
					View moreCell = mRatedShowsItemContainer.getChildAt(3);

					if (moreCell != null) {
						moreCell.setVisibility(View.VISIBLE);
						moreCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.RATED_SHOWS, false, null));
					}
				}
			}

			// set LAST CHECKINS
			if (mLastCheckins.size() == 0) {
				TextView noCheckins = (TextView) getView().findViewById(R.id.user_profile_no_checkins);
				noCheckins.setVisibility(View.VISIBLE);
				noCheckins.setText(String.format(getString(R.string.user_profile_no_checkins_msg),
						mUserProfile.getBasic_info().getUser_screen_name()));

			} else {
				// Reset so the checkin cells also start at child 0.
				showPicCounter = 0;

				Iterator<CFComment> lastCheckinIterator = mLastCheckins.iterator();
				while (lastCheckinIterator.hasNext() && showPicCounter < DISPLAYED_SHOW_PICS_COUNT) {
					CFComment comment = lastCheckinIterator.next();

					View checkinCell = mLastCheckinsItemContainer.getChildAt(showPicCounter);
					if (checkinCell != null) {
						ImageView showImage = (ImageView) checkinCell.findViewById(R.id.user_profile_show_image);
						CFShow checkinShow = mShowsMap.get(comment.getShow_slug());
						if (checkinShow != null) {
							mImageManager.retrieveImageResource(checkinShow.getImage(), new ImageReceiver(showImage));
						}

						// The comment is passed as data, so the show screen also gets the checkin
						// comment.
						checkinCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.LAST_CHECKINS, true, comment));
						checkinCell.setVisibility(View.VISIBLE);
					}
					showPicCounter++;
				}

				if (mLastCheckins.size() > DISPLAYED_SHOW_PICS_COUNT) {
					View moreCell = mLastCheckinsItemContainer.getChildAt(3);

					if (moreCell != null) {
						moreCell.setVisibility(View.VISIBLE);
						moreCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.LAST_CHECKINS, false, null));
					}
				}
			}

			// USER PROFILE statistics
			UserProfileInfoItem infoItem;
			String label;
			// TOTAL COMMENTS
			infoItem = new UserProfileInfoItem(getActivity());
			
			// Singular label only for exactly one. A count of 1 gives "1 " plus the singular
			// label, while 0 or 5 use the plural label.
			if (mUserProfile.getStatistics().getTotal_comments() == 1)
				label = getString(R.string.user_profile_total_comments_single);
			else
				label = getString(R.string.user_profile_total_comments);
			
			// Only counts above zero are clickable, so an empty list is never opened.
			if (mUserProfile.getStatistics().getTotal_comments() > 0) {
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_COMMENTS));
			}
			
			infoItem.getInfoTextView().setText(mUserProfile.getStatistics().getTotal_comments() + " " + label);
			mCommentStatisticsContainer.addView(infoItem);
			
			// TOTAL MENTIONS
			infoItem = new UserProfileInfoItem(getActivity());
			
			if (mUserProfile.getStatistics().getTotal_mentions() == 1)
				label = getString(R.string.user_profile_total_mentions_single);
			else
				label = getString(R.string.user_profile_total_mentions);
			
			infoItem.getInfoTextView().setText(mUserProfile.getStatistics().getTotal_mentions() + " " + label);
			
			if (mUserProfile.getStatistics().getTotal_mentions() > 0) {
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_MENTIONS));
			}
			
			mCommentStatisticsContainer.addView(infoItem);
			
			// Positive comment ratings
			infoItem = new UserProfileInfoItem(getActivity());
			
			// Positive and negative rating counts use a single label with no singular form.
			infoItem.getInfoTextView().setText(mUserProfile.getStatistics().getTotal_positive_comment_ratings() + " " +
											getString(R.string.user_profile_total_positive_comment_ratings));
			if (mUserProfile.getStatistics().getTotal_positive_comment_ratings() > 0) {
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_POSITIVE_COMMENT_RATING));
			}
			
			mCommentStatisticsContainer.addView(infoItem);
			
			// Negative comment ratings
			infoItem = new UserProfileInfoItem(getActivity());
			
			infoItem.getInfoTextView().setText(mUserProfile.getStatistics().getTotal_negative_comment_ratings()
					+ " " + getString(R.string.user_profile_total_negative_comment_ratings));
			
			if (mUserProfile.getStatistics().getTotal_negative_comment_ratings() > 0) {
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_NEGATIVE_COMMENT_RATING));
			}
			
			mCommentStatisticsContainer.addView(infoItem);
			
			
			// Friends (Following)
			infoItem = new UserProfileInfoItem(getActivity());
			
			if (mUserProfile.getStatistics().getTotal_following() == 1)
				label = getString(R.string.user_profile_total_following_single);
			else
				label = getString(R.string.user_profile_total_following);
			
			infoItem.getInfoTextView().setText(mUserProfile.getStatistics().getTotal_following() + " " + label);
			
			// Tapping opens the following list, which the listener attaches from the profile.
			if (mUserProfile.getStatistics().getTotal_following() > 0) {
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_FOLLOWING));
			}
			
			mFriendsContainer.addView(infoItem);
			
			// Followers
			infoItem = new UserProfileInfoItem(getActivity());
			
			if (mUserProfile.getStatistics().getTotal_followers() == 1)
				label = getString(R.string.user_profile_total_followers);
			else
				label = getString(R.string.user_profile_total_followers);
			
			infoItem.getInfoTextView().setText(mUserProfile.getStatistics().getTotal_followers() + " " + label);
			
			if (mUserProfile.getStatistics().getTotal_followers() > 0) {
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_FOLLOWERS));
			}
			
			mFriendsContainer.addView(infoItem);
			
			// SOCIAL MEDIA ACCOUNTS
			if (mUserProfile.getSm_profiles().getTwitter().length() > 0) {
				try {
					infoItem = new UserProfileInfoItem(getActivity());
					
					String twitterName = mUserProfile.getSm_profiles().getTwitter();
					// Keeps only the text after the last slash, so a value such as "a/b/name"
					// shows as "@name". Without a slash, lastIndexOf gives -1 and the whole value
					// is kept.
					twitterName = "@" + twitterName.substring(twitterName.lastIndexOf("/") + 1, twitterName.length());
					
					String twitterLabel = getString(R.string.generic_twitter) + "\n" + twitterName;
					infoItem.getInfoTextView().setText(twitterLabel);
					infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TWITTER_ACCOUNT));
					
					mSmProfilesContainer.addView(infoItem);
					
				} catch (Exception e) {
					// On failure the Twitter item is skipped and only logged.
					Log.d(TAG, e.toString());
				}
				
			} else {
				TextView noSmProfiles = (TextView) getView().findViewById(R.id.user_profile_no_sm_profiles);
				noSmProfiles.setVisibility(View.VISIBLE);
				noSmProfiles.setText(String.format(getString(R.string.user_profile_no_sm_profiles_msg),
						mUserProfile.getBasic_info().getUser_screen_name()));
			}

		} else {
			// Nothing to show: the spinner is hidden and the no-info view is shown, while the
			// profile container stays as it was.
			mLoadingIndicator.setVisibility(View.GONE);
			mNoInfoToDisplay.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");

		// Saves the same bundle read in onCreate, including any keys the click listeners have
		// added to it.
		outState.putBundle("params", mInitBundle);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");

		super.onResume();

		// Treats the profile as not loaded when it, its basic info or the screen name is null or
		// empty, and acts only while a service is bound.
		if ((mUserProfile == null || mUserProfile.getBasic_info() == null || mUserProfile.getBasic_info().getUser_screen_name() == null || mUserProfile
				.getBasic_info().getUser_screen_name().length() == 0) && mBoundService != null) {
			onFragmentInitAfterServiceConnection();
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		super.onDestroy();
	}

	/**
	 * Opens the info item list for a statistic. It passes the type name and basic info in
	 * mInitBundle, adds the following or followers list for those two types, and for Twitter
	 * switches to a user profile screen with its own bundle.
	 */
	private class OnInfoItemClickListener implements View.OnClickListener {

		private UserProfileInfoItemType type;

		public OnInfoItemClickListener(UserProfileInfoItemType type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY(), getActivity());
			mInitBundle.putString("infoItemType", type.name());
			mInitBundle.putParcelable("user_profile", mUserProfile.getBasic_info());
			
			infoItemIntent.putExtra("params", mInitBundle);
			
			switch (type) {
			case TOTAL_FOLLOWING:
				// getFollowing() must return an ArrayList at runtime, otherwise this cast throws
				// ClassCastException.
				mInitBundle.putParcelableArrayList("total_following", (ArrayList)mUserProfile.getFollowing());
				infoItemIntent.putExtra("params", mInitBundle);
				break;
			case TOTAL_FOLLOWERS:
				mInitBundle.putParcelableArrayList("total_followers", (ArrayList)mUserProfile.getFollowers());
				infoItemIntent.putExtra("params", mInitBundle);
				break;
			case TOTAL_COMMENTS:
				break;
			case TOTAL_MENTIONS:
				break;
			case TOTAL_POSITIVE_COMMENT_RATING:
				break;
			case TOTAL_NEGATIVE_COMMENT_RATING:
				break;
			case TWITTER_ACCOUNT:
				// Replaces the list intent built above, so none of the mInitBundle extras go to
				// the profile screen.
				infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
				
				Bundle twitterProfileBundle = new Bundle();
				// The lower-cased enum name marks the profile as coming from the TW source.
				twitterProfileBundle.putString("user_source", ChatSystemType.TW.name().toLowerCase());
				
				String twitterName = mUserProfile.getSm_profiles().getTwitter();
				// Same last-slash parsing as the displayed label, but without the "@" prefix.
				String name = twitterName.substring(twitterName.lastIndexOf("/") + 1, twitterName.length());
				twitterProfileBundle.putString("user_screen_name", name);
				
				infoItemIntent.putExtra("params", twitterProfileBundle);
				break;
			default:
				break;
			}
			
			startActivity(infoItemIntent);
		}
	}
	
	/**
	 * Handles taps on show cells. With toShow true it opens the show screen for the CFComment or
	 * CFShowRating in data, otherwise the full list of type through mInitBundle.
	 */
	private class OnShowItemClickListener implements View.OnClickListener {
		
		private UserProfileInfoItemType type;
		private boolean toShow;
		private Object data;

		public OnShowItemClickListener(UserProfileInfoItemType type, boolean toShow, Object data) {
			
			this.type = type;
			this.toShow = toShow;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			if (toShow) {
				Bundle showBundle = new Bundle();
				// Replaced by the map lookup for both data types, and that lookup must find the
				// slug, because show.getId() below dereferences the result.
				CFShow show = new CFShow();
				
				if (data instanceof CFComment) {
					CFComment comment = (CFComment)data;
					show = mShowsMap.get(comment.getShow_slug());
					// Only checkin cells attach a comment; rating cells send just the show.
					showBundle.putParcelable("comment", comment);
					
				} else if (data instanceof CFShowRating) {
					CFShowRating rating = (CFShowRating)data;
					show = mShowsMap.get(rating.getShow_slug());
				}
				// The show and its id are wrapped in a container, the form the show screen reads
				// under "show".
				CFTvShowContainer container = new CFTvShowContainer();
				container.setShow(show);
				container.setShow_id(show.getId());
				
				showBundle.putParcelable("show", container);
				
				Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), getActivity());
				showIntent.putExtra("params", showBundle);
				startActivity(showIntent);
				
			} else {
				// Same bundle keys as OnInfoItemClickListener, without the extra lists.
				Intent infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY(), getActivity());
				mInitBundle.putString("infoItemType", type.name());
				mInitBundle.putParcelable("user_profile", mUserProfile.getBasic_info());
				
				infoItemIntent.putExtra("params", mInitBundle);
				
				startActivity(infoItemIntent);
			}
		}
	}
}
