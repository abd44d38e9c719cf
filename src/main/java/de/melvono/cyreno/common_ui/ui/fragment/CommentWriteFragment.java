/*
 * Shows a form for writing a new comment on a show or a reply to an existing comment. It can also
 * post to Twitter or Facebook, and it has helper buttons that insert "@", a hashtag picked in
 * another screen, or a quote of the replied-to comment. Post type, show and comment come from the
 * arguments bundle or from saved state, and RelatedUserHelper records quoted and mentioned users
 * across recreation. A text watcher enables the send button by length. PostCommentTask then posts
 * through mBoundService and closes the hosting activity. Twitter connection dialogs run
 * connectToTwitter on a new thread, and TwitterConnectListener acts only while
 * TWITTER_CONNECTION_FLAG is set.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing a form element for posting a new comment or a reply to a specific show
 */
public class CommentWriteFragment extends CFFragment {

	/**
	 * The host activity implements this; onAttach casts the activity to it, and the HASHTAG helper
	 * button calls it with mInitBundle so the picker can later return its choice through
	 * insertHashtag.
	 */
	public static interface OnOpenHashtagFragmentInterface {
		public void openHashtagFragment(Bundle bundle);
	}

	/**
	 * Selects what OnTextHelperButtonClick does; each helper button gets its own listener instance
	 * holding one of these.
	 */
	private enum TextHelperActions {
		AT, HASHTAG, QUOTE
	}

	protected CFMainApplication mApp;

	/**
	 * Drawable resource for the send button, set in onCreate and reapplied in onCreateView and on
	 * every branch of the text watcher, so enabling or disabling never changes the button's look.
	 */
	protected int mSendBtnBackground;

	private CFShow mShow;
	private PostCommentType mPostType;
	private LayoutInflater mLayoutInflator;

	private static final String TAG = CommentWriteFragment.class.getSimpleName();

	private CFActionButton mPostToTwitterBtn;
	private CFActionButton mPostToFacebookBtn;
	private CFActionButton mSendButton;

	private CFActionButton mQuoteBtn;

	private TextView mHeaderSubTitle;
	private TextView mCharCounterView;

	private View mLayoutContainer;
	private View mLoadingIndicator;
	private EditText mPostTextEditText;
	private boolean mIsPostToTwitter;
	private boolean mIsPostToFacebook;
	/**
	 * Makes the send button start at most one PostCommentTask; it is reset only in onCreate, and
	 * the activity finishes after the task.
	 */
	private boolean mSendClicked;

    /**
     * Whether the reply-time Twitter question was already shown; saved in instance state so
     * recreation does not ask again.
     */
    private boolean mInitialTwitterConChecked;
    /**
     * Set by a Twitter dialog's Yes button and cleared by the first TwitterConnectListener
     * callback; saved so a pending answer survives recreation.
     */
    private boolean TWITTER_CONNECTION_FLAG;

	private CFComment mComment;

	/**
	 * Read from integer resources in onCreate; the text watcher treats the Twitter limit as a soft
	 * limit that only recolours the counter, and the Cyreno limit as the hard limit that disables
	 * sending.
	 */
	private int MAX_CHARS_IN_TWITTER_COMMENT;
	private int MAX_CHARS_IN_CYRENO_COMMENT;

	/**
	 * Holds "type", "show" and "comment"; saved under "params" so a recreated fragment reads the
	 * same values, and also handed to the hashtag callback.
	 */
	private Bundle mInitBundle;

	// Needed for storing parameters used to query related users
	private RelatedUserHelper mRelatedUserHelper;

	private CFActionButton mHashtagBtn;

	private CFActionButton mAtBtn;

	private OnOpenHashtagFragmentInterface mOpenHashtagFragmentCallback;

	/**
	 * Selection captured when the hashtag button is pressed, so insertHashtag replaces that range
	 * after the picker returns even though focus has moved; both default to 0 on a fresh start.
	 */
	private int mSelectionStart;
	private int mSelectionEnd;

