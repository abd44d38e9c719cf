/*
 * Shows a TV show's comment stream in a list and keeps it current. A repeating timer fetches
 * comments newer than the top item, and reaching the list bottom fetches ones older than the last
 * item. Both go through asyncLoadCommentsExecute, which starts a LoadCommentsThread whose result
 * is posted back to the main-thread handler; the handler removes duplicates, updates the footer
 * and merges the result into the adapter. Two toggle buttons select the source filter, and
 * changing them bumps a generation counter so results of earlier loads are dropped. The chosen
 * filter is saved per show in the activity's private preferences with a timestamp, and onCreate
 * reads it back if it is under two minutes old.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.activities.TVShowActivity;
import de.melvono.cyreno.common_ui.ui.interfaces.OnCurrentTabHostListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OnNewCommentsAddedListener;
import de.melvono.cyreno.common_ui.ui.listadapter.CommentsStreamAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hosting activity must implement both OnCurrentTabHostListener and
 * OnNewCommentsAddedListener; onAttach throws ClassCastException otherwise.
 */
public class TVShowCommentsFragment extends CFListFragment implements AbsListView.OnScrollListener {
	public enum ActionPanelActionTypes  {
		NEW_COMMENT, OPEN_FILTER
	}
	
	/**
	 * Keeps at least one of the two toggles checked: unchecking one disables the other, so the
	 * other cannot be unchecked too. Every change reloads the stream for the resulting filter.
	 */
	private class CheckboxGroup implements CompoundButton.OnCheckedChangeListener {
		private ToggleButton cfFilterCheckbox;
		private ToggleButton twFilterCheckbox;
	
		public CheckboxGroup(View view)
		{
			cfFilterCheckbox = ((ToggleButton)view.findViewById(R.id.cffilter));
			twFilterCheckbox = ((ToggleButton)view.findViewById(R.id.twfilter));				
		}
		
		public void startListeningToCheckChanged()
		{
			cfFilterCheckbox.setOnCheckedChangeListener(this);
			twFilterCheckbox.setOnCheckedChangeListener(this);
		}
		
		public void deactivate()
		{
			cfFilterCheckbox.setEnabled(false);
			cfFilterCheckbox.setClickable(false);
			twFilterCheckbox.setEnabled(false);
			twFilterCheckbox.setClickable(false);
		}

		/**
		 * Enables each toggle only if the other is checked, matching the rule kept in
		 * onCheckedChanged, and makes both clickable again.
		 */
		public void activate()
		{
			cfFilterCheckbox.setEnabled(twFilterCheckbox.isChecked());
			cfFilterCheckbox.setClickable(true);
			twFilterCheckbox.setEnabled(cfFilterCheckbox.isChecked());
			twFilterCheckbox.setClickable(true);
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if( buttonView.getId() == R.id.cffilter ) 
			{
				twFilterCheckbox.setEnabled(isChecked);
			}
			else if(buttonView.getId() == R.id.twfilter) 
			{
				cfFilterCheckbox.setEnabled(isChecked);
			}
				
			// Runs only for user changes, because listening starts after setFilterState in
			// onCreateView; a change clears the adapter and starts a fresh load.
			setStreamState(getFilterState());
		}
		
		/**
		 * Only TW checked gives TW, only CF checked gives CC, and both or neither give NONE, which
		 * loads all sources.
		 */
		public ChatSystemType getFilterState()
		{
			if(twFilterCheckbox.isChecked() && !cfFilterCheckbox.isChecked())
				return ChatSystemType.TW;
			else if(cfFilterCheckbox.isChecked() && !twFilterCheckbox.isChecked())
				return ChatSystemType.CC;
			else 
				return ChatSystemType.NONE;
		}
		
		public void setFilterState(ChatSystemType system)
		{
			switch (system) {
			case CC:
				cfFilterCheckbox.setChecked(true);
				twFilterCheckbox.setChecked(false);
				break;

			case TW:
				twFilterCheckbox.setChecked(true);
				cfFilterCheckbox.setChecked(false);
				break;
			// NONE checks both toggles, the inverse of getFilterState; any other value leaves the
			// toggles unchanged.
			case NONE:
				twFilterCheckbox.setChecked(true);
				cfFilterCheckbox.setChecked(true);
				break;
			default:
				break;
			}
		}
	}
	
