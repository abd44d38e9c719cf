/*
 * Lists a user's check-ins (CFComment) and show ratings (CFShowRating) in one row layout. Neither
 * entry type carries the show's image or title, so each row looks its show up by slug in showMap,
 * which callers fill through setShowMap. getView inflates or reuses a row, takes the four child
 * views from getViewHolder's tag cache, and sets image, title, time and rating level from the
 * entry and its matched show.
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
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileCheckinsAndRatingsAdapter extends ArrayAdapter<Object> {
    private static final String TAG = UserProfileCheckinsAndRatingsAdapter.class.getSimpleName();

    private Context context;
    /**
     * Row layout resource, inflated for every new row in getView.
     */
    private int mCellView;

    protected ResourcesBackend mImageManager;
    /**
     * Keyed by show slug; getView finds nothing for a slug that was never added.
     */
    private Map<String, CFShow> showMap;

    public UserProfileCheckinsAndRatingsAdapter(Context context, int mCellView) {
        super(context, mCellView);
        this.context = context;
        this.mCellView = mCellView;
        mImageManager = new ResourcesBackendFactory(context).createBackend();
        showMap = new HashMap<String, CFShow>();
    }



    /**
     * Appends items of any type and redraws; getView only draws CFComment and CFShowRating
     * entries.
     */
    public void addAll(List<?> items) {
        for (Object item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds to the existing map without clearing it, so a repeated slug keeps the last show given.
     * It does not call notifyDataSetChanged, so rows already drawn pick up new shows only when the
     * adapter next redraws, for example after addAll.
     */
    public void setShowMap(List<CFShow> shows)
    {
        for (CFShow s : shows)
        {
            showMap.put(s.getSlug(), s);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect later getView lookups.
     */
    public Map<String, CFShow> getShowMap()
    {
        return showMap;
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

        // datasource: CFComment (checkedIns)
        if(entry instanceof CFComment)
        {
            CFComment comment = (CFComment) entry;
            // A check-in has no mark, so the rating image is set to level 0 before the show
            // lookup, which also resets a level left behind by a recycled rating row.
            viewHolder.ratingBar.setImageLevel(0);
            // If no show has this slug, none of the row's show views are set in this call.
            CFShow show = showMap.get(comment.getShow_slug());

            if (show != null)
            {
                mImageManager.retrieveImageResource(show.getImage(), new ImageReceiver(viewHolder.showImage));
                viewHolder.showTitle.setText(show.getTitle());
                // Check-in times get the watched-shows prefix string and a space before the
                // formatted created_at date, while rating rows show the date alone.
                viewHolder.timeView.setText(context.getString(R.string.user_profile_watched_shows_time_prefix) + " " + DateHelper.dateHelperUserProfileShowTimestamp(context, comment.getCreated_at()));
            }
        }
        // datasource: CFShowRating [ratings]
        else if (entry instanceof CFShowRating)
        {
            CFShowRating rating = (CFShowRating) entry;
            CFShow show = showMap.get(rating.getShow_slug());

            if (show != null)
            {
                mImageManager.retrieveImageResource(show.getImage(), new ImageReceiver(viewHolder.showImage));
                viewHolder.showTitle.setText(show.getTitle());
                viewHolder.timeView.setText(DateHelper.dateHelperUserProfileShowTimestamp(context, rating.getTimestamp()));
                // The mark becomes the drawable level of the rating image, so the rating_bar
                // drawable decides how each mark value looks.
                viewHolder.ratingBar.setImageLevel(rating.getMark());

            }
        }
        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {


        ViewHolder viewHolder;

        Object tag = workingView.getTag();

        // try to find View holder in converView
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.showImage = (ImageView) workingView.findViewById(R.id.user_profile_show_image);
            viewHolder.showTitle = (TextView) workingView.findViewById(R.id.user_profile_show_title);
            viewHolder.timeView = (TextView) workingView.findViewById(R.id.user_profile_entry_time);
            viewHolder.ratingBar = (ImageView) workingView.findViewById(R.id.rating_bar);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    private static class ViewHolder {
        public ImageView showImage;
        public TextView showTitle;
        public TextView timeView;
        public ImageView ratingBar;
    }
}
