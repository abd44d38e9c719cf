/*
 * Shows Twitter comments in a list, loaded either for a hashtag or for one user's statuses or
 * favourites, depending on the infoItemType in the params bundle. onCreate reads the hashtag and
 * the params bundle and derives the type and user fields from them. onActivityCreated attaches the
 * adapter, and onViewCreated starts one of two AsyncTasks. Each task fetches through mApiManager
 * off the main thread, then on the main thread replaces the adapter contents and sets the footer
 * state. onSaveInstanceState writes the same two keys back, so a recreated fragment loads the same
 * list.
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
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.listadapter.TwitterCommentsAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.enums.TwitterCommentsType;

import java.util.List;

@SuppressWarnings("unused")
public class TwitterCommentsListFragment extends CFListFragment {

    private static final String TAG = TwitterCommentsListFragment.class.getSimpleName();

    /**
     * Used both as the list title and as the hashtag query. It may be null, in which case the
     * title is left as the layout defines it.
     */
    private String mHashtag;

    private TwitterCommentsAdapter mAdapter;

    /**
     * Kept unchanged so it can be saved again; mType, userId and mUserScrenName are derived from
     * it in onCreate.
     */
    private Bundle mInitBundle;
    private UserProfileInfoItemType mType;
    private String userId, mUserScrenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments, so a recreated fragment uses the values
        // that onSaveInstanceState stored under the same "hashtag" and "params" keys.
        if (savedInstanceState != null) {
            mHashtag = savedInstanceState.getString("hashtag");
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            mHashtag = getArguments().getString("hashtag");
            mInitBundle = getArguments().getBundle("params");
        }
        if (mInitBundle != null) {
            // Enum.valueOf throws if the "infoItemType" string is missing or does not match a
            // constant, so any params bundle must carry a valid type name.
            mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
            userId = mInitBundle.getString("userId");
            mUserScrenName = mInitBundle.getString("user_screen_name");
        } else {
            // Without params, mType stays null and onViewCreated falls back to the hashtag query.
            mType = null;
            userId = null;
            mUserScrenName = null;
        }
        // The adapter is created here but only attached to the list in onActivityCreated. Both
        // load tasks clear and fill this same instance.
        mAdapter = new TwitterCommentsAdapter(getActivity().getApplicationContext(), R.layout.twitter_comment);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.twitter_hashtag_list_fragment, null);
        TextView fragmentTitle = (TextView) v.findViewById(R.id.fragment_title);
        if (mHashtag != null) {
            fragmentTitle.setVisibility(View.VISIBLE);
            fragmentTitle.setText(mHashtag);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onCreateView called!");

        // TOTAL_COMMENTS loads STATUSES and TOTAL_MENTIONS loads FAVOURITES for the user. Any
        // other type, or no params at all, runs the hashtag query with mHashtag.
        if (mType != null) {
            switch (mType) {
                case TOTAL_COMMENTS:
                    new LoadTwitterCommentsOfTypeTask().execute(TwitterCommentsType.STATUSES);
                    break;
                case TOTAL_MENTIONS:
                    new LoadTwitterCommentsOfTypeTask().execute(TwitterCommentsType.FAVOURITES);
                    break;
                default:
                    new LoadTwitterCommentsTask().execute(mHashtag);
                    break;
            }
        } else {
            new LoadTwitterCommentsTask().execute(mHashtag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putString("hashtag", mHashtag);
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentInitAfterServiceConnection() {
        Log.d(TAG, "onCreateView called!");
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
     * Hashtag loader. onPreExecute shows the LOAD_COMMENTS footer, doInBackground queries with the
     * first parameter only, and onPostExecute runs back on the main thread.
     */
    private class LoadTwitterCommentsTask extends AsyncTask<String, Void, List<CFTwitterComment>> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, getListView().getFooterViewsCount() + " footer views");
            TwitterCommentsListFragment.this.setFooterState(CFListFragment.FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<CFTwitterComment> doInBackground(String... params) {
            return mApiManager.getTwitterCommentsFromHashtag(params[0]);
        }

        @Override
        protected void onPostExecute(List<CFTwitterComment> result) {
            super.onPostExecute(result);
            mAdapter.clear();
            // An empty result shows the no-more-comments footer, otherwise the footer is cleared;
            // results replace what the adapter already holds.
            if (result.size() == 0) {
                TwitterCommentsListFragment.this.setFooterState(CFListFragment.FooterState.NO_MORE_COMMENTS);
            } else {
                TwitterCommentsListFragment.this.setFooterState(CFListFragment.FooterState.NOTHING);
            }
            mAdapter.addAll(result);
        }
    }

    /**
     * User loader. It queries with userId and mUserScrenName for the given TwitterCommentsType,
     * then handles the footer and adapter the same way as the hashtag loader, replacing the list.
     */
    private class LoadTwitterCommentsOfTypeTask extends AsyncTask<TwitterCommentsType, Void, List<CFTwitterComment>> {

        @Override
        protected void onPreExecute() {
            TwitterCommentsListFragment.this.setFooterState(CFListFragment.FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<CFTwitterComment> doInBackground(TwitterCommentsType... params) {
            return mApiManager.getTwitterUserComments(userId, mUserScrenName, params[0]);
        }

        @Override
        protected void onPostExecute(List<CFTwitterComment> result) {
            super.onPostExecute(result);
            mAdapter.clear();
            if (result.size() == 0) {
                TwitterCommentsListFragment.this.setFooterState(CFListFragment.FooterState.NO_MORE_COMMENTS);
            } else {
                TwitterCommentsListFragment.this.setFooterState(CFListFragment.FooterState.NOTHING);
            }
            mAdapter.addAll(result);
        }
    }

}
