/*
 * Lists a user's comments (CFComment) and ratings of comments (CFCommentRating) with avatar, user
 * name, text, time and show title. For a rating, every value comes from the rated comment returned
 * by getComment_dump rather than from the rating itself. Show titles are looked up by slug in
 * showMap, which setShowMap fills, and getViewHolder caches the five child views in each row's
 * tag.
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
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFShow;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileCommentsAndRatingsAdapter extends ArrayAdapter<Object> {
    private static final String TAG = UserProfileCommentsAndRatingsAdapter.class.getSimpleName();

    /**
     * Row layout resource, inflated for each new row in getView.
     */
    private int mCellView;

    protected ResourcesBackend mImageManager;
    /**
     * Show lookup by slug, shared by both entry types in getView.
     */
    private Map<String, CFShow> showMap;

    public UserProfileCommentsAndRatingsAdapter(Context context, int mCellView) {
        super(context, mCellView);
        this.mCellView = mCellView;
        mImageManager = new ResourcesBackendFactory(context).createBackend();
        showMap = new HashMap<String, CFShow>();
    }

    /**
     * Appends items of any type and redraws once; items must not be null.
     */
    public void addAll(List<?> items) {
        for (Object item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so callers that change it also change later title lookups.
     */
    public Map<String, CFShow> getShowMap()
    {
        return showMap;
    }

    /**
     * Adds or replaces shows by slug without clearing earlier ones and without notifying, so rows
     * already drawn change only on the next redraw.
     */
    public void setShowMap(List<CFShow> shows)
    {
        for (CFShow s : shows)
        {
            showMap.put(s.getSlug(), s);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object entry = getItem(position);

        // get work view
        View workingView;
        if (convertView == null) {
            LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = l.inflate(mCellView, parent, false);
        } else {
            workingView = convertView;
        }

        ViewHolder viewHolder = getViewHolder(workingView);

        // datasource: CFComment
        if(entry instanceof CFComment)
        {
            CFComment comment = (CFComment) entry;
            // The comment's user must be non-null, since avatar and screen name both read through
            // getUser.
            mImageManager.retrieveImageResource(comment.getUser().getImage(), new ImageReceiver(viewHolder.avatarView));
            viewHolder.userName.setText(comment.getUser().getUser_screen_name());
            viewHolder.commentText.setText(comment.getText());
            viewHolder.commentTime.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));
            CFShow s = showMap.get(comment.getShow_slug());
            // The title is cleared when no show matches, so a recycled row never keeps the title
            // from its previous entry; an unknown slug yields an empty showTitle.
            if (s != null)
            {
                viewHolder.showTitle.setText(s.getTitle());
            } else {
                viewHolder.showTitle.setText("");
            }
        // datasource: CFCommentRating (comments)
        } else if (entry instanceof CFCommentRating)
        {
            CFCommentRating rating = (CFCommentRating) entry;
            // Same fields as the CFComment branch, read from the rated comment; getComment_dump
            // and its user must both be non-null.
            mImageManager.retrieveImageResource(rating.getComment_dump().getUser().getImage(), new ImageReceiver(viewHolder.avatarView));
            viewHolder.userName.setText(rating.getComment_dump().getUser().getUser_screen_name());
            viewHolder.commentText.setText(rating.getComment_dump().getText());
            viewHolder.commentTime.setText(DateHelper.calculateCommentTypeDates(rating.getComment_dump().getCreated_at()));
            CFShow s = showMap.get(rating.getComment_dump().getShow_slug());
            if (s != null)
            {
                viewHolder.showTitle.setText(s.getTitle());
            } else {
                viewHolder.showTitle.setText("");
            }
        }
        return workingView;
    }

    /**
     * Looks the five child views up once per inflated row and keeps them in its tag; a tag that is
     * not a ViewHolder is replaced.
     */
    private ViewHolder getViewHolder(View workingView) {


        ViewHolder viewHolder;

        Object tag = workingView.getTag();

        // try to find View holder in converView
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.userName = (TextView) workingView.findViewById(R.id.userName);
            viewHolder.avatarView = (ImageView) workingView.findViewById(R.id.avatar);
            viewHolder.commentTime = (TextView) workingView.findViewById(R.id.commentTime);
            viewHolder.commentText = (TextView) workingView.findViewById(R.id.commentText);
            viewHolder.showTitle = (TextView) workingView.findViewById(R.id.showTitle);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    private static class ViewHolder {
        public TextView userName;
        public TextView showTitle;
        public ImageView avatarView;
        public TextView commentTime;
        public TextView commentText;
    }
}
