/*
 * Shows a list of CFTwitterComment items, one row per comment, using a layout resource supplied by
 * the caller. getView gets a row from getWorkingView, pulls its five child views through
 * getViewHolder (cached in the row's plain tag), and fills in text, author name, avatar, time and
 * an always visible icon. Avatars load through the ResourcesBackend built in the constructor, and
 * each row also carries its comment id under a keyed tag.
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
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.List;

public class TwitterCommentsAdapter extends ArrayAdapter<CFTwitterComment> {
    private static final String TAG = CommentsStreamAdapter.class.getSimpleName();

    private Context context;
    /**
     * Layout inflated for each new row; it must contain the commentText, avatar, name, commentTime
     * and tw ids that getViewHolder looks up.
     */
    private final int singleCommentItemLayoutResource;

    protected ResourcesBackend mImageManager;

    public TwitterCommentsAdapter(Context context, int singleCommentItemLayoutResource) {
        super(context, singleCommentItemLayoutResource);
        this.context = context;
        this.singleCommentItemLayoutResource = singleCommentItemLayoutResource;
        mImageManager = new ResourcesBackendFactory(context).createBackend();
    }


    /**
     * Appends each comment in order and redraws once at the end; items must not be null, because
     * the loop iterates it directly.
     */
    public void addAll(List<CFTwitterComment> items) {
        for (CFTwitterComment item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(v);

        CFTwitterComment entry = getItem(position);

        // Fill in content of the item.
        viewHolder.messageView.setText(entry.getText());
        viewHolder.nameView.setText(entry.getFrom_user_name());

        // The avatar view's plain tag is set to the image URL, which is separate from the
        // ViewHolder tag kept on the row view v.
        viewHolder.avatarView.setTag(entry.getProfile_image_url());
        mImageManager.retrieveImageResource(entry.getProfile_image_url(), new ImageReceiver(viewHolder.avatarView));
        // DateHelper.calculateCommentTypeDates turns the raw created_at value into the text shown
        // as the comment time.
        viewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(entry.getCreated_at()));
        // Set visible on every call, so a recycled row always shows the icon.
        viewHolder.twView.setVisibility(View.VISIBLE);
        // Stored under the R.string.commentId key, which keeps it apart from the unkeyed
        // ViewHolder tag so both survive on the same row.
        v.setTag(R.string.commentId, entry.getId_str());

        return v;
    }

    private View getWorkingView(View convertView) {
        View workingView;

        // get work view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(singleCommentItemLayoutResource, null);
        } else {
            workingView = convertView;
        }


        return workingView;
    }

    /**
     * Caches the five child views in the row's tag so findViewById runs once per inflated row; any
     * tag that is not a ViewHolder is replaced by a new holder.
     */
    private ViewHolder getViewHolder(View SingleCommentItem) {

        ViewHolder viewHolder;


        Object tag = SingleCommentItem.getTag();

        // try to find View holder in converView
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.messageView = (TextView) SingleCommentItem.findViewById(R.id.commentText);
            viewHolder.avatarView = (ImageView) SingleCommentItem.findViewById(R.id.avatar);
            viewHolder.nameView = (TextView) SingleCommentItem.findViewById(R.id.name);
            viewHolder.timeView = (TextView) SingleCommentItem.findViewById(R.id.commentTime);
            viewHolder.twView = (ImageView) SingleCommentItem.findViewById(R.id.tw);
            SingleCommentItem.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    private static class ViewHolder {

        public TextView messageView;
        public TextView timeView;
        public TextView nameView;
        public ImageView avatarView;
        public ImageView twView;

    }
}