	private static final String TAG = TVShowCommentsFragment.class.getSimpleName();

	private static int COMMENTS_LOADED = 666;

	private CommentsStreamAdapter mAdapter;
	private CFTvShowContainer mShowContainer;
	private String mThisCategory;
	private CFActionButton mFilterBtn;
	private boolean mOnResume;
	private int mPrevTotalItemCount;
	/**
	 * Read from preferences in onCreate and used only to initialise the toggles; after that,
	 * getFilterState is the live value.
	 */
	private ChatSystemType currentState;
	private View filterView;
	private View actionPanel;
	private ListView mListView;
	private OnCurrentTabHostListener mCurrentTab;
	private OnNewCommentsAddedListener newCommentsAddedListener;
	private CheckboxGroup checkBoxes;

	/**
	 * Saved list scroll state; the handler applies it to the first load result and then clears it.
	 */
	private Parcelable mListState;
	private Timer mUpdateTimer;
	/**
	 * Created on the main thread with the fragment, so runnables posted from the timer thread run
	 * on the UI thread.
	 */
	private Handler mTimerHandler = new Handler();
	/**
	 * Refresh period in milliseconds, 30 seconds.
	 */
	private final long mUpdateInterval = 30000;
	public ProgressDialog progressDialog;
	/**
	 * Lets only one load run at a time. It is set in asyncLoadCommentsExecute and cleared when the
	 * handler finishes a current-generation result or when the filter changes.
	 */
	private boolean isLoadCommentsInProgress = false;
	/**
	 * Incremented on each filter change. Each load thread captures it, and the handler ignores
	 * results whose captured value no longer matches.
	 */
	private int mLoadGeneration = 0;
	/**
	 * Set in onDestroy just before the storing thread starts.
	 */
	private SharedPreferences mStoringPrefs;

	public TVShowCommentsFragment() {}

