/*
 * Shows one user's comments, the comments that mention them, or the comments they rated up or
 * down, chosen by the "infoItemType" entry of the "params" bundle. onCreate reads that bundle and
 * builds the adapter, and onViewCreated starts LoadFragmentData. That task fetches the rows on a
 * background thread, collects their show slugs and loads those shows into the adapter's show map.
 * onPostExecute then fills the list and sets the footer. A click looks up the row's show in that
 * map and opens comment details, so the map must be filled before any row is shown.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.listadapter.UserProfileCommentsAndRatingsAdapter;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFShow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserProfileCommentsAndRatingsFragment extends CFListFragment {

    private static final String TAG = UserProfileCommentsAndRatingsFragment.class.getSimpleName();

    private UserProfileCommentsAndRatingsAdapter mAdapter;

    /**
     * Kept whole so onSaveInstanceState can store it again under "params", letting a recreated
     * fragment read the same user and type.
     */
    private Bundle mInitBundle;
    private String mUserId;
    private UserProfileInfoItemType mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments; either source must hold a "params" bundle with
        // "user_id" and "infoItemType".
        if (savedInstanceState != null) {
            // see the function "onSaveInstanceState()"
            mInitBundle = savedInstanceState.getBundle("params");
            // user_id, should be in initBundle on creation
            mUserId = mInitBundle.getString("user_id");
        } else {
            mInitBundle = getArguments().getBundle("params");
            mUserId = mInitBundle.getString("user_id");
        }

        // Nothing catches here: a missing key or a string that matches no enum constant throws out
        // of onCreate.
        mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
        // One cell layout serves all four types; rows are added only later, in onPostExecute.
        mAdapter = new UserProfileCommentsAndRatingsAdapter(getActivity(), R.layout.user_profile_comment_cell); // create the mAdapter
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading footer stays until the task's onPostExecute swaps it for NOTHING or
        // NO_RESULT.
        super.setFooterState(FooterState.LOAD_COMMENTS);
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view from super.onCreateView is discarded and this layout is returned instead.
        View view = inflater.inflate(R.layout.generic_comments_list_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts on every view creation, so a recreated view fetches again; onPostExecute
        // clears old rows to avoid duplicates.
        new LoadFragmentData().execute();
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
        Bundle commentBundle = new Bundle();
        CFShow show = null;
        CFComment comment = null;

        // A CFComment row carries its own slug, while a CFCommentRating row wraps the rated
        // comment in getComment_dump, whose slug is used.
        if (object instanceof CFComment) {
            comment = (CFComment) object;
            show = mAdapter.getShowMap().get(comment.getShow_slug()); // for this comment from the mAdapter get the CFShow
            // The show is stored even when the map has no entry for the slug; in that case the
            // null check below sends a toast instead of an intent.
            commentBundle.putParcelable("show", show);
        } else if (object instanceof CFCommentRating) {
            CFCommentRating rating = (CFCommentRating) object;

            comment = rating.getComment_dump();
            show = mAdapter.getShowMap().get(rating.getComment_dump().getShow_slug()); // for this comment from the mAdapter get the CFShow
            commentBundle.putParcelable("show", show);
        }

        // put all the params in the bundle for sending
        commentBundle.putParcelable("comment", comment);

        // mark whether the comment was written by the current user
        if (mApiManager.getCurrentUser() != null && mApiManager.getCurrentUser().getId() != null && mApiManager.getCurrentUser().getId()
                .equals(comment.getUser().getUser_id())) {
            commentBundle.putBoolean("isOwnComment", true);
        } else {
            commentBundle.putBoolean("isOwnComment", false);
        }

        // A slug missing from the map, for example because getShowsByID returned no show for it,
        // ends here as a toast.
        if (show != null) {
            Intent commentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());
            commentIntent.putExtra("params", commentBundle);
            startActivity(commentIntent);
        } else { // when there is no CFShow for the clicked item then show a toast
            Toast notFoundToast = Toast.makeText(getActivity(), getString(R.string.user_profile_show_not_found_toast), Toast.LENGTH_SHORT);
            notFoundToast.show();
        }
    }

    private class LoadFragmentData extends AsyncTask<Void, Void, List<?>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer is set back to loading before each run, even if a previous load had set
            // NOTHING or NO_RESULT.
            UserProfileCommentsAndRatingsFragment.super.setFooterState(FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<?> doInBackground(Void... params) {
            List<String> showSlugs = new ArrayList<String>();
            List<?> data = new ArrayList<>();

            // Any other type matches no case, so data stays empty, an empty slug list is still
            // sent to getShowsByID, and the footer becomes NO_RESULT.
            switch (mType) {
                case TOTAL_COMMENTS:
                    // All comments keep the order the API returns; the other three lists are
                    // re-sorted with the comparators below.
                    List<CFComment> c = mApiManager.getAllCommentsForUser(mUserId);
                    data = c;
                    break;
                case TOTAL_MENTIONS:
                    List<CFComment> cm = mApiManager.getAllMentionsOfUser(mUserId);
                    Collections.sort(cm, new CommentComparator());
                    data = cm;
                    break;
                case TOTAL_POSITIVE_COMMENT_RATING:
                    List<CFCommentRating> p_cr = mApiManager.getAllUpRatedCommentsFromUser(mUserId);
                    Collections.sort(p_cr, new CommentRatingComparator());
                    data = p_cr;
                    break;
                case TOTAL_NEGATIVE_COMMENT_RATING:
                    List<CFCommentRating> n_cr = mApiManager.getAllDownRatedCommentsFromUser(mUserId);
                    Collections.sort(n_cr, new CommentRatingComparator());
                    data = n_cr;
                    break;
            }

            // Slugs are collected in row order and duplicates are kept, so two comments on one
            // show send that slug twice.
            for (Object object : data) {
                if (object instanceof CFComment) {
                    showSlugs.add(((CFComment) object).getShow_slug());
                } else if (object instanceof CFCommentRating) {
                    showSlugs.add(((CFCommentRating) object).getComment_dump().getShow_slug());
                }
            }

            // Both calls run on the background thread, and the map is set before onPostExecute
            // adds any rows, so clicks can find their shows.
            List<CFShow> shows = mApiManager.getShowsByID(showSlugs); // get the needed shows
            mAdapter.setShowMap(shows); // then set the showMap in the mAdapter

            return data; // return the data list
        }

        @Override
        protected void onPostExecute(List<?> result) {
            super.onPostExecute(result);
            mAdapter.clear(); // drop rows from an earlier load before adding the new ones
            // when the result list has something
            if (result.size() > 0) {
                mAdapter.addAll(result); // add the list to the mAdapter
                UserProfileCommentsAndRatingsFragment.super.setFooterState(FooterState.NOTHING);
            } else { // when result has nothing
                UserProfileCommentsAndRatingsFragment.super.setFooterState(FooterState.NO_RESULT);
            }
        }

    }

    /**
     * Passing (rhs, lhs) to compareDates reverses the order it gives for (lhs, rhs), sorting
     * ratings by their comment's created_at the opposite way.
     */
    private class CommentRatingComparator implements Comparator<CFCommentRating> {

        @Override
        public int compare(CFCommentRating lhs, CFCommentRating rhs) {
            return DateHelper.compareDates(rhs.getComment_dump().getCreated_at(), lhs.getComment_dump().getCreated_at());
        }
    }

    /**
     * Same reversed comparison as above, but applied to the comment's own created_at; used for
     * mentions.
     */
    public class CommentComparator implements Comparator<CFComment> {

        @Override
        public int compare(CFComment lhs, CFComment rhs) {
            return DateHelper.compareDates(rhs.getCreated_at(), lhs.getCreated_at());
        }
    }
}
