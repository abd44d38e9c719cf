package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.listadapter.UserProfileCheckinsAndRatingsAdapter;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.melvono.cyreno.core.data.CFTvShowContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists a user's last check-ins or rated shows, chosen by "infoItemType" in the "params" bundle.
 * Tapping a row opens the TV show screen for that row's show.
 */
public class UserProfileCheckinsAndRatingsFragment extends CFListFragment {

    private static final String TAG = UserProfileCheckinsAndRatingsFragment.class.getSimpleName();

    private UserProfileCheckinsAndRatingsAdapter mAdapter;

    private Bundle mInitBundle;
    private String mUserId;
    private UserProfileInfoItemType mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the bundle is the one stored by onSaveInstanceState, otherwise it comes
        // from the fragment arguments. Both must hold "user_id" and "infoItemType".
        if (savedInstanceState != null) {
            // see the function "onSaveInstanceState()"
            mInitBundle = savedInstanceState.getBundle("params");

            // user_id, should be in initBundle on creation
            mUserId = mInitBundle.getString("user_id");
        } else {
            mInitBundle = getArguments().getBundle("params");
            mUserId = mInitBundle.getString("user_id");
        }
        try {
            // valueOf throws on a null or unknown name. That, like any type other than the two
            // cases below, lands in the catch and finishes the activity.
            mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));

            switch (mType) {
                case LAST_CHECKINS:
                    mAdapter = new UserProfileCheckinsAndRatingsAdapter(getActivity(), R.layout.user_profile_last_checkin_list_cell);
                    break;
                case RATED_SHOWS:
                    mAdapter = new UserProfileCheckinsAndRatingsAdapter(getActivity(), R.layout.user_profile_ratet_show_list_cell);
                    break;
                default:
                    throw new IllegalArgumentException("fragment needs param: 'infoItemType' of value RATED_SHOWS or LAST_CHECKINS");
            }
        } catch (Exception ex) { // leaves activity when there is an exception
            Log.d(TAG, ex.toString());
            getActivity().finish();
            return;
        }

        // The task reads mType and mAdapter, so it must start only after both are set above.
        new LoadFragmentData().execute();
    }

    @Override
    public void onFragmentInitAfterServiceConnection() {
        super.onFragmentInitAfterServiceConnection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer shows the loading state until onPostExecute replaces it with NOTHING or
        // NO_RESULT.
        super.setFooterState(FooterState.LOAD_COMMENTS);
        setListAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // freeze the initBundle in "outState"
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object object = l.getItemAtPosition(position);
        Bundle showBundle = new Bundle();
        CFShow show = null; // local show variable
        CFTvShowContainer container = new CFTvShowContainer(); // container to send to TV_SHOW_ACTIVITY

        if (object instanceof CFComment) {
            CFComment comment = (CFComment) object;

            showBundle.putParcelable("comment", comment); // put comment in bundle
            // The show is looked up by slug in the map filled by the background task. A slug with
            // no fetched show gives null and leads to the toast below.
            show = mAdapter.getShowMap().get(comment.getShow_slug()); // load for this comment the needed CFShow from mAdapter.getShowMap()

            container.setShow(show);
            if (show != null) {
                container.setShow_id(show.getId()); // the container needs the show_id
            }
            showBundle.putParcelable("show", container);
        } else if (object instanceof CFShowRating) {
            CFShowRating rating = (CFShowRating) object;

            show = mAdapter.getShowMap().get(rating.getShow_slug());
            container.setShow(show);
            if (show != null) {
                container.setShow_id(show.getId());
            }
            showBundle.putParcelable("show", container);
        }

        // Only rows whose show was found open the show screen. Rows of any other type also reach
        // here with show still null.
        if (show != null) {
            Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), getActivity());
            userProfileIntent.putExtra("params", showBundle);
            startActivity(userProfileIntent);
        } else { // when there is no CFShow for the clicked item then show a toast
            Toast notFoundToast = Toast.makeText(getActivity(), getString(R.string.user_profile_show_not_found_toast), Toast.LENGTH_SHORT);
            notFoundToast.show();
        }
    }

    private class LoadFragmentData extends AsyncTask<Void, Void, List<?>> {

        @Override
        protected List<?> doInBackground(Void... params) {
            List<String> showIdentifier = new ArrayList<String>(); // arraylist for all for the actual user relevant shows slugs
            List<?> list = new ArrayList<>(); // list that should be returned
            List<CFComment> commentList;
            List<CFShowRating> ratingList;

            // load data for the kind of value of the fragment in an arraylist
            switch (mType) {
                case LAST_CHECKINS:
                    commentList = mApiManager.getLastCheckins(mUserId, 0);
                    list = commentList;

                    // add for this CFComment(comment in commentList) the comment.getShow_slug() to showIdentifier
                    for (CFComment comment : commentList) {
                        showIdentifier.add(comment.getShow_slug());
                    }
                    break;
                case RATED_SHOWS:
                    ratingList = mApiManager.getShowRatingsForUser(mUserId, 0);
                    // Ratings are sorted by CFShowRating's own ordering. Check-ins keep the order
                    // the API returned.
                    Collections.sort(ratingList); // sort the CFShowRating list
                    list = ratingList;

                    // add for this CFShowRating(sRating in ratingList) the sRating.getShow_slug() to showIdentifier
                    for (CFShowRating sRating : ratingList) {
                        showIdentifier.add(sRating.getShow_slug());
                    }
                    break;
                default:
                    break;
            }

            // get the by showIdentifier needed shows and when they are got, then set them in the mAdapter
            List<CFShow> shows = mApiManager.getShowsByID(showIdentifier);
            // The map is set before the rows are returned, so every row added in onPostExecute can
            // already resolve its show.
            mAdapter.setShowMap(shows);

            // return the arraylist(list)
            return list;
        }

        @Override
        protected void onPostExecute(List<?> result) {
            super.onPostExecute(result);
            // when the result arraylist has something
            if (result.size() > 0) {
                mAdapter.addAll(result); // add the list
                UserProfileCheckinsAndRatingsFragment.super.setFooterState(FooterState.NOTHING);
            } else { // when result has nothing
                UserProfileCheckinsAndRatingsFragment.super.setFooterState(FooterState.NO_RESULT);
            }
        }

    }
}
