/*
 * Shows the comments found for a single hashtag, with the hashtag as a visible title. The hashtag
 * comes from saved state, or else from the arguments, and is saved again under the same key. Each
 * time the view is created, the adapter is emptied and a background task fetches the hashtag's
 * comments, sets the footer and appends the results.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.listadapter.TwitterCommentsAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFTwitterComment;

import java.util.List;

/**
 * Displays hashtag results
 */
@SuppressWarnings("unused")
public class TwitterHashtagResultsFragment extends CFListFragment {

    private static final String TAG = TwitterHashtagResultsFragment.class.getSimpleName();

    private String mHashtag;

    private TwitterCommentsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mHashtag = savedInstanceState.getString("hashtag");
        } else {
            mHashtag = getArguments().getString("hashtag");
        }
        // Created before super.onCreate and attached to the list only in onActivityCreated.
        mAdapter = new TwitterCommentsAdapter(getActivity(), R.layout.twitter_comment);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.twitter_hashtag_list_fragment, null);
        TextView fragmentTitle = (TextView) v.findViewById(R.id.fragment_title);
        // The title is always made visible here, even when mHashtag is null.
        fragmentTitle.setVisibility(View.VISIBLE);
        fragmentTitle.setText(mHashtag);
        Log.d(TAG, "onCreateView called!");
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The list is cleared here rather than in the task. A view recreated within the same
        // fragment instance therefore starts empty instead of showing the earlier results twice.
        mAdapter.clear();
        new LoadTwitterCommentsTask().execute(mHashtag);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one onCreate reads.
        outState.putString("hashtag", mHashtag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentInitAfterServiceConnection() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "onActivityCreated called!");

        super.onActivityCreated(savedInstanceState);
        setListAdapter(mAdapter);
    }

    /**
     * Shows the LOAD_COMMENTS footer, fetches comments for params[0] off the main thread, then
     * sets NO_MORE_COMMENTS for an empty result or NOTHING otherwise.
     */
    private class LoadTwitterCommentsTask extends AsyncTask<String, Void, List<CFTwitterComment>> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, getListView().getFooterViewsCount() + " footer views");
            TwitterHashtagResultsFragment.this.setFooterState(CFListFragment.FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<CFTwitterComment> doInBackground(String... params) {
            return mApiManager.getTwitterCommentsFromHashtag(params[0]);
        }

        @Override
        protected void onPostExecute(List<CFTwitterComment> result) {
            super.onPostExecute(result);
            if (result.size() == 0) {
                TwitterHashtagResultsFragment.this.setFooterState(CFListFragment.FooterState.NO_MORE_COMMENTS);
            } else {
                TwitterHashtagResultsFragment.this.setFooterState(CFListFragment.FooterState.NOTHING);
            }
            // The results are appended, not replaced; emptying happens in onViewCreated before the
            // task starts.
            mAdapter.addAll(result);
        }
    }

}
