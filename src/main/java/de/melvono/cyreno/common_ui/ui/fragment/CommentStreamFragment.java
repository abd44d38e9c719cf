/*
 * Shows a show's comments in a list that checks for newer comments every 30 seconds and loads
 * older ones when the user scrolls to the bottom. A main-thread Handler reposts a runnable that
 * starts a background task with the newest adapter item, and the scroll listener starts the same
 * task with the oldest item. The task drops comments whose ids the adapter already holds. Back on
 * the UI thread it prepends or appends the rest, keeps the visible row steady after a prepend and
 * sets the footer. A shared in-progress flag blocks a new task while one runs, and the hosting
 * activity must implement OnNewCommentsAddedListener.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.interfaces.OnNewCommentsAddedListener;
import de.melvono.cyreno.common_ui.ui.listadapter.CommentsStreamAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentStreamFragment extends CFListFragment implements AbsListView.OnScrollListener {

	private static final String TAG = CommentStreamFragment.class.getSimpleName();


	private CommentsStreamAdapter mAdapter;
	protected ListView mListView;

	private Handler mTimerHandler = new Handler();

	private Parcelable mListState;
	private boolean mOnResume;

	protected CFShow mShow;
	protected String mThisCategory;
	private ChatSystemType currentState;


	private OnNewCommentsAddedListener newCommentsAddedListener;

	protected int getStreamLayout(){
		return R.layout.generic_comments_list_fragment;
	}

	/**
	 * Reads the current user's id eagerly, so a logged-in user must exist whenever the view is
	 * created.
	 */
	protected CommentsStreamAdapter getStreamAdapter(){
		return new CommentsStreamAdapter(this.getActivity(),
				R.layout.commentsingle, mApiManager
				.getCurrentUser().getId());
	}

	/**
	 * Subclasses override this to filter by source. getComments only special-cases null, so the
	 * default NONE still goes through the by-source API call.
	 */
	protected ChatSystemType getChatSystemTypeForStream() {
		return ChatSystemType.NONE;
	}

	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");

		try {
			// Rethrows the cast failure with a message naming the activity, so a host without the
			// listener fails at attach time rather than on the first scroll or load.
			newCommentsAddedListener = (OnNewCommentsAddedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNewCommentsAddedListener");
		}
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Saved state wins over the arguments, and any restored list position is reapplied after
		// the first load completes.
		if(savedInstanceState!=null){
			mShow = savedInstanceState.getParcelable("show");
			mThisCategory = savedInstanceState.getString("categoryType");
			mListState = savedInstanceState.getParcelable("listState");
		} else {
			mShow = getArguments().getParcelable("show");
			mThisCategory = getArguments().getString("categoryType");
			mListState = null;
		}
		// The stored string must be an enum constant name, otherwise valueOf throws; a show with
		// no fresh entry yields "NONE". This needs mShow to be set by the lines above.
		currentState = ChatSystemType.valueOf(getChatSystemTypeFromPreferences());
		mPrevTotalItemCount = 0;
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView");

			View v = inflater.inflate(getStreamLayout(), null);
			mListView = (ListView) v.findViewById(android.R.id.list);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		// The adapter is created before polling starts because the runnable and the task both read
		// it.
		mAdapter = getStreamAdapter();
		setListAdapter(mAdapter);
		startCommentUpdateRunnable();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Wenn der Fragment wieder aktiv wird, loesche die Liste
		// und lade neu
		mOnResume = true;

		// startCommentUpdateRunnable removes any pending post first, so the calls from
		// onViewCreated and onResume leave one timer. The posted runnable runs only after this
		// method returns, so it sees the adapter already cleared and asks for a full reload.
		startCommentUpdateRunnable();
		mAdapter.clear();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");

		getListView().setOnScrollListener(this);
	}

	@Override
	public void onFragmentInitAfterServiceConnection() {

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Polling stops while the fragment is not visible; onResume restarts it.
		stopCommentUpdateRunnable();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	};

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("show", mShow);
		outState.putString("categoryType", mThisCategory);
		// The list position is saved only when the view exists, so a fragment without a view keeps
		// the previous mListState unsaved.
		if(mListView!=null){
			mListState = mListView.onSaveInstanceState();
			outState.putParcelable("listState", mListState);
		}
		super.onSaveInstanceState(outState);
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CFComment c = (CFComment) l.getItemAtPosition(position);
		// Comment view types open the comment details; iWatch view types open the author's profile.
		switch (l.getAdapter().getItemViewType(position)) {
		
		case CommentsStreamAdapter.TYPE_MY_COMMENT:
		case CommentsStreamAdapter.TYPE_COMMENT: {
			Bundle params = new Bundle();
			params.putString("categoryType", mThisCategory);

			// The author check guards against a missing user or id before comparing it with the
			// comment's user id.
			if (mApiManager.getCurrentUser() != null
					&& mApiManager.getCurrentUser().getId() != null
					&& mApiManager.getCurrentUser().getId()
							.equals(c.getUser().getUser_id())) {
				params.putBoolean("isOwnComment", true);
			} else {
				params.putBoolean("isOwnComment", false);
			}
			params.putParcelable("comment", c);
			params.putParcelable("show", mShow);
			Intent commentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());
			commentIntent.putExtra("params", params);
			getActivity().startActivity(commentIntent);
			break;
		}
			case CommentsStreamAdapter.TYPE_IWATCH_PC:
			case CommentsStreamAdapter.TYPE_IWATCH_CI:{
				Bundle profileBundle = new Bundle();
				profileBundle.putParcelable("show", mShow);
				profileBundle.putString("categoryType", mThisCategory);

				// Users whose source equals the lowercased TW constant name are opened by their
				// user_id_tw instead of user_id.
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
			}
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Reaching the top means the user has seen the newest items, so the tab's new-comment
		// animation is cleared.
		if(firstVisibleItem==0){
			newCommentsAddedListener.clearFadingAnimationOnTab();
		}

		
		if(view.getAdapter()!=null){
		
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				// onScroll fires repeatedly while the list sits at the bottom. Paging is keyed to
				// a change in total count, so 20 rows trigger one load and the next waits until
				// the count differs.
				if (totalItemCount != mPrevTotalItemCount) {
					mPrevTotalItemCount = totalItemCount;
					// An empty adapter has no oldest comment to page from.
					if(mAdapter.getCount()!=0){
					CFComment lastComment = (CFComment) mAdapter
							.getItem(mAdapter.getCount()-1);
					asyncLoadCommentsExecute(getChatSystemTypeForStream(), true, lastComment, null);
					}
				}
			}
		}
	}


	/**
	 * regelmässiges updaten des Newsticker mit TimerHandlers
	 * 
	 */

	
	public Runnable commentUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "run commentUpdateRunnable");
			// A blank comment stands in when the list is empty, so the task still gets a non-null
			// newest item.
			CFComment firstComment = new CFComment();			

			if(mAdapter.getCount()>0){
			firstComment = (CFComment) mAdapter
					.getItem(0);

			}
			asyncLoadCommentsExecute(getChatSystemTypeForStream(), false, null, firstComment);
			// Reposts itself, so the poll repeats every mUpdateInterval until removeCallbacks is
			// called.
			mTimerHandler.postDelayed(commentUpdateRunnable, mUpdateInterval);
		}
	};

	private void startCommentUpdateRunnable() {
		Log.d(TAG, "start runnable");

		mTimerHandler.removeCallbacks(commentUpdateRunnable);
		mTimerHandler.postDelayed(commentUpdateRunnable, 0);
	}

	private void stopCommentUpdateRunnable() {
		mTimerHandler.removeCallbacks(commentUpdateRunnable);
		Log.d(TAG, "stop running update runnable");

	}

	/**
	 * Values are "TYPE,timestamp" strings, and entries older than 120000 ms are deleted on each
	 * read. Every stored value must contain a comma and a numeric timestamp, or split/valueOf
	 * throw.
	 */
	private String getChatSystemTypeFromPreferences() {
		SharedPreferences preferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		@SuppressWarnings("unchecked")
		Map<String, String> prefs = (Map<String, String>) preferences.getAll();
		Set<String> set = prefs.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String[] ss = prefs.get(key).split(",");
			long l = System.currentTimeMillis() - Long.valueOf(ss[1]);
			if (l > 120000) {
				preferences.edit().remove(key).commit();
			}
		}
		String s = mShow.getId();

		// With no entry the default "NONE" splits to a single element, and that element is
		// returned.
		String[] f = preferences.getString(s, "NONE").split(",");
		return f[0];
	}
	
	public void goToTop(){
		mListView.post(new Runnable() {
		    @Override
		    public void run() {
		        mListView.setSelection(0);
		    }
		});
	}

	
	/**
	 * Maps the anchors onto task parameters. With neither anchor the task gets an empty array.
	 * With only the newest anchor it gets two elements, the first null. With an oldest anchor it
	 * gets one element.
	 */
	private void asyncLoadCommentsExecute(ChatSystemType system, boolean append, CFComment lastcomment, CFComment firstcomment){
		if(isLoadCommentsInProgress==false){
			if(lastcomment==null&&firstcomment==null){
				new LoadCommentsTask(system, append).execute();
			}else if(lastcomment==null&&firstcomment!=null){
				new LoadCommentsTask(system, append).execute(null,firstcomment);
			}else if(lastcomment!=null){
				new LoadCommentsTask(system, append).execute(lastcomment);
			}
		}
	}
	

	private int mPrevTotalItemCount;

	// Updates update comments every 30 seconds
	private final long mUpdateInterval = 30 * 1000;
	
	private boolean isLoadCommentsInProgress = false;

	private class LoadCommentsTask extends
			AsyncTask<CFComment, Void, List<CFComment>> {

		private ChatSystemType chatType;
		private boolean append;

		public LoadCommentsTask(ChatSystemType chatType, boolean append) {
			this.chatType = chatType;
			this.append = append;
		}

		@Override
		protected void onPreExecute() {
			// Outside a resume, a top refresh saves the scroll position first so it can be
			// restored after new rows are inserted above.
			setFooterState(FooterState.LOAD_COMMENTS);
			if (mOnResume == false && append == false) {
				mListState = mListView.onSaveInstanceState();
			}
			isLoadCommentsInProgress = true;
		}

		@Override
		protected List<CFComment> doInBackground(CFComment... params) {
			Log.d(TAG, "Load Comments...");

			CFComment lastComment = new CFComment();
			CFComment firstComment = new CFComment();

			// The array length chooses the anchor, and an absent anchor stays a blank comment.
			if (params.length == 1) {
				lastComment = params[0];
			}
			if (params.length == 2) {
				firstComment = params[1];
			}

			List<CFComment> comments = getComments(firstComment, lastComment);
			HashMap<String, CFComment> oldCommentsMap = mAdapter.getAllAsMap();
			List<CFComment> filteredCommets = new ArrayList<CFComment>();

			for (int i = 0; i < comments.size(); i++) {
				// Comments already shown are matched by id, so a range overlapping current rows
				// adds no duplicates.
				if (oldCommentsMap.get(comments.get(i).getId()) == null) {
					filteredCommets.add(comments.get(i));
					Log.d(TAG, "add new comment");
				} else {
					Log.d(TAG, "comment doubled");
				}
			}
			return filteredCommets;
		}

		@Override
		protected void onPostExecute(List<CFComment> comments) {
			Log.d(TAG, "Comments loaded...adding to adapter");
			Log.d(TAG, comments.size() + " ");
			super.onPostExecute(comments);

			// A previous total of 1 shows the empty-stream footer. No new comments with a previous
			// total under 20 shows the end-of-stream footer, and any other case keeps the loading
			// footer.
			if (mPrevTotalItemCount == 1) {
				setFooterState(FooterState.NO_COMMENTS_YET);
			} else if(comments.size() == 0 && mPrevTotalItemCount < 20) {
					setFooterState(FooterState.NO_MORE_COMMENTS);
			} else {
				setFooterState(FooterState.LOAD_COMMENTS);
			}

			if (append == false) {
				// The toast and the listener callback fire only for a periodic refresh after
				// scrolling away from the top. The count is formatted into the message, for
				// example "3".
				if (comments.size() > 0 && mOnResume == false) {
					if(mListView.getFirstVisiblePosition()>0){
					Log.d(TAG, "prepend");
					Object[] args = new Object[1];
					args[0] = Integer.toString(comments.size());
					if (getActivity() != null) {
						newCommentsAddedListener.onNewCommentsAdded();
						Toast toast = Toast.makeText(getActivity(), String
								.format(getActivity().getResources().getString(
										R.string.comment_stream_new_comments_msg), args),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
						toast.show();
					}
					}
				}
			}

			// Emptiness is captured before addAll, so scroll compensation applies only when rows
			// existed above which new ones were inserted.
			boolean isAdapterEmpty = true;
			if (mAdapter.isEmpty()) {
				isAdapterEmpty = true;
			} else {
				isAdapterEmpty = false;
			}
			mAdapter.addAll(comments, append);
			Log.d(TAG, "apepend");


			if (mListState != null) {
				mListView.onRestoreInstanceState(mListState);
			}
			mListState = null;

			if (append == false) {
				if(isAdapterEmpty!=true){
				View v = mListView.getChildAt(0);
				int i = (v == null) ? 0 : v.getTop();
				// Keeps the same row on screen after a prepend. For example, first visible 5 with
				// top -12 and 3 new rows selects row 8 at -12.
				mListView.setSelectionFromTop(mListView
						.getFirstVisiblePosition() + comments.size(), i);
				}
			}

			

			// The resume flag lasts exactly one completed load, so later refreshes save position
			// and show toasts again.
			if (mOnResume == true) {
				if (mOnResume == true) {
					mOnResume = false;
				}
			}
			// Clearing the flag lets the next scroll or timer tick start a task.
			isLoadCommentsInProgress = false;
		
		}

		private List<CFComment> getComments(CFComment firstComment,
				CFComment lastComment) {
			List<CFComment> comments = null;

			// The newest and oldest creation times bound the range, and !append asks for comments
			// newer rather than older.
			if (chatType == null) {
				comments = mApiManager.getShowComments(
						mShow.getId(), firstComment.getCreated_at(),
						lastComment.getCreated_at(), !append);
			} else {
				comments = mApiManager.getShowCommentsBySource(
						mShow.getId(), firstComment.getCreated_at(),
						lastComment.getCreated_at(), ChatSystemType
								.getCommentsOfSource(chatType), !append);
			}

			return comments;
		}

	}



}