	/*
	 * Container Activity must implement this interface
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOpenHashtagFragmentCallback = (OnOpenHashtagFragmentInterface) activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException(activity.toString() +
					" must implement OnOpenHashtagFragmentInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MAX_CHARS_IN_CYRENO_COMMENT = getResources().getInteger(R.integer.max_chars_in_cyreno_comment);
		MAX_CHARS_IN_TWITTER_COMMENT = getResources().getInteger(R.integer.max_chars_in_twitter_comment);

		mApp = (CFMainApplication) getActivity().getApplication();

		//get parameters from saved state or fragment arguments
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
			// The type is stored as an enum name; Enum.valueOf throws if the string is null or
			// matches no constant.
			mPostType = PostCommentType.valueOf(PostCommentType.class, mInitBundle.getString("type"));
			mShow = mInitBundle.getParcelable("show");
			mComment = mInitBundle.getParcelable("comment");

			mIsPostToTwitter = savedInstanceState.getBoolean("isPostToTwitter");
			mIsPostToFacebook = savedInstanceState.getBoolean("isPostToFacebook");

			mRelatedUserHelper = savedInstanceState.getParcelable("relatedUserHelper");

			mInitialTwitterConChecked = savedInstanceState.getBoolean("initialTwitterConChecked");
			TWITTER_CONNECTION_FLAG = savedInstanceState.getBoolean("twitterConnectionFlag");

			mSelectionStart = savedInstanceState.getInt("selectionStart");
			mSelectionEnd = savedInstanceState.getInt("selectionEnd");

		} else {
			// Fresh start: the arguments must contain a "type" naming a PostCommentType; "comment"
			// may be absent for new posts.
			mInitBundle = getArguments();
			mPostType = PostCommentType.valueOf(PostCommentType.class, mInitBundle.getString("type"));
			mShow = mInitBundle.getParcelable("show");
			mComment = mInitBundle.getParcelable("comment");

			mIsPostToTwitter = false;
			mIsPostToFacebook = false;

			mRelatedUserHelper = new RelatedUserHelper();

			mInitialTwitterConChecked = false;
			TWITTER_CONNECTION_FLAG = false;

			mSelectionStart = 0;
			mSelectionEnd = 0;

		}

		// Ensures later calls such as mComment.getId() in PostCommentTask have an object to work
		// on when no comment was passed.
		if (mComment == null){
			mComment = new CFComment();
		}

		mSendClicked = false;

		mSendBtnBackground = R.drawable.cf_btn_first;

	}

	@Override
	public void onFragmentInitAfterServiceConnection() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mLayoutInflator = inflater;
		// The send button starts disabled; the text watcher enables it once the text is non-empty
		// and within the hard limit.
		View view = inflater.inflate(R.layout.comment_write_fragment, container, false);

		//initialize layout elements
		mLayoutContainer = view.findViewById(R.id.comment_write_layout_container);
		mLoadingIndicator = view.findViewById(R.id.loading_indicator);

		mSendButton = (CFActionButton) view.findViewById(R.id.comment_write_send_button);
		mSendButton.setEnabled(false);
		mSendButton.setBackgroundResource(mSendBtnBackground);
		mSendButton.setOnClickListener(new OnSendButtonClicked());

		CFActionButton closeFragmentBtn = (CFActionButton) view.findViewById(R.id.comment_write_close_fragment);
		closeFragmentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing by hand counts as not posted, so a reply's activity returns
				// RESULT_CANCELED.
				closeFragmentProcess(false);
			}
		});

		mPostTextEditText = (EditText) view.findViewById(R.id.comment_write_comment_text);
		mPostTextEditText.addTextChangedListener(new OnTextChangeListener());

		mPostToTwitterBtn = (CFActionButton) view.findViewById(R.id.comment_write_post_to_twitter_chekbox);
		mPostToTwitterBtn.setOnClickListener(new OnTwitterShareButtonClicked());
		mPostToFacebookBtn = (CFActionButton) view.findViewById(R.id.comment_write_post_to_facebook_chekbox);
		mPostToFacebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Facebook toggle only flips the flag and the button state; nothing is sent
				// until the send button is pressed.
				if (mIsPostToFacebook) {
					mIsPostToFacebook = false;
					mPostToFacebookBtn.setActionButtonActivated(false);
				} else {
					mIsPostToFacebook = true;
					mPostToFacebookBtn.setActionButtonActivated(true);


				}
			}
		});

		mHashtagBtn = (CFActionButton) view.findViewById(R.id.comment_write_hashtag_button);
		mHashtagBtn.setOnClickListener(new OnTextHelperButtonClick(TextHelperActions.HASHTAG));

		mAtBtn = (CFActionButton) view.findViewById(R.id.comment_write_at_button);
		mAtBtn.setOnClickListener(new OnTextHelperButtonClick(TextHelperActions.AT));

		mQuoteBtn = (CFActionButton) view.findViewById(R.id.comment_write_quote_button);
		// Quoting is only offered for replies, because it copies the replied-to comment's text.
		if (mPostType.equals(PostCommentType.REPLY)) {
			mQuoteBtn.setOnClickListener(new OnTextHelperButtonClick(TextHelperActions.QUOTE));
		} else {
			mQuoteBtn.setVisibility(View.GONE);
		}

		// After recreation a quote may already be in the text; hiding the button keeps the
		// one-quote limit.
		if (mRelatedUserHelper.quoteCount == 1) { // allow only one quote

			mQuoteBtn.setVisibility(View.GONE);
		}

		// Brings the toggle visuals in line with the restored or default flags.
		if (mIsPostToTwitter) {
			mPostToTwitterBtn.setActionButtonActivated(true);
		} else {
			mPostToTwitterBtn.setActionButtonActivated(false);
		}
		if (mIsPostToFacebook) {
			mPostToFacebookBtn.setActionButtonActivated(true);
		} else {
			mPostToFacebookBtn.setActionButtonActivated(false);
		}

		//set header titles
		TextView fragmentTitle = (TextView) view.findViewById(R.id.comment_write_header_title);
		if (mPostType.equals(PostCommentType.NEW)) {
			fragmentTitle.setText(getString(R.string.comment_write_title_new));
		} else {
			fragmentTitle.setText(getString(R.string.comment_write_title_reply));
		}
		mHeaderSubTitle = (TextView) view.findViewById(R.id.comment_write_header_username);
		mCharCounterView = (TextView) view.findViewById(R.id.comment_write_charcounter);


		if (view != null) {
			// Only replies run the Twitter startup check, since it depends on the replied-to
			// comment's source.
			if (mPostType.equals(PostCommentType.NEW)) {
				mHeaderSubTitle.setText("von " + mApp.getCurrentlyActiveUser().getScreen_name());
			} else {
				mHeaderSubTitle.setText("von " + mApp.getCurrentlyActiveUser().getScreen_name());
				postToTwitterStartupCheck();
			}
		}


		// CC accounts cannot post to Facebook, so the toggle is hidden and the flag cleared; FB
		// accounts show it, and other types keep the layout's default visibility.
		ChatSystemType userAccountType = mApp.getCurrentlyActiveUser().getSystemType();
		if (userAccountType.equals(ChatSystemType.CC)) {
			mPostToFacebookBtn.setVisibility(View.GONE);
			mIsPostToFacebook = false;
		} else if (userAccountType.equals(ChatSystemType.FB)) {
			mPostToFacebookBtn.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// For replies, builds the related user for the replied-to author and prefills "@name ";
		// Twitter authors (source "tw", from TW.name() lowercased) use their Twitter id, all
		// others their regular user id.
		if (mPostType.equals(PostCommentType.REPLY)) {
			CFRelatedUser sourceUser;
			if (mComment.getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
				sourceUser = new CFRelatedUser(
						mComment.getUser().getSource(),
						mComment.getUser().getUser_id_tw(),
						mComment.getUser().getUser_screen_name());
			} else {
				sourceUser = new CFRelatedUser(
						mComment.getUser().getSource(),
						mComment.getUser().getUser_id(),
						mComment.getUser().getUser_screen_name());
			}
			mRelatedUserHelper.sourceUser = sourceUser;
			mRelatedUserHelper.sourceUserMentioned = true;
			// Appending fires the text watcher, so a reply starts with a counter value and an
			// enabled send button.
			mPostTextEditText.append("@" + sourceUser.getScreen_name() + " ");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys here must match those read in onCreate.
		outState.putBundle("params", mInitBundle);
		outState.putBoolean("isPostToTwitter", mIsPostToTwitter);
		outState.putBoolean("isPostToFacebook", mIsPostToFacebook);
		outState.putParcelable("relatedUserHelper", mRelatedUserHelper);

		outState.putBoolean("initialTwitterConChecked", mInitialTwitterConChecked);
		outState.putBoolean("twitterConnectionFlag", TWITTER_CONNECTION_FLAG);

		outState.putInt("selectionStart", mSelectionStart);
		outState.putInt("selectionEnd", mSelectionEnd);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only replies report a result to the caller, RESULT_OK when posted and RESULT_CANCELED
	 * otherwise. The activity finishes in both cases, and the null checks cover a fragment already
	 * detached when the task completes.
	 */
	private void closeFragmentProcess(boolean isPosted) {
		if (mInitBundle.getString("type").equals(PostCommentType.REPLY.name())){
			Log.d(TAG, "REPLY: close fragment");

			Intent resultIntent = new Intent();

			if (isPosted && getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK, resultIntent);
			} else if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
			}
		}

		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Replaces the range saved by the HASHTAG button. A single character such as "#" goes in
	 * without a space so the user can keep typing, while a full tag gets a trailing space; e.g.
	 * selection 5..5 and "#tv" inserts "#tv " at 5. With no saved selection it inserts at 0.
	 */
	public void insertHashtag(String hashtag) {

		if (hashtag.length()==1) {
			mPostTextEditText.getText().replace(mSelectionStart, mSelectionEnd, hashtag);
		} else {
			mPostTextEditText.getText().replace(mSelectionStart, mSelectionEnd, hashtag+" ");
		}

	}

	private void postToTwitterStartupCheck() {


		// Only comments that came from Twitter prompt for a Twitter connection.
		if (mComment.getSource().equals(ChatSystemType.TW)) {
			boolean twitterConnected = mBoundService
					.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED);

			// Not connected and never asked: show the question. Already connected: switch the
			// Twitter toggle on without asking.
			if (!twitterConnected && !mInitialTwitterConChecked) {

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.comment_write_initial_twitter_check_heading)
						.setMessage(R.string.comment_write_initial_twitter_check_text)
						.setPositiveButton(R.string.comment_write_initial_twitter_check_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										TWITTER_CONNECTION_FLAG = true;

										new Thread() {
											public void run() {
												// The connection runs on a new thread; its outcome
												// reaches TwitterConnectListener, which acts because
												// the flag was just set.
												mBoundService.connectToTwitter(getActivity(), new TwitterConnectListener());
											}
										}.start();

									}
								}).setNegativeButton(R.string.comment_write_initial_twitter_check_no,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										});
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				// Marked as soon as the dialog is shown, so any answer or dismissal counts as
				// asked.
				mInitialTwitterConChecked = true;

			} else if (twitterConnected) {

				mIsPostToTwitter = true;
				mPostToTwitterBtn.setActionButtonActivated(true);

			}

		}

	}

	/**
	 * Per-composition record of the users a post relates to, parcelled into instance state. The
	 * constructor reading a Parcel must consume fields in exactly the order writeToParcel writes
	 * them: list, count, byte flag, parcelable.
	 */
	private static class RelatedUserHelper implements Parcelable {

		public List<CFRelatedUser> relatedUsers = new ArrayList<CFRelatedUser>();
		/**
		 * The shown code only raises this from 0 to 1 (in QUOTE), and afterTextChanged resets it
		 * by replacing the whole helper.
		 */
		public int quoteCount = 0;
		public boolean sourceUserMentioned = false;
		public CFRelatedUser sourceUser = new CFRelatedUser();

		public RelatedUserHelper(){}

		public RelatedUserHelper(Parcel in) {
			this();
			in.readTypedList(relatedUsers, CFRelatedUser.CREATOR);
			quoteCount = in.readInt();
			// The boolean travels as a byte, 1 for true and 0 for false.
			sourceUserMentioned = in.readByte() == 1;
			sourceUser = in.readParcelable(CFRelatedUser.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(relatedUsers);
			dest.writeInt(quoteCount);
			dest.writeByte((byte) (sourceUserMentioned ? 1 : 0));
			dest.writeParcelable(sourceUser, 0);
		}

		public static final Creator<RelatedUserHelper> CREATOR
		= new Creator<RelatedUserHelper>() {
			@Override
			public RelatedUserHelper createFromParcel(Parcel in) {
				return new RelatedUserHelper(in);
			}

			@Override
			public RelatedUserHelper[] newArray(int size) {
				return new RelatedUserHelper[size];
			}
		};

    }

	// ----------------------------------------------------------------------
	// OnClickListeners
	// ----------------------------------------------------------------------

	private class OnTextHelperButtonClick implements View.OnClickListener {

		private TextHelperActions mAction;

		public OnTextHelperButtonClick(TextHelperActions action){
			mAction = action;
		}

		@Override
		public void onClick(View v) {
			// AT replaces the current selection with "@", so selected text is overwritten and a
			// plain cursor gets an insertion.
			switch (mAction) {
				case AT:
					mPostTextEditText.getText().replace(mPostTextEditText.getSelectionStart(),
							mPostTextEditText.getSelectionEnd(), "@");
					break;
				case HASHTAG:
					// Stored before the callback because the selection is needed after the hashtag
					// screen returns.
					mSelectionStart = mPostTextEditText.getSelectionStart();
					mSelectionEnd = mPostTextEditText.getSelectionEnd();
					mOpenHashtagFragmentCallback.openHashtagFragment(mInitBundle);
					break;
				case QUOTE:

					// Quoting runs once; later presses do nothing until the text is cleared.
					if (mRelatedUserHelper.quoteCount == 0) {

						if (mRelatedUserHelper.sourceUserMentioned) {
							// Removes the prefilled mention before quoting, since the quote ends
							// with the same "@name". For example "@anna hi" becomes " hi", and
							// after trimming the result is "\"<comment text>\" via @anna hi".
							String answerText = mPostTextEditText.getText().toString();
							answerText = answerText.replace("@" + mRelatedUserHelper.sourceUser.getScreen_name(), "");
							mPostTextEditText.setText(answerText);
							mRelatedUserHelper.sourceUserMentioned = false;
						}

						String quotedComment = "\"" + mComment.getText() + "\"" + " via " + "@" +
								mComment.getUser().getUser_screen_name();
						mPostTextEditText.setText(
								quotedComment + " " + mPostTextEditText.getText().toString().trim());

						mRelatedUserHelper.quoteCount += 1;

						// Related users for a quote are the comment's own related users, its
						// author, and for Twitter-sourced comments each mention that
						// CFUtils.findUserMentions returns for the comment text and the list so
						// far, added with id "0".
						List<CFRelatedUser> listOfRelatedUsers = mComment.getRelated_users();

						if (listOfRelatedUsers.size() > 0) {
							mRelatedUserHelper.relatedUsers.addAll(listOfRelatedUsers);
						}

						CFRelatedUser sourceUser;
						if (mComment.getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
							sourceUser = new CFRelatedUser(
									mComment.getUser().getSource(),
									mComment.getUser().getUser_id_tw(),
									mComment.getUser().getUser_screen_name());
						} else {
							sourceUser = new CFRelatedUser(
									mComment.getUser().getSource(),
									mComment.getUser().getUser_id(),
									mComment.getUser().getUser_screen_name());
						}

						mRelatedUserHelper.relatedUsers.add(sourceUser);

						if (mComment.getSource().equals(ChatSystemType.TW)) {

							List<String> mentions =
									CFUtils.findUserMentions(mComment.getText(), mRelatedUserHelper.relatedUsers);

							for (int i = 0; i < mentions.size(); i++) {

								mRelatedUserHelper.relatedUsers.add(new CFRelatedUser(
										ChatSystemType.TW.name().toLowerCase(),
										"0", mentions.get(i)));
							}
						}

						// The button fades out over one second and stays gone, so the quote cannot
						// be inserted twice.
						Animation fadeOut = new AlphaAnimation(1, 0);
						fadeOut.setDuration(1000);
						mQuoteBtn.setAnimation(fadeOut);
						mQuoteBtn.setVisibility(View.GONE);

						// setText put the cursor at the start; this moves it to the end so typing
						// continues after the quote.
						mPostTextEditText.setSelection(mPostTextEditText.getText().length());

					}
					break;
				default:
					break;
			}
		}

	}

	private class OnTextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The counter reads "length / hard limit". From 1 up to the Twitter limit it is white
			// and send is enabled; above that up to the hard limit, the count and following space
			// take the twitter_msg_to_long colour and send stays enabled; above the hard limit
			// they turn red and send is disabled. At length 0 send is disabled. E.g. with limits
			// 140 and 500, 150 characters shows "150 / 500" with "150 " coloured.
			int charsLeft = MAX_CHARS_IN_CYRENO_COMMENT - s.length();
			SpannableString spannableString = new SpannableString(s.length() +
					" / " + MAX_CHARS_IN_CYRENO_COMMENT);
			mCharCounterView.setTextColor(Color.WHITE);
			// Check and decide if we allow letting user send message or not
			if (s.length() > 0 && s.length() <= MAX_CHARS_IN_TWITTER_COMMENT) {

				mCharCounterView.setText(spannableString);
				mCharCounterView.setTextColor(Color.WHITE);
				mSendButton.setEnabled(true);
				mSendButton.setBackgroundResource(mSendBtnBackground);

			} else if (s.length() > MAX_CHARS_IN_TWITTER_COMMENT &&
					s.length() <= MAX_CHARS_IN_CYRENO_COMMENT){

				spannableString.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.twitter_msg_to_long)), 0,
						spannableString.toString().indexOf("/"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				mCharCounterView.setText(spannableString);
				mSendButton.setEnabled(true);
				mSendButton.setBackgroundResource(mSendBtnBackground);

			} else if (s.length() > MAX_CHARS_IN_CYRENO_COMMENT) {

				spannableString.setSpan(
						new ForegroundColorSpan(0xFFFF0000), 0,
						spannableString.toString().indexOf("/"),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				mCharCounterView.setText(spannableString);
				mSendButton.setEnabled(false);
				mSendButton.setBackgroundResource(mSendBtnBackground);

			} else {
				mCharCounterView.setText(spannableString);
				mSendButton.setEnabled(false);
				mSendButton.setBackgroundResource(mSendBtnBackground);
			}

			// Clearing a reply forgets any quote and the author mention by replacing the helper,
			// and shows the quote button again so a fresh quote can be inserted.
			if (s.length() == 0 && mPostType.equals(PostCommentType.REPLY)) {
				mRelatedUserHelper = new RelatedUserHelper();
				mQuoteBtn.setVisibility(View.VISIBLE);
			}

		}

	}

	/** Both Twitter questions' "Yes" connect through this: a sign-in turns posting to Twitter on, a failure off. */
	private class TwitterConnectListener implements LoginActionListener {

		@Override
		public void onLoginSuccess(BackendResponse response) {
			// The flag is set only by a question's Yes button and cleared by the first callback,
			// so one dialog answer changes the Twitter toggle at most once.
			if (TWITTER_CONNECTION_FLAG){

				TWITTER_CONNECTION_FLAG = false;

				mIsPostToTwitter = true;
				mPostToTwitterBtn.setActionButtonActivated(true);
			}
		}

		@Override
		public void onLoginFailed(BackendResponse response) {
			// A failed connection attempt from a dialog turns the toggle off; without a pending
			// answer the toggle is left as is.
			if (TWITTER_CONNECTION_FLAG){

				TWITTER_CONNECTION_FLAG = false;
				mIsPostToTwitter = false;
				mPostToTwitterBtn.setActionButtonActivated(false);
			}
		}
	}

	private class OnTwitterShareButtonClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// When Twitter is not connected, pressing the toggle asks to connect instead of
			// flipping it. Yes connects in the background, and No leaves posting to Twitter off.
			if (!mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED)){

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.iwatch_twitter_not_connected_heading)
						.setMessage(R.string.iwatch_twitter_not_connected)
						.setPositiveButton(R.string.generic_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										TWITTER_CONNECTION_FLAG = true;

										new Thread() {
											public void run() {
												mBoundService.connectToTwitter(getActivity(), new TwitterConnectListener());
											}
										}.start();

									}})
									.setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											mPostToTwitterBtn.setActionButtonActivated(false);
											mIsPostToTwitter = false;
										}
									});

						AlertDialog dialog = dialogBuilder.create();
						dialog.show();

			} else {

				// When connected, the button simply flips the Twitter flag and its visual state.
				if (mIsPostToTwitter) {
					mIsPostToTwitter = false;
					mPostToTwitterBtn.setActionButtonActivated(false);
				} else {
					mIsPostToTwitter = true;
					mPostToTwitterBtn.setActionButtonActivated(true);
				}
			}

		}

	}

	private class OnSendButtonClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Targets are collected in a fixed order, Twitter then Facebook; e.g. both toggles on
			// gives [TW, FB], none gives an empty list.
			if (!mSendClicked) {
				mSendClicked = true;
				ArrayList<ChatSystemType> postTo = new ArrayList<ChatSystemType>();
				if (mIsPostToTwitter) {
					postTo.add(ChatSystemType.TW);
				}
				if (mIsPostToFacebook) {
					postTo.add(ChatSystemType.FB);
				}

				String postText = mPostTextEditText.getText().toString();
				// doInBackground casts params[0] to the text and params[1] to the target list, so
				// this argument order must stay.
				new PostCommentTask().execute(postText, postTo);
			}

		}

	}

	// ----------------------------------------------------------------------
	// AsyncTasks
	// ----------------------------------------------------------------------

	private class PostCommentTask extends AsyncTask<Object, Void, CFPostCommentResponse> {

		@Override
		protected void onPreExecute() {

			// Hides the form while posting; it is not shown again, because the activity finishes
			// when the task completes.
			mLayoutContainer.setVisibility(View.INVISIBLE);
			mLoadingIndicator.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected CFPostCommentResponse doInBackground(Object... params) {

			// Track how many users have sent a comment
			if (getActivity() != null) {
				// Tracking needs a context, so the event is skipped if the fragment is already
				// detached.
				CFTrackingHelper.logEvent(getActivity(), R.array.sent_comment, null);
			}

			String postText = (String) params[0];
			@SuppressWarnings("unchecked")
			ArrayList<ChatSystemType> postTo = (ArrayList<ChatSystemType>) params[1];

			List<CFRelatedUser> relatedUsers;

			// A quoted reply sends the full collected list. Otherwise only the replied-to author
			// is sent while sourceUserMentioned is set, and a new post sends an empty list.
			if (mRelatedUserHelper.quoteCount == 1) {

				relatedUsers = mRelatedUserHelper.relatedUsers;

			} else {
				if (mRelatedUserHelper.sourceUserMentioned) {

					relatedUsers = new ArrayList<CFRelatedUser>();
					relatedUsers.add(mRelatedUserHelper.sourceUser);
				} else {

					relatedUsers = new ArrayList<CFRelatedUser>();
				}
			}

			// Runs on the background thread; for new posts mComment is the empty CFComment created
			// in onCreate.
			return mBoundService.postComment(postText, mPostType, postTo, mShow.getId(), mComment.getId(), relatedUsers);

		}

		@Override
		protected void onPostExecute(CFPostCommentResponse result) {
			super.onPostExecute(result);

			// Error code 0 is treated as success and gives RESULT_OK for replies; any other code
			// closes the same way with RESULT_CANCELED.
			if (result.getError_code() == 0){

				closeFragmentProcess(true);

			} else {

				closeFragmentProcess(false);
			}

		}
	}

}
