/*
 * Lists the followings or followers of the Twitter user named in the params bundle and loads
 * further pages as the user scrolls. onCreate reads the user id, screen name and infoItemType from
 * the bundle. onActivityCreated creates and attaches the adapter and registers this fragment as
 * the scroll listener. onViewCreated runs the first LoadUsersData. After that, onScroll starts
 * another load whenever the list end is visible at a new total count. Tapping a row opens the user
 * profile activity with a copy of the params that describes the tapped user.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.listadapter.UserProfileFriendsAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.TwitterFriendsType;

import java.util.ArrayList;
import java.util.List;

public class TwitterUserListFragment extends CFListFragment implements AbsListView.OnScrollListener {

    private static final String TAG = TwitterUserListFragment.class.getSimpleName();
    public String[] followingsIDs;
    public String[] followersIDs;
    private UserProfileFriendsAdapter mAdapter;
    private UserProfileInfoItemType mType;
    private Bundle mInitBundle;
    /**
     * The total item count at which the last scroll-triggered load started. onScroll starts no new
     * load until the total changes, so reaching the same list end triggers at most one request.
     */
    private int mPrevTotalItemCount;
    private String userId, mUserScreenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            mInitBundle = getArguments().getBundle("params");
        }
        // Params are required here: these reads assume a bundle came from saved state or the
        // arguments, and infoItemType must name an existing UserProfileInfoItemType constant.
        userId = mInitBundle.getString("userId");
        mUserScreenName = mInitBundle.getString("user_screen_name");
        mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
        // It starts at 0, so the empty list (total 0) does not trigger a load from onScroll; the
        // first load comes from onViewCreated.
        mPrevTotalItemCount = 0;

    }

    @Override
    public void onFragmentInitAfterServiceConnection() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LoadUsersData().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        CFUserProfileBasicInfo entry = (CFUserProfileBasicInfo) l.getItemAtPosition(position);
        Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
        // The tapped user's profile gets a copy of this list's params without infoItemType, plus
        // user_id, user_screen_name and user_source for the entry.
        Bundle passBundle = new Bundle(mInitBundle);
        passBundle.remove("infoItemType");
        // Twitter entries, whose source equals the lower-cased name of ChatSystemType.TW, pass
        // their Twitter user id; all others pass the generic user id.
        if (entry.getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
            passBundle.putString("user_id", entry.getUser_id_tw());
        } else {
            passBundle.putString("user_id", entry.getUser_id());
        }
        passBundle.putString("user_screen_name", entry.getUser_screen_name());
        passBundle.putString("user_source", entry.getSource());
        userProfileIntent.putExtra("params", passBundle);
        startActivity(userProfileIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new UserProfileFriendsAdapter(getActivity(), R.layout.user_profile_friends_list_cell);
        setListAdapter(mAdapter);
        getListView().setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 items, firstVisibleItem 12 and visibleItemCount 8, the sum 20 reaches
        // the total. If 20 differs from mPrevTotalItemCount, a load starts; later scroll events at
        // a total of 20 do nothing.
        if (view.getAdapter() != null && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mPrevTotalItemCount) {

            // mPrevTotalItemCount is only updated when a load actually starts. When mIsBound is
            // false, the next scroll event at the same end retries.
            if (mIsBound) {
                mPrevTotalItemCount = totalItemCount;
                new LoadUsersData().execute();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private class LoadUsersData extends AsyncTask<Void, Void, List<CFUserProfileBasicInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Calls CFListFragment's setFooterState directly through super, showing the
            // LONG_ACTION footer while the request runs.
            TwitterUserListFragment.super.setFooterState(CFListFragment.FooterState.LONG_ACTION);
        }

        @Override
        protected List<CFUserProfileBasicInfo> doInBackground(Void... params) {
            List<CFUserProfileBasicInfo> result;
            // Only TOTAL_FOLLOWING and TOTAL_FOLLOWERS fetch anything; any other type yields an
            // empty list, which leads to the NO_RESULT footer.
            switch (mType) {
                case TOTAL_FOLLOWING:
                    result = mApiManager.getTwitterUserFriends(userId, mUserScreenName, TwitterFriendsType.FOLLOWINGS);
                    break;
                case TOTAL_FOLLOWERS:
                    result = mApiManager.getTwitterUserFriends(userId, mUserScreenName, TwitterFriendsType.FOLLOWERS);
                    break;
                default:
                    result = new ArrayList<>();
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<CFUserProfileBasicInfo> result) {
            super.onPostExecute(result);

            // Pages are appended, so the adapter count grows and changes totalItemCount, which
            // allows the next scroll-triggered load. An empty page leaves the count unchanged, so
            // onScroll does not request again at that total.
            if (result.size() > 0) {
                mAdapter.addAll(result);
                TwitterUserListFragment.super.setFooterState(CFListFragment.FooterState.NOTHING);
            } else {
                TwitterUserListFragment.super.setFooterState(CFListFragment.FooterState.NO_RESULT);
            }

            Log.d(TAG, mAdapter.getCount() + " ");
        }
    }
}
