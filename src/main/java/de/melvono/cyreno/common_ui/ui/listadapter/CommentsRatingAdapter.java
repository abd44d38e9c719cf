/*
 * Shows the ratings given to one comment, one row per rating, with a different layout for the
 * current user's own rating. getItemViewType compares each rating's user id with the id passed to
 * the constructor and returns 1 for the user's own rating or 0 otherwise. getView inflates the
 * matching layout only when no recycled row is supplied. getViewHolder caches the row's child
 * views in the view tag, and fillDataIntoView writes the name, relative time, avatar and up or
 * down indicator on every call. addAll appends a batch of ratings and refreshes the list once.
 */
package de.melvono.cyreno.common_ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.Iterator;
import java.util.List;

/**
 * ArrayAdapter for the list with comment ratings for a comment.
 */
public class CommentsRatingAdapter extends ArrayAdapter<CFCommentRating> {
    private final static String TAG = CommentsRatingAdapter.class.getSimpleName();

    /**
     * Two view types, matching the values 0 and 1 that getItemViewType returns, so the list
     * recycles own-rating rows and other rows separately.
     */
    private final int TYPE_MAX_COUNT = 2;

    /**
     * Layout for the current user's own rating (view type 1); mSingleRatingItem holds the layout
     * for everyone else's ratings (view type 0).
     */
    private int mSingleRatingItemMy = R.layout.comment_ratings_item_my;
    private int mSingleRatingItem;
    private String userNumericId;

    protected ResourcesBackend mImageManager;

    /**
     * textViewResourceId doubles as the layout for other users' rows, and userid is the id that
     * marks a rating as the user's own.
     */
    public CommentsRatingAdapter(Context context, int textViewResourceId, String userid) {
        super(context, textViewResourceId);

        // create image manager
        mImageManager = new ResourcesBackendFactory(context).createBackend();
        mSingleRatingItem=textViewResourceId;
        userNumericId=userid;
    }

    /**
     * Adds each rating in list order, then refreshes once; an empty list only triggers the
     * refresh.
     */
    public void addAll(List<CFCommentRating> ratingList) {
        for (CFCommentRating rating : ratingList) {
            add(rating);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CFCommentRating entry = getItem(position);

        View workingView = convertView;
        // A new row is inflated only when none is recycled; a recycled row already has the layout
        // for this view type because the list keeps separate pools per type.
        if (workingView == null) {

            LayoutInflater l = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // view type 1 is the own rating
            workingView = l.inflate(getItemViewType(position) == 1 ? mSingleRatingItemMy : mSingleRatingItem,
                    parent, false);
        }


        // Binding runs for new and recycled rows alike, so a reused row never keeps the previous
        // rating's content.
        ViewHolder viewHolder = getViewHolder(workingView);
        fillDataIntoView(viewHolder, entry);

        return workingView;
    }

    @Override
    public int getItemViewType(int position) {
        CFCommentRating rating = getItem(position);
        // Uses String equality against the stored id, so a null stored id never matches and every
        // row gets type 0. For example, with the stored id "42", a rating by user "42" gets type
        // 1.
        return rating.getUserprofile().getUser_id().equals(userNumericId) ?
                1 :
                0;
    }

    private void fillDataIntoView(ViewHolder viewHolder, CFCommentRating entry) {

        viewHolder.nameView.setText(entry.getUserprofile().getUser_screen_name());
        viewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(entry.getTimestamp()));
        // The avatar request goes to the resources backend, with a receiver that targets this
        // row's avatar view.
        mImageManager.retrieveImageResource(entry.getUserprofile().getImage(), new ImageReceiver(viewHolder.avatarView));

        // Both branches set the indicator, so a recycled row shows the correct direction for its
        // new rating.
        if (entry.isLikes()) {
            viewHolder.ratingIndicator.setImageResource(R.drawable.icon_indicator_rating_up);
        } else {
            viewHolder.ratingIndicator.setImageResource(R.drawable.icon_indicator_rating_down);
        }

    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder viewHolder;

        Object tag = workingView.getTag();
        // A missing tag, or a tag of another type, means the child views have not been looked up
        // yet. They are found once and stored in the tag, so later binds skip findViewById.
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();

            viewHolder.ratingIndicator = (ImageView) workingView.findViewById(
                    R.id.comment_rating_indicator);
            viewHolder.avatarView = (ImageView) workingView.findViewById(
                    R.id.comment_rating_user_avatar);
            viewHolder.nameView = (TextView) workingView.findViewById(
                    R.id.comment_rating_username);
            viewHolder.timeView = (TextView) workingView.findViewById(
                    R.id.comment_rating_created_at);

            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    private static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public ImageView avatarView;
        public ImageView ratingIndicator;
    }
}
