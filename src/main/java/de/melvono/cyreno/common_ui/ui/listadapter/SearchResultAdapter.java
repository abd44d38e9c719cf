/*
 * Feeds a list with mixed search hits, where each item is either a CFShow or a
 * CFUserProfileBasicInfo held as a plain Object. getView inflates or reuses a row, getViewHolder
 * caches the row's three child views in the row's tag, and fillDataIntoView copies an image URL,
 * title and subtitle from the entry into them. The ResourcesBackend created in the constructor
 * loads each row image into its ImageView through an ImageReceiver.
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
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.List;

/**
 * Adapter for search results, showing shows and user profiles.
 */
public class SearchResultAdapter extends ArrayAdapter<Object> {
    private static final String TAG = SearchResultAdapter.class.getSimpleName();
    /**
     * Created once per adapter from the context and shared by every row for image loading.
     */
    protected ResourcesBackend mImageManager;

    public SearchResultAdapter(final Context context, final int mCellView) {
        super(context, mCellView);
        mImageManager = new ResourcesBackendFactory(context).createBackend();
    }

    /**
     * Appends in list order; a null list adds nothing but still triggers notifyDataSetChanged, so
     * attached views redraw either way.
     */
    public void addAllItems(List<?> items) {
        if (items != null) {
            for (Object item : items) {
                add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Object entry = getItem(position);

        View workingView;
        ViewHolder viewHolder;

        Log.d(TAG, "getView " + position + " " + (convertView));

        // A null convertView means no recycled row is available, so the fixed search_result_item
        // layout is inflated without attaching it to parent; otherwise the recycled row is
        // refilled with this entry's data.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(R.layout.search_result_item, parent, false);
        } else {
            workingView = convertView;


        }

        viewHolder = getViewHolder(workingView);

        fillDataIntoView(viewHolder, entry);

        return workingView;
    }

    /**
     * Looks up the three child views once per inflated row and stores them as the row's tag; a
     * recycled row returns the stored holder, and a row whose tag is anything else gets a fresh
     * holder that replaces that tag.
     */
    private ViewHolder getViewHolder(final View workingView) {


        ViewHolder viewHolder;

        Object tag = workingView.getTag();

        // try to find View holder in converView
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.mainResult);
            viewHolder.subTitleView = (TextView) workingView.findViewById(R.id.subResult);
            viewHolder.imageView = (ImageView) workingView.findViewById(R.id.imagePreview);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    private void fillDataIntoView(ViewHolder viewHolder, final Object entry) {

        // These empty defaults are what an entry of neither known type shows, and its empty URL is
        // still handed to the image backend.
        String imgUrl = "";
        String title = "";
        String subTitle = "";

        if (entry instanceof CFShow) {
            final CFShow element = (CFShow) entry;
            imgUrl = element.getImage();
            title = element.getTitle();
            subTitle = element.getDescription();
        } else if (entry instanceof CFUserProfileBasicInfo) {
            final CFUserProfileBasicInfo user = (CFUserProfileBasicInfo) entry;
            imgUrl = user.getImage();
            title = user.getUser_screen_name();
            subTitle = user.getBio();
        }

        viewHolder.titleView.setText(title);
        viewHolder.subTitleView.setText(subTitle);


        // Each call creates a new ImageReceiver for this row's ImageView and asks the backend for
        // imgUrl; how and when the image arrives depends on the backend.
        mImageManager.retrieveImageResource(imgUrl, new ImageReceiver(viewHolder.imageView));
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView subTitleView;
    }

}
