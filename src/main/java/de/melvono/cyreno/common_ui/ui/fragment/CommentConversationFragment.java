/*
 * Shows the conversation around one comment and opens a selected comment's details. The comment
 * and its show come from the fragment arguments, or after recreation from the "params" bundle
 * saved in onSaveInstanceState, so both paths read the same keys. The title joins a fixed string
 * and the comment author's screen name. Once the view exists, a list adapter is set and an
 * AsyncTask fetches the conversation from mApiManager off the UI thread, then adds its comments on
 * the UI thread.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.listadapter.CommentsStreamAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFConversation;
import de.melvono.cyreno.core.data.CFShow;

public class CommentConversationFragment extends CFListFragment {

	private static final String TAG = CommentConversationFragment.class.getSimpleName();

	private String mCommentId = null;
	private CommentsStreamAdapter mAdapter = null;
	private String mFromUserName;
	/**
	 * Holds the bundle with "comment", "show" and "categoryType". It is kept whole so it can be
	 * saved and passed on to comment details.
	 */
	private Bundle mInitBundle;
	private CFShow mShow;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Both branches read the same keys. A bundle without "comment", or a comment without a
		// user, throws a NullPointerException here.
		if (savedInstanceState != null) {
			//noinspection ConstantConditions
			mInitBundle = savedInstanceState.getBundle("params");
			mCommentId = mInitBundle.<CFComment> getParcelable("comment").getId();
			mShow = mInitBundle.getParcelable("show");
			mFromUserName = mInitBundle.<CFComment> getParcelable("comment").getUser().getUser_screen_name();
		}
		else {
			mInitBundle = getArguments();
			mCommentId = mInitBundle.<CFComment> getParcelable("comment").getId();
			mShow = mInitBundle.getParcelable("show");
			mFromUserName = mInitBundle.<CFComment> getParcelable("comment").getUser().getUser_screen_name();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.comment_conversation_fragment, null);
		TextView fragmentTitle = ((TextView) view.findViewById(R.id.fragment_title));
		// For example, the title string, one space, then the screen name of the commented
		// comment's author.
		String title = getString(R.string.comment_conversation_fragment_title) + " " + mFromUserName;
		fragmentTitle.setText(title);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before the task starts, because onPostExecute adds into mAdapter.
		mAdapter = getStreamAdapter();
		setListAdapter(mAdapter);
		new LoadConversationTask().execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The original bundle is saved under "params", so onCreate can rebuild mCommentId, mShow
		// and mFromUserName from it.
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
		// keep the fragment marked as visible to the user after saving state
		setUserVisibleHint(true);
	}

	@Override
	public void onFragmentInitAfterServiceConnection() {

		super.onFragmentInitAfterServiceConnection();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		int type = l.getAdapter().getItemViewType(position);

		switch (type) {
			// iWatch view types are not comment rows and open nothing
			case CommentsStreamAdapter.TYPE_IWATCH_CI:
			case CommentsStreamAdapter.TYPE_IWATCH_PC:
				break;
			default:
				// Any other view type is treated as a comment row and cast to CFComment.
				final CFComment c = (CFComment) l.getAdapter().getItem(position);
				Bundle params = new Bundle();

				params.putString("categoryType", this.mInitBundle.getString("categoryType"));

				// isOwnComment is true only if a current user exists, has a non-null id, and that
				// id equals the comment author's user_id; otherwise it is false.
				if(mApiManager.getCurrentUser() !=null && mApiManager.getCurrentUser().getId() !=null && mApiManager.getCurrentUser().getId().equals(c.getUser().getUser_id()))
				params.putBoolean("isOwnComment",true);
				else
					params.putBoolean("isOwnComment",false);

				params.putParcelable("comment", c);
				params.putParcelable("show", mShow);
				Intent commentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(),
						getActivity());
				// Comment details gets the same "params" layout, carrying the clicked comment and
				// this fragment's show.
				commentIntent.putExtra("params", params);
				getActivity().startActivity(commentIntent);
				break;
		}

	}

	/**
	 * onPreExecute shows the loading footer, the fetch runs off the UI thread, and onPostExecute
	 * fills the adapter and clears the footer on the UI thread.
	 */
	private class LoadConversationTask extends AsyncTask<Void, Void, CFConversation> {

		@Override
		protected void onPreExecute() {
			setFooterState(FooterState.LOAD_COMMENTS);
		}

		@Override
		protected CFConversation doInBackground(Void... params) {
			Log.d(TAG, "load conversation for id: " + mCommentId);
			return mApiManager.getConversation(mCommentId);
		}

		@Override
		protected void onPostExecute(CFConversation conversation) {
			super.onPostExecute(conversation);
			mAdapter.addAll(conversation.getComments(), true);
			setFooterState(FooterState.NOTHING);
		}

	}

	protected CommentsStreamAdapter getStreamAdapter() {

		// Needs a current user when the view is created. Its id is given to the adapter.
		return new CommentsStreamAdapter(getActivity(), R.layout.commentsingle, mApiManager.getCurrentUser().getId());
	}
}
