package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.CFRatingButton;
import de.melvono.cyreno.common_ui.ui.CommentSubViewTypes;
import de.melvono.cyreno.common_ui.ui.LinkifiedTextView;
import de.melvono.cyreno.common_ui.ui.interfaces.LinkifiedTextClickListener;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OnCommentDetailsClickInterface;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFConversation;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRatingResponse;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.ExternalRepostResponse;
import de.melvono.cyreno.core.data.TwitterActionResponse;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.core.enums.TwitterActionsEnum;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can swap the layout through getLayout and change the binding through the protected
 * initView and displayUserAvatar. As a LinkifiedTextClickListener it receives taps on mentions,
 * hashtags and URLs in the comment text, which linkifyText registers.
 */
public class CommentDetailsFragment extends CFFragment implements
        LinkifiedTextClickListener {

    private static final String TAG = CommentDetailsFragment.class.getSimpleName();
    /**
     * Null until LoadCommentTask finishes; it is then the copy fetched from the service, not the
     * one passed in the arguments, which is only used for its id.
     */
    protected CFComment mComment;
    protected CFShow mShow;
    /**
     * Set by LoadConversationTask before it calls initView; the replies count text and the replies
     * click both read its conversation count, so they need the load to have finished.
     */
    protected CFConversation mConversation;
    /**
     * Created once in onCreate and used by displayUserAvatar to load the author image into the
     * avatar view.
     */
    protected ResourcesBackend mImageManager;
    /**
     * Header and avatar overlay are kept in the same pressed state by OnHeaderTouchSyncListener.
     */
    protected View mUserProfilHeaderView;
    protected View mUserAvatarView;
    /**
     * Shows the sum of up and down votes, filled by setRatingViewItems.
     */
    protected TextView mCommentLikesCount;
    /**
     * Shows the conversation count, filled by setConversationViewItems.
     */
    protected TextView mCommentRepliesCount;
    /**
     * Hidden while a load or delete runs, with mLoadingIndicator shown in its place, and shown
     * again when the work finishes or a delete fails.
     */
    protected View mLayoutContainer;
    protected View mLoadingIndicator;
    /**
     * The share dialog currently open; the share toggles and the Twitter login callback reach its
     * confirm button through this field to enable or disable it.
     */
    protected AlertDialog mShareCommentDlg;
    // ToggleButtons
    protected ToggleButton mFavourTwitterButton;
    /**
     * Both Twitter toggles belong to the share dialog built by the last SHARE tap; the login
     * callbacks reuse them.
     */
    protected ToggleButton mShareTwitterBtn;
    protected ToggleButton mRetweetTwitterBtn;
    // RatingButtons
    protected CFRatingButton mLikeBtn;
    protected CFRatingButton mDislikeBtn;
    // ViewGroups
    protected ViewGroup mActionPanelContainer;
    /**
     * Either the fragment arguments or the "params" bundle saved in onSaveInstanceState; it must
     * hold a "comment" parcelable, and its "categoryType" string is copied into every navigation
     * bundle.
     */
    protected Bundle mInitBundle;
    protected OnCommentDetailsClickInterface mViewHandler;
    protected String mCommentId;
    /**
     * Up plus down votes, taken from the server on load and after each successful rating.
     */
    protected int mTotalRatingsCount;
    /**
     * Up and down counters shown on the rating buttons; loaded from the server, then changed by
     * one on each tap before the server answers.
     */
    protected int mUpRatingCounter;
    protected int mDownRatingCounter;
    /**
     * The user's own rating of this comment: 1 for a like, -1 for a dislike, 0 for none.
     * RateCommentTask compares it with the tapped direction to decide whether to remove the
     * rating.
     */
    protected int mIsLikes;
    /**
     * Number of checked target toggles in the open share dialog; the confirm button is enabled
     * only while it is above 0.
     */
    protected int mShareBtnToggleCounter;
    /**
     * Chooses which action panel is built: delete only when true, answer, like, dislike and share
     * otherwise.
     */
    protected boolean mIsOwnComment;
    /**
     * Set by updateFragment and consumed in onResume, which clears it and reloads the comment.
     */
    protected boolean UPDATE_DATA_FLAG;
    /**
     * Becomes true once deletion is confirmed so that further taps on delete open no second
     * dialog; a failed delete resets it.
     */
    protected boolean mDeletePressed;
    /**
     * Remembers which dialog started a Twitter login, so the login callbacks know whether to
     * update a share toggle or the favour toggle; NO_ACTION means no login is pending.
     */
    protected TwitterConnectionHelper TWITTER_CONNECTION_FLAG;

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement
     * OnCommentDetailsClickInterface, since every navigation in this fragment goes through
     * mViewHandler.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mViewHandler = (OnCommentDetailsClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCommentDetailsClickInterface");
        }
        super.onAttach(activity);
    }

    /**
     * Only the comment id, show and own-comment flag are read here; the comment content itself is
     * fetched again later by LoadCommentTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate....");
        mImageManager = new ResourcesBackendFactory(getActivity()).createBackend();

        // After recreation the saved "params" bundle is the same one first taken from the
        // arguments, so both branches read the same keys.
        if (savedInstanceState != null) {
            mInitBundle = savedInstanceState.getBundle("params");
            // Throws if the bundle lacks a "comment" parcelable, so callers must always pass one.
            mCommentId = ((CFComment) mInitBundle.getParcelable("comment"))
                    .getId();
            mShow = (CFShow) mInitBundle.getParcelable("show");
            mIsOwnComment = mInitBundle.getBoolean("isOwnComment");

            // onSaveInstanceState always stores the flag's name, so a pending Twitter login
            // survives recreation and valueOf gets a valid constant.
            TWITTER_CONNECTION_FLAG = TwitterConnectionHelper.valueOf(savedInstanceState.getString("twitterConnectionFlag"));
        } else {
            mInitBundle = this.getArguments();
            mCommentId = ((CFComment) mInitBundle.getParcelable("comment"))
                    .getId();
            mShow = (CFShow) mInitBundle.getParcelable("show");
            mIsOwnComment = mInitBundle.getBoolean("isOwnComment");

            TWITTER_CONNECTION_FLAG = TwitterConnectionHelper.NO_ACTION;
        }
        Log.d(TAG, "commentID: " + mCommentId);

        // Starts with no reload pending, no known rating and no delete in progress;
        // LoadCommentTask sets mIsLikes once the user's ratings are known.
        UPDATE_DATA_FLAG = false;
        mIsLikes = 0;
        mDeletePressed = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View result = inflater
                .inflate(getLayout(), container, false);

        Log.d(TAG, "onCreateView");

        this.mLayoutContainer = result
                .findViewById(R.id.show_description_scroller);
        mLoadingIndicator = result.findViewById(R.id.loading_indicator);

        this.mUserProfilHeaderView = result
                .findViewById(R.id.comment_details_comment_header);
        // Tapping the author header opens the author's profile; the bundle also carries the show,
        // comment and category so the profile screen has the same context.
        this.mUserProfilHeaderView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryType", mInitBundle.getString("categoryType"));
                        bundle.putParcelable("show", mShow);
                        bundle.putParcelable("comment", mComment);

                        // Twitter users are opened by their Twitter id, all others by their
                        // Cyreno id. The screen name and source are passed in both cases.
                        if (mComment.getUser().getSource()
                                .equals(ChatSystemType.TW.name().toLowerCase())) {
                            bundle.putString("user_id", mComment.getUser()
                                    .getUser_id_tw());
                            bundle.putString("user_screen_name",
                                    mComment.getUser().getUser_screen_name());
                        } else {
                            bundle.putString("user_id",
                                    mComment.getUser().getUser_id());
                            bundle.putString("user_screen_name",
                                    mComment.getUser().getUser_screen_name());
                        }

                        // The raw source string is passed along so the profile screen can tell
                        // Twitter users from others.
                        bundle.putString("user_source",
                                mComment.getUser().getSource());

                        mViewHandler.openUserProfile(bundle);
                    }
                });

        this.mUserAvatarView = result
                .findViewById(R.id.comment_details_user_avatar_overlay);

        View mLikesContainer = result
                .findViewById(R.id.comment_details_likes_container);
        // Each container gets its own listener instance carrying which count was tapped;
        // OnCommentDetailsClick opens the list only when it is not empty.
        mLikesContainer.setOnClickListener(new OnCommentDetailsClick(
                CommentSubViewTypes.LIKES));

        View mRepliesContainer = result
                .findViewById(R.id.comment_details_replies_container);
        mRepliesContainer.setOnClickListener(new OnCommentDetailsClick(
                CommentSubViewTypes.REPLIES));

        mCommentLikesCount = (TextView) result
                .findViewById(R.id.comment_details_comment_likes_count);

        mCommentRepliesCount = (TextView) result
                .findViewById(R.id.comment_details_comment_replies_count);

        this.mActionPanelContainer = (ViewGroup) result
                .findViewById(R.id.action_panel_container);

        // The panel is inflated without a parent, so its XML layout params are lost and addView
        // supplies full width and content height explicitly.
        if (mIsOwnComment) {
            // IS USERS OWN COMMENT - SET ACTION PANEL TO DELETE ACTION

            View mOwnCommentActionPanelView = inflater.inflate(
                    R.layout.comment_details_action_panel_own_comment, null);
            this.mActionPanelContainer.addView(mOwnCommentActionPanelView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // Delete is the only action offered on the user's own comment.
            CFActionButton deleteBtn = (CFActionButton) mOwnCommentActionPanelView.findViewById(R.id.action_btn_delete);

            deleteBtn.setOnClickListener(
                    new CommentDetailsFragment.OnActionItemClickListener(
                            ActionPanelActionTypes.DELETE));

        } else {
            // IS NOT USERS COMMENT - SET ACTION PANEL TO ANSWER, LIKE,
            // DISLIKE, SHARE ACTIONS

            View mOthersCommentActionPanelView = inflater.inflate(
                    R.layout.comment_details_action_panel_other_comment, null);
            this.mActionPanelContainer.addView(mOthersCommentActionPanelView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            CFActionButton answerBtn = (CFActionButton) mOthersCommentActionPanelView.findViewById(R.id.action_btn_answer);

            // The rating buttons are kept in fields because initView and the like and dislike
            // handlers update their activation and counters later.
            mLikeBtn = (CFRatingButton) mOthersCommentActionPanelView.findViewById(R.id.action_btn_like);
            mDislikeBtn = (CFRatingButton) mOthersCommentActionPanelView.findViewById(R.id.action_btn_dislike);

            CFActionButton shareBtn = (CFActionButton) mOthersCommentActionPanelView.findViewById(R.id.action_btn_share);

            answerBtn.setOnClickListener(
                    new CommentDetailsFragment.OnActionItemClickListener(
                            ActionPanelActionTypes.ANSWER));
            mLikeBtn.setOnClickListener(
                    new CommentDetailsFragment.OnActionItemClickListener(
                            ActionPanelActionTypes.LIKE));
            mDislikeBtn.setOnClickListener(
                    new CommentDetailsFragment.OnActionItemClickListener(
                            ActionPanelActionTypes.DISLIKE));
            shareBtn.setOnClickListener(
                    new CommentDetailsFragment.OnActionItemClickListener(
                            ActionPanelActionTypes.SHARE));
        }

        Log.d(TAG, "init after service con");

        // Loading starts as soon as the views exist, so each new view of the fragment fetches the
        // comment and its conversation again.
        new LoadCommentTask().execute();

        return result;
    }

    /**
     * The returned layout must contain every id looked up in onCreateView and initView.
     */
    protected int getLayout() {
        return R.layout.comment_details_fragment_old;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * When coming back to the screen the views are first filled from the data already held, and a
     * full reload follows only if updateFragment was called while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (this.mComment != null && this.mConversation != null) {
            initView();
        }
        if (UPDATE_DATA_FLAG) {
            UPDATE_DATA_FLAG = false;
            new LoadCommentTask().execute();
        }
    }

    /**
     * Saving the params bundle keeps the comment, show and flags for recreation, and the flag name
     * keeps a pending Twitter login tied to the right toggle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", mInitBundle);
        outState.putString("twitterConnectionFlag", TWITTER_CONNECTION_FLAG.name());
        super.onSaveInstanceState(outState);
    }

    /**
     * Left empty; loading is started from onCreateView instead.
     */
    @Override
    public void onFragmentInitAfterServiceConnection() {
    }

    /**
     * Needs mComment and mConversation to be set; both callers make sure of that. Everything is
     * skipped when the fragment has no view, so a late task result does not touch released views.
     */
    protected void initView() {

        // The Twitter connection preference is read here only for the log.
        Log.d(TAG,
                "initView twitter connected: "
                        + this.mBoundService
                        .getUserPreference(UserManager.TWITTER_PREFS,
                                UserManager.USER_TWITTER_CONNECTED));

        if (this.getView() != null) {

            final LinkifiedTextView mCommentText = (LinkifiedTextView) this
                    .getView().findViewById(R.id.comment_details_comment_text);

            linkifyText(mCommentText);

            setConversationViewItems();

            setRatingViewItems();

            TextView mUserName = (TextView) this.getView().findViewById(
                    R.id.comment_details_username);
            mUserName.setText(mComment.getUser().getUser_screen_name());

            TextView mUserSource = (TextView) this.getView().findViewById(
                    R.id.comment_details_user_source);
            // Only Cyreno and Twitter authors get a source label. Other sources leave the
            // label's text unchanged.
            if (this.mComment.getUser().getSource()
                    .equals(ChatSystemType.CC.name().toLowerCase()))
                mUserSource
                        .setText(R.string.comment_details_comment_source_CC_label);
            else if (this.mComment.getUser().getSource()
                    .equals(ChatSystemType.TW.name().toLowerCase()))
                mUserSource
                        .setText(R.string.comment_details_comment_source_TW_label);

            displayUserAvatar();

            // SET POSTED DATE
            TextView mPostedDate = (TextView) this.getView().findViewById(
                    R.id.comment_details_comment_text_posted_date);
            // The relative time from DateHelper is wrapped in fixed literal words rather than a
            // string resource.
            mPostedDate.setText("vor " + DateHelper.calculateCommentTypeDates(mComment.getCreated_at()) + " auf");

            // SHOW ICONS CC, TW or FB
            ImageView mCommentSourceCFIcon = (ImageView) this.getView()
                    .findViewById(R.id.comment_details_comment_text_cyreno_icon);
            ImageView mCommentSourceTWIcon = (ImageView) this.getView()
                    .findViewById(R.id.comment_details_comment_text_twitter_icon);
            ImageView mCommentSourceFBIcon = (ImageView) this.getView()
                    .findViewById(R.id.comment_details_comment_text_facebook_icon);

            // An empty posted_to list marks a comment without posting targets, which falls back to
            // the message source below. Icons are only ever made visible here, so an icon shown by
            // an earlier bind stays shown.
            List<String> postedTo = this.mComment.getPosted_to();

            if (postedTo.size() > 0) {
                // NEW POSTED_TO LOGIC, FETCHES JSON ARRAY STRING FROM API AND
                // DISPLAYS ICONS ACCINGLY
                if (postedTo.contains(CFComment.PostedTo.cyreno.name())) {
                    mCommentSourceCFIcon.setVisibility(View.VISIBLE);
                }
                if (postedTo.contains(CFComment.PostedTo.twitter.name())) {
                    mCommentSourceTWIcon.setVisibility(View.VISIBLE);
                }
                if (postedTo.contains(CFComment.PostedTo.facebook.name())) {
                    mCommentSourceFBIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // ----------
                // WORKAROUND FOR COMMENTS POSTED BEFORE POSTED_TO FEATURE,
                // DISPLAYS ACCORDING ICON TO MESSAGE ORIGIN
                // ----------
                if (mComment.getSource().equals(ChatSystemType.CC)
                        || mComment.getSource().equals(ChatSystemType.PC)
                        || mComment.getSource().equals(ChatSystemType.CI)) {
                    mCommentSourceCFIcon.setVisibility(View.VISIBLE);
                } else if (mComment.getSource().equals(
                        ChatSystemType.TW)) {
                    mCommentSourceTWIcon.setVisibility(View.VISIBLE);
                }
            }

            // Buttons are only activated here, never deactivated, so a rating the user has removed
            // relies on the click handler having already turned its button off. For example
            // mIsLikes -1 activates dislike and leaves like as it was.
            if (!mIsOwnComment) {
                // SET REGISTER RATING VALUES AND ACTIVATION OF BUTTON
                if (mIsLikes > 0) {
                    mLikeBtn.setActionButtonActivated(true);
                }
                if (mIsLikes < 0) {
                    mDislikeBtn.setActionButtonActivated(true);
                }

                mLikeBtn.setRatingValue(mUpRatingCounter);
                mDislikeBtn.setRatingValue(mDownRatingCounter);
            }
        }
    }

    /**
     * The ImageReceiver wraps the avatar view so the image backend can deliver the loaded picture
     * into it; called only from initView after its view check.
     */
    protected void displayUserAvatar() {
        ImageView mUserAvatar = (ImageView) this.getView().findViewById(
                R.id.comment_details_user_avatar);

        mImageManager.retrieveImageResource(mComment.getUser().getImage(),
                new ImageReceiver(mUserAvatar));
    }

    /**
     * For a conversation count of 3 the text becomes "3" followed by a space and the conversation
     * label.
     */
    private void setConversationViewItems() {
        mCommentRepliesCount.setText(Integer.toString(mConversation
                .getConversationCount())
                + " "
                + this.getResources().getString(
                R.string.comment_details_comment_conversation_label));
    }

    /**
     * For 4 up and 1 down votes the text becomes "5" followed by a space and the ratings label.
     */
    private void setRatingViewItems() {
        mCommentLikesCount.setText(Integer.toString(mTotalRatingsCount) + " "
                + this.getResources().getString(
                R.string.comment_details_comment_ratings_label));
    }

    /**
     * The related users are passed so mentions in the text can be made clickable, and registering
     * this fragment routes every click to onLikifiedTextClick.
     */
    private void linkifyText(final LinkifiedTextView mCommentText) {
        mCommentText.linkifyTextWithRelatedUsers(this.mComment.getText(),
                this.mComment.getRelated_users(), null);
        mCommentText.setOnLikifiedTextClickListener(this);
    }

    /**
     * Only marks a reload as due; it happens on the next onResume, so calling this while the
     * fragment is already resumed reloads nothing until it resumes again.
     */
    public void updateFragment() {
        UPDATE_DATA_FLAG = true;
    }

    /**
     * The clicked text's first character picks the target: "@" opens a user profile, "#" opens the
     * Twitter hashtag view, and anything else is opened as a URL in the web view.
     */
    @Override
    public void onLikifiedTextClick(View textView, String clickedText) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("comment", this.mComment);
        bundle.putParcelable("show", this.mShow);
        bundle.putString("categoryType", mInitBundle.getString("categoryType"));

        if (clickedText.startsWith("@")) {

            // ### OPEN USER PROFILE
            Log.d(TAG, "open user mention: " + clickedText);

            // Drops the leading "@", so "@example" becomes the screen name "example".
            String user_screen_name = clickedText.substring(1,
                    clickedText.length());

            List<CFRelatedUser> relatedUsers = mComment.getRelated_users();
            // If the comment has related users, the mention is looked up among them and opened as
            // a Cyreno profile by id. If no entry matches, the bundle has no user id or source.
            // If the comment has no related users, the name is opened as a Twitter screen name.
            if (relatedUsers.size() > 0) {
                // Holds the index of the matching related user, -1 if none; the loop does not
                // break, so when a name appears twice the last entry wins.
                int user_id = -1;
                for (int i = 0; i < relatedUsers.size(); i++) {
                    if (relatedUsers.get(i).getScreen_name()
                            .equals(user_screen_name)) {
                        user_id = i;
                    }
                }

                // Without a match the profile is still opened, with only the comment, show and
                // category in the bundle.
                if (user_id > -1) {
                    bundle.putString("user_id", relatedUsers.get(user_id)
                            .getId());
                    bundle.putString("user_source",
                            ChatSystemType.CC.name().toLowerCase());
                }
            } else {
                bundle.putString("user_screen_name", user_screen_name);
                bundle.putString("user_source",
                        ChatSystemType.TW.name().toLowerCase());
            }

            mViewHandler.openUserProfile(bundle);

        } else if (clickedText.startsWith("#")) {

            // ### OPEN SEARCH WITHIN TWITTER VIEW
            Log.d(TAG, "open search for hashtag: " + clickedText);

            // The hashtag is passed with its leading "#".
            bundle.putString("hashtag", clickedText);

            mViewHandler.openTwitterHashTagView(bundle);

        } else {

            // ### OPEN URL
            Log.d(TAG, "open URL: " + clickedText);

            // A fresh bundle is used, so the web view gets only the URL and its two display flags,
            // not the comment, show or category.
            Bundle b = new Bundle();
            b.putString("url", clickedText);
            b.putBoolean("showControls", true);
            b.putBoolean("isDisguised", true);

            this.mViewHandler.openUrlInWebView(b);
        }
    }

    /**
     * Runs the comment load: the view is hidden, the comment and, if needed, the user's rating
     * data are fetched off the main thread, then the counters and mIsLikes are set and the
     * conversation load is chained.
     */
    private class LoadCommentTask extends AsyncTask<Void, Void, CFComment> {

        @Override
        protected void onPreExecute() {
            // Guarded because the task only needs the views for the spinner swap; the counters and
            // the chained load do not depend on them.
            if (CommentDetailsFragment.this.mLayoutContainer != null) {
                CommentDetailsFragment.this.mLayoutContainer.setVisibility(View.GONE);
                CommentDetailsFragment.this.mLoadingIndicator.setVisibility(View.VISIBLE);
            }

            if (CommentDetailsFragment.this.mActionPanelContainer != null) {
                CommentDetailsFragment.this.mActionPanelContainer.setVisibility(View.GONE);
            }

            super.onPreExecute();
        }

        @Override
        protected CFComment doInBackground(Void... params) {
            Log.d(TAG, "commentId: " + CommentDetailsFragment.this.mCommentId);
            if (CommentDetailsFragment.this.mBoundService == null) {
                Log.d(TAG, "service null");
            }
            // The comment is fetched again by id, so the view always shows the service's current
            // version rather than the parcel passed in.
            CFComment comment = CommentDetailsFragment.this.mBoundService.getComment(CommentDetailsFragment.this.mCommentId);

            // FETCH CURRENT USER INFO IF NOT YET PRESENT
            if (CommentDetailsFragment.this.cfApplication.getCurrentlyActiveUser().getRatedComments() == null) {
                CommentDetailsFragment.this.mBoundService.updateCurrentUserInfo();
            }

            Log.d(TAG,
                    "LoadComments twitter connected: "
                            + CommentDetailsFragment.this.mBoundService
                            .getUserPreference(UserManager.TWITTER_PREFS,
                                    UserManager.USER_TWITTER_CONNECTED));

            return comment;
        }

        @Override
        protected void onPostExecute(CFComment comment) {
            super.onPostExecute(comment);
            CommentDetailsFragment.this.mComment = comment;

            // Counters come straight from the server copy; for 4 up and 1 down votes the buttons
            // show 4 and 1 and the total is 5.
            CommentDetailsFragment.this.mUpRatingCounter = CommentDetailsFragment.this.mComment.getUpvotes();
            CommentDetailsFragment.this.mDownRatingCounter = CommentDetailsFragment.this.mComment.getDownvotes();
            CommentDetailsFragment.this.mTotalRatingsCount = CommentDetailsFragment.this.mComment.getUpvotes()
                    + CommentDetailsFragment.this.mComment.getDownvotes();

            Log.d(TAG,
                    "LoadComments twitter connected: "
                            + CommentDetailsFragment.this.mBoundService
                            .getUserPreference(UserManager.TWITTER_PREFS,
                                    UserManager.USER_TWITTER_CONNECTED));

            // CHECK RATINGS FOR COMMENT, IF NECESSARY
            if (!CommentDetailsFragment.this.mIsOwnComment
                    && CommentDetailsFragment.this.cfApplication.getCurrentlyActiveUser().getSessionKey() != null) {

                Log.d(TAG,
                        Integer.toString(CommentDetailsFragment.this.cfApplication
                                .getCurrentlyActiveUser().getRatedComments()
                                .size()));

                // The rated comments are keyed by comment id; the entry's isLikes picks 1 for a
                // like and -1 for a dislike.
                CFCommentRating currentRating = (CFCommentRating) CommentDetailsFragment.this.cfApplication
                        .getCurrentlyActiveUser().getRatedComments()
                        .get(CommentDetailsFragment.this.mComment.getId());

                if (currentRating != null) {
                    if (currentRating.isLikes()) {
                        CommentDetailsFragment.this.mIsLikes = 1;
                    } else {
                        CommentDetailsFragment.this.mIsLikes = -1;
                    }
                }
            }
            // A null or empty id is treated as a comment that could not be loaded, and the hosting
            // activity is closed instead of showing an empty screen.
            if (CommentDetailsFragment.this.mComment.getId() != null
                    && !CommentDetailsFragment.this.mComment.getId().equals("")) {
                new LoadConversationTask().execute(comment);
            } else {
                if (CommentDetailsFragment.this.getActivity() != null) {
                    CommentDetailsFragment.this.getActivity().finish();
                }
            }
        }
    }

    /**
     * Fetches the comment's conversation in the background, then fades in the action panel, stores
     * the conversation and fills the views; mConversation must be set before initView because
     * initView reads it.
     */
    private class LoadConversationTask extends
            AsyncTask<CFComment, Void, CFConversation> {
        @Override
        protected CFConversation doInBackground(CFComment... params) {
            return CommentDetailsFragment.this.mBoundService.getConversation(params[0]);
        }

        @Override
        protected void onPostExecute(CFConversation result) {
            if (CommentDetailsFragment.this.mActionPanelContainer != null) {
                // Fades the panel from fully transparent to fully opaque over 350 ms.
                Animation animation = new AlphaAnimation(0, 1);

                CommentDetailsFragment.this.mActionPanelContainer.setVisibility(View.VISIBLE);
                animation.setDuration(350);
                CommentDetailsFragment.this.mActionPanelContainer.setAnimation(animation);
            }

            CommentDetailsFragment.this.mConversation = result;
            initView();

            // The spinner is swapped back for the content only after initView, so the user never
            // sees half-filled views.
            if (CommentDetailsFragment.this.mLayoutContainer != null) {
                mLoadingIndicator.setVisibility(View.GONE);
                CommentDetailsFragment.this.mLayoutContainer
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the user's rating with rating 1 for a like and -1 for a dislike; rateTargets lists
     * external systems, here only Twitter, where the rating is also applied.
     */
    private class RateCommentTask extends
            AsyncTask<Void, Void, CFRatingResponse> {
        private int rating;
        private List<ChatSystemType> rateTargets;

        public RateCommentTask(int rating, List<ChatSystemType> rateTargets) {
            this.rating = rating;
            this.rateTargets = rateTargets;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CFRatingResponse doInBackground(Void... params) {
            CFRatingResponse cfResponse;
            // Tapping the direction the user has already rated sends 0, which removes the rating.
            // For example mIsLikes 1 with rating 1 sends 0, while mIsLikes -1 with rating 1 sends
            // 1 and switches the rating.
            if ((CommentDetailsFragment.this.mIsLikes > 0 && this.rating > 0)
                    || (CommentDetailsFragment.this.mIsLikes < 0 && this.rating < 0)) {
                cfResponse = CommentDetailsFragment.this.mBoundService.rateComment(
                        CommentDetailsFragment.this.mComment.getId(), 0, rateTargets);
            } else {
                cfResponse = CommentDetailsFragment.this.mBoundService.rateComment(
                        CommentDetailsFragment.this.mComment.getId(), this.rating,
                        rateTargets);
            }

            return cfResponse;
        }

        @Override
        protected void onPostExecute(CFRatingResponse result) {
            super.onPostExecute(result);

            // An error code of -1 or no response at all leaves the fragment's rating state
            // unchanged.
            if (result != null && result.getError_code() != -1) {
                // RATING WAS SUCCESSFUL
                // COMMENT DETAILS HAVE TO BE NEWLY SET

                CommentDetailsFragment.this.mTotalRatingsCount = result.getComment()
                        .getUpvotes()
                        + result.getComment().getDownvotes();

                // A null rating in the response means the rating now stands removed, so it is
                // dropped from the user's rated comments; otherwise it is stored there.
                // LoadCommentTask reads this map on the next load to restore mIsLikes.
                if (result.getRating() == null) {
                    // REMOVE RATING IN CURRENT USER DATA
                    CommentDetailsFragment.this.cfApplication
                            .getCurrentlyActiveUser().getRatedComments()
                            .remove(CommentDetailsFragment.this.mComment.getId());

                    CommentDetailsFragment.this.mIsLikes = 0;
                } else {
                    // STORE RATING IN CURRENT USER DATA
                    CommentDetailsFragment.this.cfApplication
                            .getCurrentlyActiveUser().getRatedComments()
                            .put(CommentDetailsFragment.this.mComment.getId(), result.getRating());

                    if (result.getRating().isLikes()) {
                        CommentDetailsFragment.this.mIsLikes = 1;
                    } else {
                        CommentDetailsFragment.this.mIsLikes = -1;
                    }
                }

                // SET NEW RATING VIEW
                if (CommentDetailsFragment.this.getView() != null) {
                    setRatingViewItems();
                }
            }
        }
    }

    /**
     * Opens the ratings list or the conversation behind the two count areas, each only when its
     * count is above 0 so an empty list is never opened. The replies check reads mConversation,
     * which is only set after the conversation load.
     */
    private class OnCommentDetailsClick implements View.OnClickListener {

        private CommentSubViewTypes mClickedView;

        public OnCommentDetailsClick(CommentSubViewTypes clickedView) {
            this.mClickedView = clickedView;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("categoryType", mInitBundle.getString("categoryType"));
            bundle.putParcelable("show", mShow);
            bundle.putParcelable("comment", mComment);

            if (this.mClickedView.equals(CommentSubViewTypes.LIKES)) {
                if (CommentDetailsFragment.this.mTotalRatingsCount > 0) {
                    CommentDetailsFragment.this.mViewHandler.openCommentRatings(bundle);
                }
            }

            if (this.mClickedView.equals(CommentSubViewTypes.REPLIES)) {
                if (CommentDetailsFragment.this.mConversation.getConversationCount() > 0) {
                    CommentDetailsFragment.this.mViewHandler.openCommentConversation(bundle);
                }
            }
        }
    }

    /**
     * Actions offered by the two action panels; each button gets a listener carrying one of them.
     */
    private enum ActionPanelActionTypes {
        ANSWER, DELETE, LIKE, DISLIKE, SHARE
    }

    /**
     * Handles every action panel button. Nothing happens unless the service reports the user as
     * logged in; the account type, posted_to list and Twitter connection state are read first
     * because the like and share branches need them.
     */
    private class OnActionItemClickListener implements View.OnClickListener {

        private ActionPanelActionTypes mAction;

        public OnActionItemClickListener(ActionPanelActionTypes id) {
            this.mAction = id;
        }

        @Override
        public void onClick(View v) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            ChatSystemType userAccountType = cfApplication
                    .getCurrentlyActiveUser().getSystemType();

            List<String> postedTo = mComment.getPosted_to();

            boolean isTwitterConnected = mBoundService.getUserPreference(
                    UserManager.TWITTER_PREFS,
                    UserManager.USER_TWITTER_CONNECTED);

            // The login check gets the hosting activity, so it must be a CFActivity.
            if (mBoundService.isUserLoggedIn((CFActivity) getActivity())) {
                switch (mAction) {
                    case ANSWER:
                        mComment.getRelated_users();

                        Bundle writeArgs = new Bundle();
                        writeArgs.putParcelable("show", mShow);
                        writeArgs.putParcelable("comment", mComment);
                        writeArgs.putString("categoryType", mInitBundle.getString("categoryType"));
                        // The reply editor is told by type that it answers this comment, with
                        // show, comment and category passed along.
                        writeArgs.putString("type", PostCommentType.REPLY.name());
                        mViewHandler.answerComment(writeArgs);

                        break;
                    case DELETE:
                        if (mAction.equals(ActionPanelActionTypes.DELETE)) {
                            // Once deletion has been confirmed no second dialog opens until
                            // DeleteCommentTask fails and clears the flag. The dialog cannot be
                            // dismissed by back or outside taps, only by its buttons.
                            if (!mDeletePressed) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.comment_delete_question)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.comment_delete_answer_yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                new DeleteCommentTask().execute();
                                                mDeletePressed = true;
                                            }
                                        })
                                        .setNegativeButton(R.string.comment_delete_answer_no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                        break;
                    case LIKE:
                        // The favour dialog is built on every like tap but shown only when a new
                        // like or switch targets a comment posted to Twitter and the user has not
                        // chosen not to be asked.
                        View favourView = inflater.inflate(
                                R.layout.favour_comment_dialog, null);
                        mFavourTwitterButton = (ToggleButton) favourView
                                .findViewById(R.id.favour_on_twitter_button);

                        final ToggleButton dontAskButton = (ToggleButton) favourView
                                .findViewById(R.id.dont_ask_button);

                        boolean isDontAskUserPref = mBoundService
                                .getUserPreference(UserManager.TWITTER_PREFS,
                                        UserManager.USER_TWITTER_FAVOUR_DONT_ASK);

                        boolean isFavourOnTwitter = mBoundService
                                .getUserPreference(UserManager.TWITTER_PREFS,
                                        UserManager.USER_TWITTER_FAVOUR_ON);

                        // The Twitter favour toggle starts checked only when favouring was turned
                        // on before and Twitter is still connected.
                        if (isFavourOnTwitter && isTwitterConnected) {
                            mFavourTwitterButton.setChecked(true);
                        }
                        // With no Twitter connection this toggle asks to connect first; see
                        // OnTwitterActionButtonChecker.
                        mFavourTwitterButton
                                .setOnClickListener(new OnTwitterActionButtonChecker(
                                        TwitterConnectionHelper.FAVOUR_BUTTON));

                        AlertDialog.Builder favourDlg = new AlertDialog.Builder(
                                getActivity());

                        favourDlg.setView(favourView);
                        favourDlg.setCancelable(false);
                        favourDlg.setTitle(R.string.comment_rating_dlg_header);
                        favourDlg
                                .setPositiveButton(
                                        getString(R.string.comment_rating_confirm_btn),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Confirming rates with Twitter as a target if the
                                                // toggle is checked and stores that choice as the
                                                // favour default; a checked "don't ask" toggle turns
                                                // the dialog off for later likes.
                                                ArrayList<ChatSystemType> rateTargets = new ArrayList<ChatSystemType>();

                                                if (mFavourTwitterButton
                                                        .isChecked()) {
                                                    rateTargets
                                                            .add(ChatSystemType.TW);

                                                    mBoundService
                                                            .putUserPreference(
                                                                    UserManager.TWITTER_PREFS,
                                                                    UserManager.USER_TWITTER_FAVOUR_ON,
                                                                    true);
                                                } else {
                                                    mBoundService
                                                            .putUserPreference(
                                                                    UserManager.TWITTER_PREFS,
                                                                    UserManager.USER_TWITTER_FAVOUR_ON,
                                                                    false);
                                                }

                                                if (dontAskButton.isChecked()) {
                                                    mBoundService
                                                            .putUserPreference(
                                                                    UserManager.TWITTER_PREFS,
                                                                    UserManager.USER_TWITTER_FAVOUR_DONT_ASK,
                                                                    true);
                                                }

                                                new RateCommentTask(1,
                                                        rateTargets).execute();
                                            }
                                        });
                        favourDlg
                                .setNegativeButton(
                                        getString(R.string.generic_close_dialog_label),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Closing still submits the like, only without any
                                                // external target; the favour default is set only
                                                // when the toggle is checked, never cleared.
                                                new RateCommentTask(1,
                                                        new ArrayList<ChatSystemType>())
                                                        .execute();
                                                if (mFavourTwitterButton
                                                        .isChecked()) {
                                                    mBoundService
                                                            .putUserPreference(
                                                                    UserManager.TWITTER_PREFS,
                                                                    UserManager.USER_TWITTER_FAVOUR_ON,
                                                                    true);
                                                }
                                                if (dontAskButton.isChecked()) {
                                                    mBoundService
                                                            .putUserPreference(
                                                                    UserManager.TWITTER_PREFS,
                                                                    UserManager.USER_TWITTER_FAVOUR_DONT_ASK,
                                                                    true);
                                                }
                                                dialog.dismiss();
                                            }
                                        });

                        // Three cases follow. Already liked: the like is withdrawn locally and the
                        // task, seeing mIsLikes above 0, sends 0; up 5 becomes 4.
                        if (mLikeBtn.isActionButtonActive()) {
                            mLikeBtn.setActionButtonActivated(false);
                            mUpRatingCounter = mUpRatingCounter - 1;

                            new RateCommentTask(1,
                                    new ArrayList<ChatSystemType>()).execute();

                        } else if (mDislikeBtn.isActionButtonActive()) {
                            mLikeBtn.setActionButtonActivated(true);
                            mDislikeBtn.setActionButtonActivated(false);

                            mUpRatingCounter = mUpRatingCounter + 1;
                            mDownRatingCounter = mDownRatingCounter - 1;

                            // Without the dialog, the stored favour default alone decides whether
                            // Twitter is a target.
                            if (postedTo
                                    .contains(CFComment.PostedTo.twitter.name())
                                    && !isDontAskUserPref) {
                                favourDlg.show();
                            } else {
                                ArrayList<ChatSystemType> favourOn = new ArrayList<ChatSystemType>();
                                if (isFavourOnTwitter) {
                                    favourOn.add(ChatSystemType.TW);
                                }

                                new RateCommentTask(1, favourOn).execute();
                            }
                        } else {
                            // Not rated yet: the like is added locally, so up 3 becomes 4, then
                            // sent directly or through the dialog by the same rule as a switch.
                            mLikeBtn.setActionButtonActivated(true);

                            mUpRatingCounter = mUpRatingCounter + 1;

                            if (postedTo
                                    .contains(CFComment.PostedTo.twitter.name())
                                    && !isDontAskUserPref) {
                                favourDlg.show();
                            } else {
                                ArrayList<ChatSystemType> favourOn = new ArrayList<ChatSystemType>();
                                if (isFavourOnTwitter) {
                                    favourOn.add(ChatSystemType.TW);
                                }

                                new RateCommentTask(1, favourOn).execute();
                            }
                        }

                        // The buttons show the new counters before the server answers;
                        // RateCommentTask later only refreshes the total.
                        mDislikeBtn.setRatingValue(mDownRatingCounter);
                        mLikeBtn.setRatingValue(mUpRatingCounter);

                        // A rating event is logged for every like tap, including one that
                        // withdraws a like.
                        CFTrackingHelper.logEvent(getActivity(),
                                R.array.sent_comment_rating, null);
                        break;
                    // Mirrors like, but never asks about Twitter and never sends external targets.
                    // For example with up 3, down 2 and a like in place, a dislike tap shows 2 and
                    // 3; tapping dislike again when disliked makes the task send 0.
                    case DISLIKE:
                        CFTrackingHelper.logEvent(getActivity(),
                                R.array.sent_comment_rating, null);
                        if (mDislikeBtn.isActionButtonActive()) {
                            mDislikeBtn.setActionButtonActivated(false);
                            mDownRatingCounter = mDownRatingCounter - 1;
                        } else if (mLikeBtn.isActionButtonActive()) {
                            mLikeBtn.setActionButtonActivated(false);
                            mDislikeBtn.setActionButtonActivated(true);

                            mUpRatingCounter = mUpRatingCounter - 1;
                            mDownRatingCounter = mDownRatingCounter + 1;
                        } else {
                            mDislikeBtn.setActionButtonActivated(true);

                            mDownRatingCounter = mDownRatingCounter + 1;
                        }

                        mDislikeBtn.setRatingValue(mDownRatingCounter);
                        mLikeBtn.setRatingValue(mUpRatingCounter);

                        new RateCommentTask(-1, new ArrayList<ChatSystemType>()).execute();
                        break;
                    case SHARE:
                        // Builds the share dialog; which target containers are shown depends on
                        // where the comment was already posted, and which toggles start checked
                        // depends on the user's stored sharing defaults.
                        View shareView = inflater.inflate(
                                R.layout.share_comment_dialog, null);

                        ViewGroup shareTwitterOptionsContainer = (ViewGroup) shareView
                                .findViewById(R.id.share_twitter_container);
                        ViewGroup shareTwitterRetweetOptionsContainer = (ViewGroup) shareView
                                .findViewById(R.id.share_twitter_retweet_container);
                        ViewGroup shareCyrenoOptionsContainer = (ViewGroup) shareView
                                .findViewById(R.id.share_cyreno_container);
                        ViewGroup shareFacebookOptionsContainer = (ViewGroup) shareView
                                .findViewById(R.id.share_facebook_container);

                        // Reset for each new dialog, then raised by one for each toggle the
                        // branches below check by default.
                        mShareBtnToggleCounter = 0;
                        // SHARING OPTIONS: 1. share on Cyreno, 2. Share on
                        // Twitter, 3. share on Facebook

                        mShareTwitterBtn = (ToggleButton) shareView
                                .findViewById(R.id.share_twitter_button);
                        // Both Twitter toggles go through the same checker, which asks for a
                        // Twitter login when none exists and otherwise keeps the counter in step.
                        mShareTwitterBtn
                                .setOnClickListener(new OnTwitterActionButtonChecker(
                                        TwitterConnectionHelper.SHARING_BUTTON));

                        mRetweetTwitterBtn = (ToggleButton) shareView
                                .findViewById(R.id.share_twitter_retweet_button);
                        mRetweetTwitterBtn
                                .setOnClickListener(new OnTwitterActionButtonChecker(
                                        TwitterConnectionHelper.SHARING_BUTTON));

                        final ToggleButton cyrenoButton = (ToggleButton) shareView
                                .findViewById(R.id.share_cyreno_button);

                        // The Cyreno and Facebook toggles store their choice as the new default
                        // straight away, even if the dialog is later closed.
                        cyrenoButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mBoundService
                                        .putUserSharingPreference(
                                                UserManager.USER_SHARING_PREFS,
                                                UserManager.USER_CYRENO_COMMENT_SHARE,
                                                (((ToggleButton) v).isChecked() ? UserManager.USER_SHARING_TRUE_FLAG
                                                        : UserManager.USER_SHARING_FALSE_FLAG));

                                if (((ToggleButton) v).isChecked()) {
                                    mShareBtnToggleCounter++;
                                } else {
                                    mShareBtnToggleCounter--;
                                }

                                // Keeps the confirm button enabled only while at least one target
                                // is checked; for example unchecking the last checked target
                                // brings the counter to 0 and disables it.
                                if (mShareBtnToggleCounter > 0) {
                                    mShareCommentDlg.getButton(
                                            AlertDialog.BUTTON_POSITIVE)
                                            .setEnabled(true);
                                } else {
                                    mShareCommentDlg.getButton(
                                            AlertDialog.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                }

                            }
                        });

                        final ToggleButton facebookButton = (ToggleButton) shareView
                                .findViewById(R.id.share_facebook_button);

                        facebookButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mBoundService
                                        .putUserSharingPreference(
                                                UserManager.USER_SHARING_PREFS,
                                                UserManager.USER_FACEBOOK_COMMENT_SHARE,
                                                (((ToggleButton) v).isChecked() ? UserManager.USER_SHARING_TRUE_FLAG
                                                        : UserManager.USER_SHARING_FALSE_FLAG));

                                if (((ToggleButton) v).isChecked()) {
                                    mShareBtnToggleCounter++;
                                } else {
                                    mShareBtnToggleCounter--;
                                }

                                if (mShareBtnToggleCounter > 0) {
                                    mShareCommentDlg.getButton(
                                            AlertDialog.BUTTON_POSITIVE)
                                            .setEnabled(true);
                                } else {
                                    mShareCommentDlg.getButton(
                                            AlertDialog.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                }

                            }
                        });

                        boolean shareOnTwitter = false;

                        int sharingPreference = mBoundService.getUserSharingPreference(
                                UserManager.USER_SHARING_PREFS,
                                UserManager.USER_TWITTER_COMMENT_SHARE);
                        // An undefined preference counts as enabled, the same as a true one. Any
                        // other value leaves the option unchecked by default.
                        if (sharingPreference == UserManager.USER_SHARING_UNDEFINED_FLAG
                                || sharingPreference == UserManager.USER_SHARING_TRUE_FLAG) {
                            shareOnTwitter = true;
                        }

                        boolean shareOnCyreno = false;

                        sharingPreference = mBoundService.getUserSharingPreference(
                                UserManager.USER_SHARING_PREFS,
                                UserManager.USER_CYRENO_COMMENT_SHARE);
                        if (sharingPreference == UserManager.USER_SHARING_UNDEFINED_FLAG
                                || sharingPreference == UserManager.USER_SHARING_TRUE_FLAG) {
                            shareOnCyreno = true;
                        }

                        boolean shareOnFacebook = false;

                        sharingPreference = mBoundService.getUserSharingPreference(
                                UserManager.USER_SHARING_PREFS,
                                UserManager.USER_FACEBOOK_COMMENT_SHARE);
                        if (sharingPreference == UserManager.USER_SHARING_UNDEFINED_FLAG
                                || sharingPreference == UserManager.USER_SHARING_TRUE_FLAG) {
                            shareOnFacebook = true;
                        }

                        // Each branch offers the targets the comment is not yet posted to, and
                        // only sets its containers visible, never hides any. An empty posted_to is
                        // handled like Twitter only; Twitter comments get a retweet option instead
                        // of share-to-Twitter, and Facebook is offered only to Facebook accounts.
                        if (postedTo.size() == 0
                                || (postedTo
                                .contains(CFComment.PostedTo.twitter
                                        .name()) && postedTo.size() == 1)) {

                            // POSTED TO: JUST TWITTER
                            shareCyrenoOptionsContainer
                                    .setVisibility(View.VISIBLE);
                            shareTwitterRetweetOptionsContainer
                                    .setVisibility(View.VISIBLE);

                            if (userAccountType.equals(ChatSystemType.FB)) {
                                shareFacebookOptionsContainer
                                        .setVisibility(View.VISIBLE);

                                if (shareOnFacebook) {
                                    facebookButton.setChecked(true);
                                    mShareBtnToggleCounter++;
                                }
                            }

                            // The Twitter default is applied only while Twitter is connected, so a
                            // stale default never pre-checks a toggle that would need a login.
                            if (isTwitterConnected && shareOnTwitter) {
                                mRetweetTwitterBtn.setChecked(true);
                                mShareBtnToggleCounter++;
                            }

                            if (shareOnCyreno) {
                                cyrenoButton.setChecked(true);
                                mShareBtnToggleCounter++;
                            }
                        } else if (postedTo
                                .contains(CFComment.PostedTo.cyreno
                                        .name())
                                && postedTo.size() == 1) {

                            // POSTED TO: JUST CYRENO
                            shareTwitterOptionsContainer
                                    .setVisibility(View.VISIBLE);

                            if (isTwitterConnected && shareOnTwitter) {
                                mShareTwitterBtn.setChecked(true);
                                mShareBtnToggleCounter++;
                            }

                            if (userAccountType.equals(ChatSystemType.FB)) {
                                shareFacebookOptionsContainer
                                        .setVisibility(View.VISIBLE);
                                if (shareOnFacebook) {
                                    facebookButton.setChecked(true);
                                    mShareBtnToggleCounter++;
                                }
                            }
                        } else if (postedTo
                                .contains(CFComment.PostedTo.facebook
                                        .name()) && postedTo.size() == 1) {

                            // POSTED TO: JUST FACEBOOK
                            shareTwitterOptionsContainer
                                    .setVisibility(View.VISIBLE);
                            shareCyrenoOptionsContainer
                                    .setVisibility(View.VISIBLE);

                            if (isTwitterConnected && shareOnTwitter) {
                                mShareTwitterBtn.setChecked(true);
                                mShareBtnToggleCounter++;
                            }
                            if (shareOnCyreno) {
                                cyrenoButton.setChecked(true);
                                mShareBtnToggleCounter++;
                            }
                        } else if (postedTo
                                .contains(CFComment.PostedTo.cyreno
                                        .name())
                                && postedTo
                                .contains(CFComment.PostedTo.twitter
                                        .name())
                                && postedTo.size() == 2) {

                            // POSTED TO: CYRENO AND TWITTER
                            shareTwitterRetweetOptionsContainer
                                    .setVisibility(View.VISIBLE);

                            if (isTwitterConnected && shareOnTwitter) {
                                mRetweetTwitterBtn.setChecked(true);
                                mShareBtnToggleCounter++;
                            }

                            if (userAccountType.equals(ChatSystemType.FB)) {
                                shareFacebookOptionsContainer
                                        .setVisibility(View.VISIBLE);

                                if (shareOnFacebook) {
                                    facebookButton.setChecked(true);
                                    mShareBtnToggleCounter++;
                                }
                            }
                        } else if (postedTo
                                .contains(CFComment.PostedTo.cyreno
                                        .name())
                                && postedTo
                                .contains(CFComment.PostedTo.facebook
                                        .name())
                                && postedTo.size() == 2) {

                            // POSTED TO: CYRENO AND FACEBOOK
                            shareTwitterOptionsContainer
                                    .setVisibility(View.VISIBLE);

                            if (isTwitterConnected && shareOnTwitter) {
                                mShareTwitterBtn.setChecked(true);
                                mShareBtnToggleCounter++;
                            }
                        } else if (postedTo.size() == 3) {

                            // POSTED TO: CYRENO AND TWITTER AND FACEBOOK
                            shareTwitterRetweetOptionsContainer
                                    .setVisibility(View.VISIBLE);

                            if (isTwitterConnected && shareOnTwitter) {
                                mRetweetTwitterBtn.setChecked(true);

                                mShareBtnToggleCounter++;
                            }
                        }

                        AlertDialog.Builder shareDlgBuilder = new AlertDialog.Builder(
                                getActivity());

                        shareDlgBuilder.setView(shareView);

                        shareDlgBuilder.setCancelable(false);
                        shareDlgBuilder.setTitle(R.string.comment_share_dialog_heading);
                        shareDlgBuilder
                                .setPositiveButton(
                                        getString(R.string.comment_share_confirm_btn),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                                ArrayList<ShareCommentOptions> shareOptions = new ArrayList<ShareCommentOptions>();

                                                // The options are read from the toggles when
                                                // confirmed; Facebook is added only for Facebook
                                                // accounts, whatever the toggle shows.
                                                if (mShareTwitterBtn.isChecked())
                                                    shareOptions
                                                            .add(ShareCommentOptions.TO_TWITTER);
                                                if (mRetweetTwitterBtn
                                                        .isChecked())
                                                    shareOptions
                                                            .add(ShareCommentOptions.RETWEET);
                                                if (cyrenoButton
                                                        .isChecked())
                                                    shareOptions
                                                            .add(ShareCommentOptions.TO_CYRENO);
                                                if (facebookButton
                                                        .isChecked()
                                                        && userAccountType.equals(ChatSystemType.FB))
                                                    shareOptions
                                                            .add(ShareCommentOptions.TO_FACEBOOK);

                                                // The activity is passed as context for the tracking
                                                // event, the error dialog and the toasts shown after
                                                // sharing.
                                                new ShareCommentTask(
                                                        shareOptions, getActivity())
                                                        .execute();
                                            }
                                        });
                        shareDlgBuilder
                                .setNegativeButton(
                                        getString(R.string.generic_close_dialog_label),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // User cancelled the dialog
                                                dialog.dismiss();
                                            }
                                        });

                        // show returns the dialog, which must be stored before any toggle is
                        // tapped because the toggle listeners enable and disable its confirm
                        // button through this field; the button only exists once shown.
                        mShareCommentDlg = shareDlgBuilder.show();
                        // With no target pre-checked the confirm button starts disabled.
                        if (mShareBtnToggleCounter <= 0) {

                            mShareCommentDlg.getButton(
                                    AlertDialog.BUTTON_POSITIVE)
                                    .setEnabled(false);

                        }
                        break;
                }
            }
        }
    }

    /**
     * Which dialog's Twitter toggle started a login: none, the share dialog or the favour dialog.
     */
    private enum TwitterConnectionHelper {
        NO_ACTION, SHARING_BUTTON, FAVOUR_BUTTON
    }

    /**
     * Click handler for the Twitter toggles. Without a Twitter connection it asks to connect and,
     * on yes, records the starting dialog and starts the login; on no it unchecks the toggle. When
     * connected, a share toggle stores the Twitter sharing default and moves the counter, while
     * the favour toggle needs nothing more because its state is read when the favour dialog is
     * confirmed.
     */
    private class OnTwitterActionButtonChecker implements
            View.OnClickListener {

        private TwitterConnectionHelper twitterConnectionHelper;

        public OnTwitterActionButtonChecker(
                TwitterConnectionHelper twitterConnectionHelper) {
            this.twitterConnectionHelper = twitterConnectionHelper;
        }

        @Override
        public void onClick(View v) {
            final ToggleButton toggleTwitterBtn = (ToggleButton) v;
            if (!mBoundService.getUserPreference(UserManager.TWITTER_PREFS,
                    UserManager.USER_TWITTER_CONNECTED)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        getActivity())
                        .setTitle(R.string.iwatch_twitter_not_connected_heading)
                        .setMessage(R.string.iwatch_twitter_not_connected)
                        .setPositiveButton(R.string.generic_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        // Stored on the fragment rather than in this listener so
                                        // the saved instance state keeps it while the login runs.
                                        TWITTER_CONNECTION_FLAG = twitterConnectionHelper;

                                        // The login call is made off the main thread.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                mBoundService
                                                        .connectToTwitter(getActivity(),
                                                                new LoginActionListener() {

                                                                    @Override
                                                                    public void onLoginSuccess(
                                                                            BackendResponse response) {
                                                                        // On success, a login started from the share dialog
                                                                        // turns on the tapped Twitter share toggle, counts it
                                                                        // as a chosen target (enabling the confirm) and
                                                                        // stores Twitter sharing as the default. A login
                                                                        // started from the favour dialog checks only the
                                                                        // favour toggle.
                                                                        if (!TWITTER_CONNECTION_FLAG
                                                                                .equals(TwitterConnectionHelper.NO_ACTION)) {
                                                                            if (TWITTER_CONNECTION_FLAG
                                                                                    .equals(TwitterConnectionHelper.SHARING_BUTTON)) {
                                                                                mBoundService
                                                                                        .putUserSharingPreference(
                                                                                                UserManager.USER_SHARING_PREFS,
                                                                                                UserManager.USER_TWITTER_COMMENT_SHARE,
                                                                                                UserManager.USER_SHARING_TRUE_FLAG);

                                                                                toggleTwitterBtn
                                                                                        .setChecked(true);
                                                                                mShareBtnToggleCounter++;
                                                                                mShareCommentDlg.getButton(AlertDialog.BUTTON_POSITIVE)
                                                                                        .setEnabled(true);
                                                                            }

                                                                            if (TWITTER_CONNECTION_FLAG
                                                                                    .equals(TwitterConnectionHelper.FAVOUR_BUTTON)) {
                                                                                mFavourTwitterButton
                                                                                        .setChecked(true);
                                                                            }
                                                                            // Cleared after handling so a later login result
                                                                            // does not act on an old toggle.
                                                                            TWITTER_CONNECTION_FLAG = TwitterConnectionHelper.NO_ACTION;
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onLoginFailed(
                                                                            BackendResponse response) {
                                                                        // On failure the share case clears both Twitter
                                                                        // share toggles, whichever was tapped; the counter
                                                                        // is left as is because the tap without a connection
                                                                        // did not raise it.
                                                                        if (!TWITTER_CONNECTION_FLAG
                                                                                .equals(TwitterConnectionHelper.NO_ACTION)) {
                                                                            if (TWITTER_CONNECTION_FLAG
                                                                                    .equals(TwitterConnectionHelper.SHARING_BUTTON)) {
                                                                                mShareTwitterBtn
                                                                                        .setChecked(false);
                                                                                mRetweetTwitterBtn
                                                                                        .setChecked(false);
                                                                            }

                                                                            if (TWITTER_CONNECTION_FLAG
                                                                                    .equals(TwitterConnectionHelper.FAVOUR_BUTTON)) {
                                                                                mFavourTwitterButton
                                                                                        .setChecked(false);
                                                                            }
                                                                            TWITTER_CONNECTION_FLAG = TwitterConnectionHelper.NO_ACTION;
                                                                        }
                                                                    }
                                                                });
                                            }
                                        }.start();
                                    }
                                })
                        .setNegativeButton(R.string.generic_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Declining the connection unchecks the tapped toggle; the
                                        // counter was never raised, so nothing else changes.
                                        toggleTwitterBtn.setChecked(false);
                                    }
                                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            } else if (twitterConnectionHelper
                    .equals(TwitterConnectionHelper.SHARING_BUTTON)) {
                // Stores the toggle state as the Twitter sharing default, then keeps the counter
                // and confirm button in step; for example with a counter of 1, unchecking brings
                // it to 0 and disables confirm.
                mBoundService.putUserSharingPreference(
                        UserManager.USER_SHARING_PREFS,
                        UserManager.USER_TWITTER_COMMENT_SHARE,
                        (toggleTwitterBtn.isChecked() ? UserManager.USER_SHARING_TRUE_FLAG : UserManager.USER_SHARING_FALSE_FLAG));

                if (((ToggleButton) v).isChecked()) {
                    mShareBtnToggleCounter++;
                } else {
                    mShareBtnToggleCounter--;
                }

                if (mShareBtnToggleCounter > 0) {
                    mShareCommentDlg.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(true);
                } else {
                    mShareCommentDlg.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(false);
                }
            }
        }
    }

    /**
     * Targets a share can go to, collected from the checked toggles when the share dialog is
     * confirmed.
     */
    private enum ShareCommentOptions {
        TO_CYRENO, TO_TWITTER, RETWEET, TO_FACEBOOK
    }

    /**
     * Carries out a confirmed share: in the background it posts a quote comment, an external
     * repost and a retweet as chosen, collecting each response, and afterwards shows one error
     * dialog if any response failed or a toast naming the targets otherwise.
     */
    private class ShareCommentTask extends
            AsyncTask<Void, Void, List<BackendResponse>> {
        private ArrayList<ShareCommentOptions> shareOptions;
        private Context context;
        private boolean containsCyreno;
        private boolean containsTwitter;
        private boolean containsFacebook;
        private boolean containsRetweet;

        public ShareCommentTask(
                ArrayList<ShareCommentOptions> shareCommentOptions,
                Context context) {
            this.shareOptions = shareCommentOptions;
            this.context = context;

            // The four flags are worked out once here so the background and result steps test them
            // without searching the list again.
            this.containsCyreno = shareCommentOptions
                    .contains(ShareCommentOptions.TO_CYRENO);
            this.containsTwitter = shareCommentOptions
                    .contains(ShareCommentOptions.TO_TWITTER);
            this.containsFacebook = shareCommentOptions
                    .contains(ShareCommentOptions.TO_FACEBOOK);
            this.containsRetweet = shareCommentOptions
                    .contains(ShareCommentOptions.RETWEET);
        }

        @Override
        protected List<BackendResponse> doInBackground(Void... params) {
            // A share event is logged for every run, before any backend call.
            CFTrackingHelper.logEvent(context, R.array.sent_shared_comment,
                    null);
            List<BackendResponse> result = new ArrayList<BackendResponse>();
            Log.d(TAG, ".....SHARE IT....");
            if (containsCyreno) {
                // #### CREATE NEW CFComment

                // CREATE QUOTE TEXT
                Log.d(TAG, "share to cyreno");
                // The quote wraps the original text in double quotes and credits its author, so
                // text Hi by example becomes "Hi" via @example.
                String citedComment = "\"" + mComment.getText() + "\" via @"
                        + mComment.getUser().getUser_screen_name();

                // MARK ALL USERS AS RELATED USERS IN NEW CF COMMENT
                // SO THAT NONE IS LEFT BEHIND

                CFRelatedUser relatedUser;

                // A new list is built from the original related users, so the additions below do
                // not change the list held by mComment.
                List<CFRelatedUser> listOfRelatedUsers = new ArrayList<CFRelatedUser>(mComment
                        .getRelated_users());

                // Twitter authors are referenced by their Twitter id, all others by their
                // Cyreno id.
                if (mComment.getUser()
                        .getSource()
                        .equals(ChatSystemType.TW.name().toLowerCase())) {

                    // CREATE RELATED_USER LIST FROM CF AND TW
                    relatedUser = new CFRelatedUser(mComment.getUser()
                            .getSource(), mComment.getUser().getUser_id_tw(),
                            mComment.getUser().getUser_screen_name());

                } else {
                    relatedUser = new CFRelatedUser(mComment.getUser()
                            .getSource(), mComment.getUser().getUser_id(),
                            mComment.getUser().getUser_screen_name());
                }
                listOfRelatedUsers.add(relatedUser);

                // For comments from Twitter, mentions found in the text that are not already
                // related users are added as Twitter related users by screen name.
                if (mComment.getSource().equals(
                        ChatSystemType.TW)) {
                    List<String> mentions = CFUtils.findUserMentions(
                            mComment.getText(), listOfRelatedUsers);
                    for (int i = 0; i < mentions.size(); i++) {
                        listOfRelatedUsers.add(new CFRelatedUser(
                                ChatSystemType.TW.name().toLowerCase(), "0",
                                mentions.get(i)));
                    }
                }

                // The quote is posted as a reply to the shared comment, within the same show.
                CFPostCommentResponse responseCFComment = mBoundService
                        .postComment(citedComment, PostCommentType.REPLY,
                                new ArrayList<>(), mShow.getId(),
                                mCommentId, listOfRelatedUsers);

                result.add(responseCFComment);

            }

            // A single external repost call covers both Twitter and Facebook, with one flag for
            // each.
            if (containsTwitter
                    || containsFacebook) {
                Log.d(TAG, "share on twitter: " + Boolean.toString(containsTwitter));
                Log.d(TAG, "share on facebook: " + Boolean.toString(containsFacebook));
                // ##### POST EXTERNAL REPOST
                ExternalRepostResponse responseExternalRepost = mBoundService
                        .externalRepost(mCommentId, containsTwitter,
                                containsFacebook);

                result.add(responseExternalRepost);
            }

            // A retweet acts on the comment's Twitter id.
            if (containsRetweet) {
                Log.d(TAG, "share to twitter as retweet");
                TwitterActionResponse responseTwitterAction = mBoundService
                        .doTwitterAction(TwitterActionsEnum.retweet,
                                mComment.getId_tw());

                result.add(responseTwitterAction);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<BackendResponse> result) {
            super.onPostExecute(result);

            int errors = 0;

            // Any response with a non-zero error code counts as a failure and its message is
            // logged; the error dialog is the same whether one or all calls failed.
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).getError_code() != 0) {
                    errors++;
                    Log.d(TAG, result.get(i).getMessage());
                }
            }

            if (errors > 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        context)
                        .setTitle(R.string.comment_share_error_heading)
                        .setMessage(R.string.comment_share_error_msg)
                        .setPositiveButton(R.string.generic_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        dialog.dismiss();
                                    }
                                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

            } else {

                // The toast is chosen from the number and kind of options; a combination with no
                // branch, such as share-to-Twitter together with retweet, shows no toast.
                if (shareOptions.size() == 1 && containsCyreno) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_cf,
                            Toast.LENGTH_SHORT).show();
                } else if (shareOptions.size() == 1 && (containsRetweet || containsTwitter)) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_tw,
                            Toast.LENGTH_SHORT).show();
                } else if (shareOptions.size() == 1 && containsFacebook) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_fb,
                            Toast.LENGTH_SHORT).show();
                } else if (shareOptions.size() == 2 && containsCyreno && (containsTwitter || containsRetweet)) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_cf_tw,
                            Toast.LENGTH_SHORT).show();
                } else if (shareOptions.size() == 2 && containsCyreno && containsFacebook) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_cf_fb,
                            Toast.LENGTH_SHORT).show();
                } else if (shareOptions.size() == 2 && containsFacebook && (containsRetweet || containsTwitter)) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_fb_tw,
                            Toast.LENGTH_SHORT).show();
                } else if (shareOptions.size() == 3) {
                    Toast.makeText(context,
                            R.string.comment_share_success_to_cf_fb_tw,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Deletes the user's own comment: spinner shown, deletion run in the background, then the
     * activity is closed on success.
     */
    private class DeleteCommentTask extends AsyncTask<Void, Void, BackendResponse> {

        @Override
        protected void onPreExecute() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mLayoutContainer.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected BackendResponse doInBackground(Void... params) {
            return mBoundService.deleteComment(mComment.getId());
        }

        @Override
        protected void onPostExecute(BackendResponse result) {
            super.onPostExecute(result);

            // Only error code 0 closes the screen. On any other code the content is shown again
            // and delete can be retried.
            if (result.getError_code() == 0) {
                Log.d(TAG, "comment deleted");

                // Closing the activity leaves the detail screen of a comment that no longer
                // exists.
                CommentDetailsFragment.this.getActivity().finish();
            } else {
                mLoadingIndicator.setVisibility(View.GONE);
                mLayoutContainer.setVisibility(View.VISIBLE);
                mDeletePressed = false;
            }
        }
    }

    /**
     * Keeps the header and avatar overlay in the same pressed state during a touch and opens the
     * author's profile when the finger lifts, building the same bundle as the header click
     * listener.
     */
    private class OnHeaderTouchSyncListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Down, move and outside events all show both views pressed; only a cancel clears
                // them.
                case MotionEvent.ACTION_DOWN:
                    syncAvatarView(true);
                    break;
                case MotionEvent.ACTION_UP:

                    Bundle bundle = new Bundle();
                    bundle.putString("categoryType", mInitBundle.getString("categoryType"));
                    bundle.putParcelable("show", mShow);
                    bundle.putParcelable("comment", mComment);

                    syncAvatarView(true);

                    // Twitter authors are opened by their Twitter id, all others by their Cyreno
                    // id.
                    if (mComment.getUser().getSource()
                            .equals(ChatSystemType.TW.name().toLowerCase())) {
                        bundle.putString("user_id", mComment.getUser()
                                .getUser_id_tw());
                        bundle.putString("user_screen_name",
                                mComment.getUser().getUser_screen_name());
                    } else {
                        bundle.putString("user_id",
                                mComment.getUser().getUser_id());
                        bundle.putString("user_screen_name",
                                mComment.getUser().getUser_screen_name());
                    }

                    bundle.putString("user_source",
                            mComment.getUser().getSource());

                    mViewHandler.openUserProfile(bundle);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    syncAvatarView(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_OUTSIDE:
                    syncAvatarView(true);
                    break;
            }
            // Returning false leaves the event unconsumed, so the views' own click and press
            // handling still runs.
            return false;
        }

        /**
         * Sets both views at once so the avatar overlay never shows a different pressed state than
         * the header.
         */
        private void syncAvatarView(boolean state) {
            mUserProfilHeaderView.setPressed(state);
            mUserAvatarView.setPressed(state);
        }
    }
}
