/*
 * Shows another user's profile. onCreate reads the user id from a "params" bundle and starts
 * LoadUserProfile, which fetches basic info and statistics off the main thread and then calls
 * populateView to fill the views built in onCreateView. The load can finish before or after the
 * view exists, so the mProfileLoaded flag lets whichever comes second do the populating.
 * populateView wires the block button to BlockUserTask, which changes the block state through the
 * API and mirrors it in the active user's blocked map. It also wires the count rows to
 * OnInfoItemClickListener, which opens a list activity with the same params bundle.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.CFUserProfileStatistics;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyUserProfileActivity;

public class YtittyProfileFragment extends SherlockFragment {

  private YtittyApplication mApp;

  private ImageManager imageManager;

  private CFUserProfileStatistics mProfileStats;

  private CFUserProfileBasicInfo mProfileBasicInfo;

  /**
   * The "params" bundle this fragment was started with; it is saved across recreation and reused
   * as extras for the info item list activity.
   */
  private Bundle mInitBundle;

  private ViewGroup mProfileContainer;

  private View mActionPanel;

  private View mLoadingIndicator;

  private TextView mNoInfo;

  private ImageView mAvatar;

  private TextView mUserName;

  private TextView mUserBio;

  private View mVerifiedGroup;

  private TextView mOwnCommentsLabel;

  private TextView mPositiveVotesLabel;

  private TextView mNegativeVotesLabel;

  private TextView mOwnMentionsLabel;

  private String mUserId;

  private ViewGroup mOwnCommentsView;

  private ViewGroup mOwnMentionsView;

  private ViewGroup mPositiveVotesView;

  private ViewGroup mNegativeVotesView;

  private CFActionButton mBlockUserButton;

  /**
   * Set once the background load finishes, even when no view was attached yet, so a later
   * onCreateView still populates the profile.
   */
  private boolean mProfileLoaded;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mApp = (YtittyApplication) getActivity().getApplication();
    imageManager = ImageManager.getInstance(getActivity());
    // After recreation the bundle comes from the state written in onSaveInstanceState; on first
    // creation the arguments must hold a "params" bundle with a "user_id" entry.
    if (savedInstanceState != null) {
      mInitBundle = savedInstanceState.getBundle("params");
      mUserId = mInitBundle.getString("user_id");
    }
    else {
      mInitBundle = getArguments().getBundle("params");
      mUserId = mInitBundle.getString("user_id");
    }

    // Get the profile info
    (new LoadUserProfile()).execute();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    /**
     * Main view
     */
    View view = inflater.inflate(R.layout.ytitty_profile_fragment, null);

    /**
     *  Profile's main holder view
     */
    mProfileContainer = (ViewGroup) view.findViewById(R.id.profile_content);
    mLoadingIndicator = view.findViewById(R.id.loading_indicator);
    mNoInfo = (TextView) view.findViewById(R.id.no_info_to_display);

    // Only the loading indicator is visible until populateView swaps it for either the profile
    // content or the no-info text.
    mProfileContainer.setVisibility(View.GONE);
    mLoadingIndicator.setVisibility(View.VISIBLE);

    /**
     *  User info views
     */
    mAvatar = (ImageView) view.findViewById(R.id.avatar);
    mUserName = (TextView) view.findViewById(R.id.profile_username);
    mUserBio = (TextView) view.findViewById(R.id.profile_user_bio);
    mOwnCommentsLabel = (TextView) view.findViewById(R.id.profile_own_comments_label);
    mPositiveVotesLabel = (TextView) view.findViewById(R.id.profile_positive_votes_label);
    mNegativeVotesLabel = (TextView) view.findViewById(R.id.profile_negative_votes_label);
    mOwnMentionsLabel = (TextView) view.findViewById(R.id.profile_own_mentions_label);

    /**
     *  Container views to enable clicks on certain items
     */
    mOwnCommentsView = (ViewGroup) view.findViewById(R.id.profile_own_comments);
    mOwnMentionsView = (ViewGroup) view.findViewById(R.id.profile_own_mentions);
    mPositiveVotesView = (ViewGroup) view.findViewById(R.id.profile_positive_votes);
    mNegativeVotesView = (ViewGroup) view.findViewById(R.id.profile_negative_votes);
    mVerifiedGroup = view.findViewById(R.id.verifiedGroup);

    /**
     *  The action panel and its components
     */
    ViewGroup panelContainer = (ViewGroup) view.findViewById(R.id.action_panel_container);
    mActionPanel = inflater.inflate(R.layout.ytitty_profile_action_panel, null);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the panel stays hidden until
    // populateView decides whether the viewer may act on this profile.
    panelContainer.addView(mActionPanel, new ViewGroup.LayoutParams(-1, -2));
    mActionPanel.setVisibility(View.GONE);

    // Block User button
    mBlockUserButton = (CFActionButton) mActionPanel.findViewById(R.id.action_btn_block);

    // A recreated view gets the already loaded profile, since onCreate does not load it again.
    if (mProfileLoaded) populateView();

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stores the params bundle so that onCreate can read the user id from saved state after the
    // fragment is recreated.
    outState.putBundle("params", mInitBundle);
    super.onSaveInstanceState(outState);
  }

  /**
   * Fills every profile view from mProfileBasicInfo and mProfileStats on the main thread.
   * onCreateView calls it only after the data has loaded, and LoadUserProfile calls it only while
   * the fragment still has its activity, so both views and data exist.
   */
  private void populateView() {

    // Check for valid user profile info
    if (mProfileBasicInfo == null || mProfileBasicInfo.isEmpty()) {
      mLoadingIndicator.setVisibility(View.GONE);
      mNoInfo.setVisibility(View.VISIBLE);
    }
    else {
      mLoadingIndicator.setVisibility(View.GONE);
      mProfileContainer.setVisibility(View.VISIBLE);
      // When the logged-in user is viewing their own profile, the action panel stays hidden and no
      // block listener is attached.
      if (mApp.getApiManager().isUserLoggedIn() && mApp.getCurrentlyActiveUser().getId().equals(mProfileBasicInfo.getUser_id())) {
        mActionPanel.setVisibility(View.GONE);
      }
      else {
        mActionPanel.setVisibility(View.VISIBLE);

        // The button's activated state reflects whether this profile's user id is a key in the
        // active user's blocked map.
        if (mApp.getCurrentlyActiveUser().isUserLoggedIn() && mApp.getCurrentlyActiveUser().getBlockedUser().containsKey(mProfileBasicInfo.getUser_id())) {
          mBlockUserButton.setActionButtonActivated(true);
        }
        else {
          mBlockUserButton.setActionButtonActivated(false);
        }

        mBlockUserButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Blocking and unblocking proceed only when this login check passes; otherwise the
            // click does nothing further here.
            if (mApp.getApiManager().isUserLoggedIn((CFActivity) getActivity())) {
              // Unblocking runs at once, while blocking first asks for confirmation with the
              // dialog text formatted from the user's screen name.
              if (mApp.getCurrentlyActiveUser().getBlockedUser().containsKey(mProfileBasicInfo.getUser_id())) {
                // User is already blocked -> unblock him
                (new BlockUserTask(false)).execute();
              }
              else {
                // User will be blocked -> ask for confirmation
                final String dialogMsg = String.format(getActivity().getResources().getString(R.string.ytitty_profile_block_user_dlg_text), mProfileBasicInfo.getUser_screen_name());
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getResources().getString(R.string.ytitty_profile_block_user_dlg_heading)).setMessage(dialogMsg)
                    .setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        (new BlockUserTask(true)).execute();
                      }
                    })
                    .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    });
                dialogBuilder.show();
              }
            }
          }
        });

      }

      /**
       * Update user interface with the new data.
       */

      // Set the action bar title
      if (getActivity() instanceof YtittyUserProfileActivity) {
        // The title is set only when the host is the profile activity; a NullPointerException, for
        // example when getSupportActionBar returns null, is caught so that filling the rest of the
        // profile continues.
        try {
          ((YtittyActivity) getActivity()).getSupportActionBar().setTitle(String.format(getActivity().getString(R.string.user_profile_activity_title), mProfileBasicInfo.getUser_screen_name()));
        }
        catch (NullPointerException ex) {
          ex.getStackTrace();
        }
      }

      // Set user name
      mUserName.setText(mProfileBasicInfo.getUser_screen_name());

      // Show the verified group only for verified users
      if (mProfileBasicInfo.isIs_verified())
        mVerifiedGroup.setVisibility(View.VISIBLE);
      else {
        mVerifiedGroup.setVisibility(View.GONE);

      }

      // Show biography if available
      if (mProfileBasicInfo.getBio().length() > 0)
        mUserBio.setText(mProfileBasicInfo.getBio());
      else
        mUserBio.setVisibility(View.GONE);

      // The image manager loads the profile's image into the avatar view.
      imageManager.displayImage(mProfileBasicInfo.getImage(), mAvatar);

      // Set text labels and activate onClick facility for objects with a count > 0
      String formatLabel;
      // All four counts follow one rule: above 1, the plural format string gets the number;
      // exactly 1 uses the singular string with no number; 0 uses the plural format with 0. Only
      // counts above 0 make their row clickable. For example, 3 comments shows the plural label
      // with 3, 1 shows the singular label, and 0 shows the plural label with 0 on a row that
      // ignores clicks.
      if (mProfileStats.getTotal_comments() > 0) {
        if (mProfileStats.getTotal_comments() > 1) {
          formatLabel = getActivity().getResources().getString(R.string.ytitty_profile_own_comments_label_pl);
          mOwnCommentsLabel.setText(String.format(formatLabel, mProfileStats.getTotal_comments()));
        }
        else {
          String singleLabel = getActivity().getResources().getString(R.string.ytitty_profile_own_comments_label_sl);
          mOwnCommentsLabel.setText(singleLabel);
        }

        mOwnCommentsView.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_COMMENTS));
      }
      else {
        String labelPlural = getActivity().getResources().getString(R.string.ytitty_profile_own_comments_label_pl);
        mOwnCommentsLabel.setText(String.format(labelPlural, mProfileStats.getTotal_comments()));
      }

      if (mProfileStats.getTotal_mentions() > 0) {
        if (mProfileStats.getTotal_mentions() > 1) {
          formatLabel = getActivity().getResources().getString(R.string.ytitty_profile_own_mentions_label_pl);
          mOwnMentionsLabel.setText(String.format(formatLabel, mProfileStats.getTotal_mentions()));
        }
        else {
          String singleLabel = getActivity().getResources().getString(R.string.ytitty_profile_own_mentions_label_sl);
          mOwnMentionsLabel.setText(singleLabel);
        }

        mOwnMentionsView.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_MENTIONS));
      }
      else {
        String labelPlural = getActivity().getResources().getString(R.string.ytitty_profile_own_mentions_label_pl);
        mOwnMentionsLabel.setText(String.format(labelPlural, mProfileStats.getTotal_mentions()));
      }

      if (mProfileStats.getTotal_positive_comment_ratings() > 0) {
        if (mProfileStats.getTotal_positive_comment_ratings() > 1) {
          formatLabel = getActivity().getResources().getString(R.string.ytitty_profile_positive_votes_label_pl);
          mPositiveVotesLabel.setText(String.format(formatLabel, mProfileStats.getTotal_positive_comment_ratings()));
        }
        else {
          String singleLabel = getActivity().getResources().getString(R.string.ytitty_profile_positive_votes_label_sl);
          mPositiveVotesLabel.setText(singleLabel);
        }

        mPositiveVotesView.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_POSITIVE_COMMENT_RATING));
      }
      else {
        String labelPlural = getActivity().getResources().getString(R.string.ytitty_profile_positive_votes_label_pl);
        mPositiveVotesLabel.setText(String.format(labelPlural, mProfileStats.getTotal_positive_comment_ratings()));
      }

      if (mProfileStats.getTotal_negative_comment_ratings() > 0) {
        if (mProfileStats.getTotal_negative_comment_ratings() > 1) {
          formatLabel = getActivity().getResources().getString(R.string.ytitty_profile_negative_votes_label_pl);
          mNegativeVotesLabel.setText(String.format(formatLabel, mProfileStats.getTotal_negative_comment_ratings()));
        }
        else {
          String singleLabel = getActivity().getResources().getString(R.string.ytitty_profile_negative_votes_label_sl);
          mNegativeVotesLabel.setText(singleLabel);
        }

        mNegativeVotesView
            .setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_NEGATIVE_COMMENT_RATING));
      }
      else {
        String labelPlural = getActivity().getResources().getString(R.string.ytitty_profile_negative_votes_label_pl);
        mNegativeVotesLabel.setText(String.format(labelPlural, mProfileStats.getTotal_negative_comment_ratings()));
      }
    }
  }

  /**
   * Opens the info item list activity for one count type and passes the type and the user profile
   * inside the params bundle.
   */
  private class OnInfoItemClickListener implements View.OnClickListener {
    private UserProfileInfoItemType type;

    /**
     * Click listener for the mention, comment and vote labels.
     * 
     * @param type
     *          Instance of {@link UserProfileInfoItemType}
     */
    public OnInfoItemClickListener(UserProfileInfoItemType type) {
      this.type = type;
    }

    @Override
    public void onClick(View v) {
      // The shared mInitBundle itself is modified, so the infoItemType and user_profile entries
      // stay in it and are also written by onSaveInstanceState.
      Intent infoItemIntent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY(), getActivity());
      // Add info item type to the parameter bundle
      mInitBundle.putString("infoItemType", type.name());
      mInitBundle.putParcelable("user_profile", mProfileBasicInfo);
      infoItemIntent.putExtra("params", mInitBundle);
      startActivity(infoItemIntent);
    }
  }

  /**
   * Blocks or unblocks an user.
   * 
   */
  private class BlockUserTask extends AsyncTask<Void, Void, CFUserProfileBasicInfo> {

    /**
     * true blocks the user and false unblocks; the click handler chooses it from the current
     * blocked map.
     */
    private boolean doBlock;

    public BlockUserTask(boolean doBlock) {
      this.doBlock = doBlock;
    }

    @Override
    protected CFUserProfileBasicInfo doInBackground(Void... params) {
      // Runs off the main thread; the API returns the affected user's basic info, and
      // onPostExecute treats an empty result as failure.
      if (doBlock) return mApp.getApiManager().blockUser(mUserId, true);
      else return mApp.getApiManager().blockUser(mUserId, false);
    }

    @Override
    protected void onPostExecute(CFUserProfileBasicInfo result) {
      // A result that arrives after the fragment lost its activity is dropped, so neither the
      // button nor the blocked map changes.
      if (getActivity() != null && !isDetached()) {
        // On success the local blocked map is updated under the user id from the result, so later
        // calls to populateView and the click handler see the new state.
        if (!result.isEmpty()) {
          if (doBlock) {
            mBlockUserButton.setActionButtonActivated(true);
            mApp.getCurrentlyActiveUser().getBlockedUser().put(result.getUser_id(), result);
          }
          else {
            mApp.getCurrentlyActiveUser().getBlockedUser().remove(result.getUser_id());
            mBlockUserButton.setActionButtonActivated(false);
          }
        }
      }
    }
  }

  /**
   * Asynchronous loading of the user's profile information
   * 
   */
  private class LoadUserProfile extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Without a user id both fields stay null, which populateView shows as no info. Both
      // requests run one after the other on the background thread and write fields that
      // onPostExecute then reads on the main thread.
      if (mUserId != null) {
        mProfileBasicInfo = mApp.getApiManager().getBasicInfoUserProfile(mUserId);
        mProfileStats = mApp.getApiManager().getStatisticsForUserProfile(mUserId);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // The flag is set before the attachment check so that a view created later is still
      // populated from the loaded data in onCreateView.
      mProfileLoaded = true;
      if (getActivity() != null && !isDetached()) populateView();
    }

  }

}