	@Override
	public void onAttach(Activity activity)
	{
		Log.d(TAG, "onAttach");
		super.onAttach(activity);

		try
		{
			mCurrentTab = (OnCurrentTabHostListener)activity;
			newCommentsAddedListener = (OnNewCommentsAddedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnCurrentTabHostListener");
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
        	mShowContainer = savedInstanceState.getParcelable("show");
        	mThisCategory = savedInstanceState.getString("categoryType");
        	mListState = savedInstanceState.getParcelable("listState");
        	
        } else {
        	mShowContainer = getArguments().getParcelable("show");
        	mThisCategory = getArguments().getString("categoryType");
        	mListState = null;
        }

		// Needs mShowContainer set above, since the saved filter is looked up by show id; valueOf
		// throws IllegalArgumentException if the stored name is not a ChatSystemType constant.
		currentState = ChatSystemType.valueOf(getCurrentChatSystemType());
		mPrevTotalItemCount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d(TAG, "onCreate.....");
		final View view = inflater.inflate(R.layout.generic_comments_list_fragment, null);
		mListView = (ListView)view.findViewById(android.R.id.list);

		ViewGroup panelContainer = (ViewGroup) view.findViewById(R.id.action_panel_container);
		actionPanel = inflater.inflate(R.layout.tv_show_list_action_panel, null);
		panelContainer.addView(actionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		CFActionButton newCommentBtn = (CFActionButton)actionPanel.findViewById(R.id.action_btn_new_comment);
		mFilterBtn = (CFActionButton)actionPanel.findViewById(R.id.action_btn_filter);

		filterView = view.findViewById(R.id.filter);
		checkBoxes = new CheckboxGroup(view);

		newCommentBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.NEW_COMMENT));
		mFilterBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.OPEN_FILTER));

		// Sets the toggles before listening begins, so restoring the saved filter does not trigger
		// setStreamState, which needs mAdapter; mAdapter is only created in onViewCreated.
		checkBoxes.setFilterState(currentState);
		checkBoxes.startListeningToCheckChanged();

		return view;
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		// Requires a current user, because its id is read without a null check.
		mAdapter = new CommentsStreamAdapter(getActivity(), R.layout.commentsingle, mApiManager.getCurrentUser().getId());
		setListAdapter(mAdapter);
		
		mUpdateTimer = new Timer();
		// A delay of 0 starts the first load at once, then repeats every mUpdateInterval.
		mUpdateTimer.schedule(new UpdateTimerTask(), 0, mUpdateInterval);
	}

	/**
	 * Runs on the Timer's background thread and only posts the load to mTimerHandler, so adapter
	 * and view access happen on the UI thread.
	 */
	public class UpdateTimerTask extends TimerTask {
		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "....timer fired......");				
				CFComment firstComment = new CFComment();
				// With an empty adapter, a blank CFComment is passed as firstComment instead of a
				// list item. The load is skipped if another is in progress, and append false marks
				// it as a refresh to be prepended.
				if(mAdapter.getCount()>0)
				{
					firstComment = mAdapter.getItem(0);
				}

				asyncLoadCommentsExecute(checkBoxes.getFilterState(), false, null, firstComment);
			}


		};

		@Override
		public void run() {
			mTimerHandler.post(runnable);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the first result after resume, so the handler skips the new-comments toast for it
		// and then resets the flag.
		mOnResume = true;
		Log.d(TAG, "RESUME und timer started killen");
		// Clearing the adapter makes the next timer load refill the stream. The timer from
		// onViewCreated is cancelled and replaced so only one timer runs.
		mAdapter.clear();
		if (mUpdateTimer != null)
		{
			mUpdateTimer.cancel();
		}
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new UpdateTimerTask(), 0, mUpdateInterval);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setOnScrollListener(this);
	}

	@Override
	public void onFragmentInitAfterServiceConnection() {
	}

	@Override
	public void onPause() {
		Log.d(TAG, "PAuse und timer NOT killen");
		super.onPause();
	}	



	/**
	 * Stopping cancels the timer and onResume starts a new one, while onPause leaves it running.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "STOP und timer killen");
		if (mUpdateTimer != null)
		{
			mUpdateTimer.cancel();
			mUpdateTimer.purge();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelable("show", mShowContainer);
		outState.putString("categoryType", mThisCategory);
		outState.putString("filter",checkBoxes.getFilterState().name());
		// Captured here and restored by the handler on the first result after re-creation.
		mListState = mListView.onSaveInstanceState();
		outState.putParcelable("listState", mListState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		CFComment c = (CFComment)l.getAdapter().getItem(position);

		// iWatch view types open the author's profile; all other types open the comment
		// details.
		switch (l.getAdapter().getItemViewType(position)) {
		case CommentsStreamAdapter.TYPE_IWATCH_CI:
		case CommentsStreamAdapter.TYPE_IWATCH_PC:

			Bundle profileBundle = new Bundle();

			profileBundle.putParcelable("show", mShowContainer.getShow());
			profileBundle.putString("categoryType", mThisCategory);

			// TW users are identified by getUser_id_tw; the source string is compared with the
			// lowercase enum name "tw".
			if(c.getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase())){
				profileBundle.putString("user_id", c.getUser().getUser_id_tw());
			}else{
				profileBundle.putString("user_id", c.getUser().getUser_id());
			}

			profileBundle.putString("user_source", c.getUser().getSource());


			Intent profileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
			profileIntent.putExtra("params", profileBundle);
			startActivity(profileIntent);
			break;

		default:
			Bundle params = new Bundle();
			params.putString("categoryType", mThisCategory);

			// A comment counts as the user's own only when a current user with a non-null id
			// exists and that id equals the comment author's user_id.
			if (mApiManager.getCurrentUser() != null && mApiManager.getCurrentUser().getId() != null && mApiManager.getCurrentUser().getId().equals(c.getUser().getUser_id()))
				params.putBoolean("isOwnComment", true);
			else
				params.putBoolean("isOwnComment", false);

			params.putParcelable("comment", c);
			params.putParcelable("show", mShowContainer.getShow());

			Intent commentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());
			commentIntent.putExtra("params", params);
			getActivity().startActivity(commentIntent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Reaching the top clears the host's tab animation, which the handler starts when new
		// comments arrive while the list is scrolled down.
		if(firstVisibleItem == 0)
			newCommentsAddedListener.clearFadingAnimationOnTab();

		if (view.getAdapter() == null)
		{
			return;
		}

		// Fires once per list size. With 21 items, first visible 15 and 6 visible, 15+6 ≥ 21 and a
		// load starts; later scroll events at 21 are ignored until the size changes. The size is
		// recorded even when the adapter is empty.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != mPrevTotalItemCount)
		{
			mPrevTotalItemCount = totalItemCount;

			if (mAdapter.getCount() == 0)
				return;

			// when list is touched bottom
			CFComment lastComment = mAdapter.getItem(mAdapter.getCount() - 1);
			
			// Loads comments older than the last adapter item, with append true.
			asyncLoadCommentsExecute(checkBoxes.getFilterState(), true, lastComment, null);
		}
	}

	/**
	 * Clears the stream and reloads it for the selected filter.
	 */
	private void setStreamState(ChatSystemType state) {
		// Bumping the generation and clearing the gate lets the new load start at once even while
		// an older one runs; the handler then discards the older result.
		mLoadGeneration++;
		isLoadCommentsInProgress = false;
		switch ( state )
		{
		case CC:

			mAdapter.clear();
			asyncLoadCommentsExecute(ChatSystemType.CC, true, null, null);
			break;
		case TW:
			mAdapter.clear();
			asyncLoadCommentsExecute(ChatSystemType.TW, true, null, null);
			break;
		case NONE:
			mAdapter.clear();
			asyncLoadCommentsExecute(null, true, null, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the filter under the show id as "NAME,millis", for example "TW,1000";
	 * getCurrentChatSystemType splits on the comma and uses the second part for expiry.
	 */
	Runnable sharedPrefStoring = new Runnable()
	{

		@Override
		public void run()
		{
			if ( mStoringPrefs != null ) {
				mStoringPrefs.edit().putString(mShowContainer.getShow_id(), checkBoxes.getFilterState().name() + "," + System.currentTimeMillis()).commit();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// getActivity is read here on the main thread; only the commit runs on the new thread.
		mStoringPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		Thread storing = new Thread(sharedPrefStoring);
		storing.start();
	};

	/**
	 * Removes every preference entry whose timestamp is more than two minutes (120000 ms) old,
	 * then returns this show's filter name or "NONE". For example, "TW,1000" read at 130000 is
	 * 129000 ms old, so it is removed and NONE results. Each stored value must be a string with a
	 * millisecond timestamp after the comma, or the parse fails.
	 */
	private String getCurrentChatSystemType()
	{
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		Map<String, String> prefs = (Map<String, String>) preferences.getAll();
		Set<String> set = prefs.keySet();
		Iterator<String> iter = set.iterator();

		String key;
		String value;
		String[] ss;

		while ( iter.hasNext() )
		{
			key = iter.next();
			value = prefs.get(key);
			ss = value.split(",");

			if ( System.currentTimeMillis() - Long.valueOf(ss[1]) > 1000 * 60 * 2 )
				preferences.edit().remove(key).commit();
		}

		String[] f = preferences.getString(mShowContainer.getShow_id(), "NONE").split(",");
		return f[0];
	}

	@Override
	public void onDetach()
	{
		Log.d(TAG, "onDetach");
		super.onDetach();
	}

	/**
	 * Posting to the list defers the selection until work already queued on the UI thread has run.
	 */
	public void goToTop() {
		this.mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.setSelection(0);

			}
		});

	}

	private class OnActionItemClickListener implements View.OnClickListener
	{
		private ActionPanelActionTypes mAction;

		public OnActionItemClickListener(ActionPanelActionTypes action) {
			mAction = action;
		}

		@Override
		public void onClick(View v)
		{
			// Opens the write screen only if isUserLoggedIn accepts the activity; the type NEW and
			// the show travel in the params bundle.
			if(mAction == ActionPanelActionTypes.NEW_COMMENT && mApiManager.isUserLoggedIn((CFActivity)getActivity()))
			{
				Bundle params = new Bundle();
				params.putString("categoryType", mThisCategory);
				params.putString("type", PostCommentType.NEW.name());
				params.putParcelable("show", mShowContainer.getShow());
				Intent newCommentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(), getActivity());
				newCommentIntent.putExtra("params", params);
				getActivity().startActivity(newCommentIntent);
			}
			if(mAction == ActionPanelActionTypes.OPEN_FILTER)
			{
				// Switches between GONE and VISIBLE and marks the filter button to match; a view
				// in any other visibility state is left alone.
				if(filterView.getVisibility() == View.GONE)
				{
					filterView.setVisibility(View.VISIBLE);
					mFilterBtn.setActionButtonActivated(true);
				}
				else if(filterView.getVisibility() == View.VISIBLE)
				{
					filterView.setVisibility(View.GONE);
					mFilterBtn.setActionButtonActivated(false);
				}
			}
		}
	}

	/**
	 * Starts a thread that loads comments: newer ones than firstComment
	 * (timer refresh) or older ones than lastComment (scrolling to the bottom).
	 * Does nothing while a load is marked as in progress.
	 */
	private void asyncLoadCommentsExecute( ChatSystemType chatType ,boolean append, CFComment lastComment, CFComment firstComment)
	{
		if(!isLoadCommentsInProgress)
		{
		isLoadCommentsInProgress = true;
		// When both bounds are given, only lastComment is used. Note that the thread's constructor
		// takes firstComment before lastComment.
		if ( lastComment == null && firstComment == null )
			new LoadCommentsThread(handler, chatType,append, null,null).start();
		else if (lastComment == null && firstComment!=null)
			new LoadCommentsThread(handler, chatType,append, firstComment,null).start();
		else if(lastComment !=null)
			new LoadCommentsThread(handler, chatType,append, null,lastComment).start();
		}
		
	}

	private class LoadCommentsThread extends Thread
	{
		Handler handler;
		private CFComment firstComment;
		private CFComment lastComment;
		private boolean append;
		private ChatSystemType chatType;
		private int generation;

		public LoadCommentsThread(Handler h, ChatSystemType chatType, boolean append, CFComment firstComment, CFComment lastComment)
		{
			this.handler = h;
			// The generation is captured at creation, not when run starts, so a filter change
			// after this point makes the result stale.
			this.generation = mLoadGeneration;
			this.firstComment = firstComment;
			this.lastComment = lastComment;
			this.append = append;
			this.chatType = chatType;
			
			// Runs on the caller's thread, which is the UI thread for each caller in this class,
			// before the thread starts.
			setFooterState(FooterState.LOAD_COMMENTS);
		}

		@Override
		public void run()
		{
			// Missing bounds become blank CFComments, so getComments can call getCreated_at on
			// both without null checks.
			CFComment lastComment = new CFComment();
			CFComment firstComment = new CFComment();
			Message msg = new Message();
			msg.arg1 = generation;
			Bundle msg_bundle = new Bundle();
			msg.setData(msg_bundle);

			if (this.lastComment != null)
				lastComment = this.lastComment;
			
			if(this.firstComment != null)
				firstComment = this.firstComment;

			// The API call runs here, off the UI thread; the result is copied into the bundle and
			// sent to the handler.
			List<CFComment> comments = getComments(firstComment,lastComment);
			
			msg_bundle.putParcelableArrayList("comments", new ArrayList<CFComment>(comments));
			msg_bundle.putBoolean("append", append);

			handler.sendMessage(msg);
		}

		/**
		 * A null chatType (the NONE filter) loads from all sources; otherwise
		 * getCommentsOfSource(chatType) restricts the source. The last argument is true for timer
		 * refreshes and false for bottom loads.
		 */
		private List<CFComment> getComments(CFComment firstComment, CFComment lastComment)
		{
			return ( chatType == null
					? mApiManager.getShowComments(mShowContainer.getShow_id(), firstComment.getCreated_at(), lastComment.getCreated_at(), !append)
							: mApiManager.getShowCommentsBySource(mShowContainer.getShow_id(), firstComment.getCreated_at(), lastComment.getCreated_at(),
									ChatSystemType.getCommentsOfSource(chatType),!append) );
		}
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Drops results from loads started before the latest filter change; setStreamState has
			// already reset the in-progress gate.
			if (msg.arg1 != mLoadGeneration)
				return;

			ArrayList<CFComment> loadedComments = msg.getData().getParcelableArrayList("comments");
			// Comments whose id is already in the adapter are skipped, so overlapping refresh
			// windows never add a comment twice.
			Map<String, CFComment> oldCommentsMap = mAdapter.getAllAsMap();
			
			ArrayList<CFComment> comments = new ArrayList<CFComment>();
			for (int i = 0; i < loadedComments.size(); i++) {
				if(oldCommentsMap.get(loadedComments.get(i).getId()) == null)
				{
					comments.add(loadedComments.get(i));
					Log.d(TAG,"add new comment");
				}
				else
					Log.d(TAG,"comment doubled");
			}
			boolean append = msg.getData().getBoolean("append");

			Log.d(TAG, "Comments loaded...adding to adapter");
			Log.d(TAG, comments.size() + " ");
			
			
			// Re-enables the toggles, keeping a lone checked toggle locked.
			checkBoxes.activate();

			// Uses the total count recorded at the last bottom scroll. A count of 1 gives
			// NO_COMMENTS_YET; no new comments with a count under 20 gives NO_MORE_COMMENTS;
			// otherwise the footer keeps the loading state.
			if(mPrevTotalItemCount == 1)
			{
				setFooterState(FooterState.NO_COMMENTS_YET);
			}
			else
			{
				if(comments.size()==0 && mPrevTotalItemCount < 20)
				{
					setFooterState(FooterState.NO_MORE_COMMENTS);
				}
				else
					setFooterState(FooterState.LOAD_COMMENTS);
			}


			//if the comments list comes from auto refresh timer, check
			if(!append)
			{
				// The toast and tab notice appear only when all four hold: a refresh brought
				// comments, the comments tab is visible, this is not the first result after
				// resume, and the list is scrolled off its first item. The count fills the format
				// string.
				if ( comments.size() > 0
				&&   mCurrentTab.isTabVisibleToUser( TVShowActivity.TVShowViewTypes.COMMENTS.name() )
				&&   !mOnResume
				&&   mListView.getFirstVisiblePosition() > 0 )
				{
					Log.d(TAG, "prepend");
					String[] commentsCount = { Integer.toString(comments.size()) };
					if ( getActivity() != null ) {
						newCommentsAddedListener.onNewCommentsAdded();

						Toast newComments = Toast.makeText(getActivity().getApplicationContext(), String.format(getActivity().getApplicationContext().getResources().getString(R.string.comment_stream_new_comments_msg), commentsCount), Toast.LENGTH_SHORT);
						newComments.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,0);
						newComments.show();
					}
				}
			}
			// Emptiness is checked before addAll, so the position fix below runs only when older
			// items were already shown.
			boolean isAdapterEmpty;
			
			if(!mAdapter.isEmpty())
			{
				isAdapterEmpty = false;
			}
			else{
				isAdapterEmpty = true;
			}
			
			mAdapter.addAll(comments, append);
			Log.d(TAG, "apepend");

			// Saved scroll state is applied once, after the first result is in the adapter, then
			// dropped so later loads keep the current position.
			if(mListState!=null)
				mListView.onRestoreInstanceState(mListState);
			
			mListState = null;

			
			if(!append && !isAdapterEmpty)
			{
				// keep the previously visible item in place after prepending
				View v = mListView.getChildAt(0);
				int i = (v == null) ? 0 : v.getTop();
				
				// Shifts the selection by the number of prepended items and keeps the top offset:
				// first visible 5 with its top at -12 and 3 new comments gives position 8 at -12.
				mListView.setSelectionFromTop(mListView.getFirstVisiblePosition()+comments.size(), i);
			}
			
			
			// Clears the resume marker after the first handled result, so later refreshes can show
			// the toast.
			if(mOnResume)
			{
				if(mOnResume)
				{
					
					mOnResume = false;
				}
			}
			
			// Reset only for current-generation results; a dropped stale result leaves the gate as
			// setStreamState set it.
			isLoadCommentsInProgress = false;

		};
	};
}
