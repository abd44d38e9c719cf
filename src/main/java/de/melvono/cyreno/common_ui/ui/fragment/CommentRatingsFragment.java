/*
 * Lists the ratings on a single comment. The comment comes from the fragment arguments, or after
 * recreation from the "params" bundle written in onSaveInstanceState. Its id drives the fetch, and
 * its author's screen name is added to the title. After the view is created, the list is styled,
 * an adapter keyed to the current user's id is set, and an AsyncTask loads the ratings from
 * mApiManager off the UI thread. It then adds them to the adapter and clears the loading footer.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.listadapter.CommentsRatingAdapter;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;

import java.util.List;

public class CommentRatingsFragment extends CFListFragment {

	private static final String TAG = CommentRatingsFragment.class.getSimpleName();

	private String mCommentId = null;
	private CommentsRatingAdapter mAdapter = null;
	private String mFromUserName;
	private Bundle mInitBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Both branches read the same "comment" key. A missing comment or comment user throws a
		// NullPointerException here.
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
			mCommentId = mInitBundle.<CFComment> getParcelable("comment").getId();
			mFromUserName = mInitBundle.<CFComment> getParcelable("comment").getUser().getUser_screen_name();
		}
		else {
			mInitBundle = getArguments();
			mCommentId = mInitBundle.<CFComment> getParcelable("comment").getId();
			mFromUserName = mInitBundle.<CFComment> getParcelable("comment").getUser().getUser_screen_name();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.comment_ratings_fragment, null);
		TextView fragmentTitle = ((TextView) view.findViewById(R.id.fragment_title));
		String title = getString(R.string.comment_ratings_fragment_title) + " " + mFromUserName;
		fragmentTitle.setText(title);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Pads the list by five pixels on each side, and a divider height of zero removes the row
		// separators.
		getListView().setPadding(5, 5, 5, 5);
		getListView().setDividerHeight(0);
		// The adapter is created before the task starts, since onPostExecute adds into it, and it
		// requires a logged-in current user.
		mAdapter = new CommentsRatingAdapter(getActivity(), R.layout.comment_ratings_item, mApiManager
				.getCurrentUser().getId());

		setListAdapter(mAdapter);

		new LoadCommntRatingsTask().execute();
	}

	@Override
	public void onFragmentInitAfterServiceConnection() {
		super.onFragmentInitAfterServiceConnection();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saving the unchanged bundle lets onCreate restore the comment id and author name after
		// recreation.
		outState.putBundle("params", mInitBundle);
		// keep the fragment marked as visible to the user when saving state
		setUserVisibleHint(true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the loading footer, fetches the ratings for mCommentId in the background, then adds
	 * the list and resets the footer on the UI thread.
	 */
	private class LoadCommntRatingsTask extends AsyncTask<Void, Void, List<CFCommentRating>> {

		@Override
		protected void onPreExecute() {
			setFooterState(FooterState.LOAD_COMMENTS);
		}

		@Override
		protected List<CFCommentRating> doInBackground(Void... params) {
			return mApiManager.getCommentRatings(mCommentId);
		}

		@Override
		protected void onPostExecute(List<CFCommentRating> result) {
			super.onPostExecute(result);
			mAdapter.addAll(result);
			setFooterState(FooterState.NOTHING);
		}

	}

}
