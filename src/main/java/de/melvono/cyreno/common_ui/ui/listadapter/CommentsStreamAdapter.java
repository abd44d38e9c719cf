/*
 * Keeps a list of comments and builds one list row per comment, choosing how the row looks from
 * the comment's source and author. getItemViewType sorts each item into one of four types: product
 * placement, check-in, the current user's own comment or another user's comment. getView then
 * sends the first two types to getCheckinTypeView, which uses a shared check-in layout, and the
 * last two to getCommentTypeView, which uses one layout for own comments and another for everyone
 * else's. Each builder caches its child views in the row's tag and rebinds every field on each
 * call. addAll appends or prepends a batch of comments, and getAllAsMap indexes the current items
 * by id.
 */
package de.melvono.cyreno.common_ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Contains all comments as a list and handles the creation of the view item for the list.
 * <p/>
 * NOTE: The view for the single list item will be determined by the attributes of the
 * <code>CFComment</code> object.
 */
public class CommentsStreamAdapter extends ArrayAdapter<CFComment> implements Filterable {
    private final static String TAG = CommentsStreamAdapter.class.getSimpleName();
    /**
     * These constants are the values getItemViewType returns. They must stay in the range 0 to
     * getViewTypeCount() - 1, because the list uses them as indexes into its recycling pools.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_MY_COMMENT = 1;
    public static final int  TYPE_IWATCH_CI= 2;//CHECKIN
    public static final int  TYPE_IWATCH_PC= 3;//PRODUCT_PLACEMENT

    /**
     * Interface to the image manager that handles all image requests.
     */
    protected ResourcesBackend mImageManager;
    /**
     * The inflater simplifies access to xml description of the list protected items.
     */
    protected LayoutInflater mInflater;
    /**
     * ID of the current user needed to check if new comments were made by the same user when
     * displayed in the comments stream.
     */
    protected String userNumericId = "0";

    /**
     * userid replaces the "0" default even when it is null. A null id means getItemViewType never
     * classifies a comment as the user's own.
     */
    public CommentsStreamAdapter(Context context, int textViewResourceId,
            String userid) {
        super(context, textViewResourceId);
        this.userNumericId = userid;

        // create layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // create image manager
        mImageManager = new ResourcesBackendFactory(context).createBackend();

    }

    /**
     * Adds all comments to the list
     */
    public void addAll(List<CFComment> commentList, boolean toEnd) {
        // toEnd true adds the batch after the existing items in input order; false places the
        // whole batch, still in input order, in front of them.
        if (toEnd) {
            Log.d(TAG, "append to end");
            for (CFComment comment : commentList) {
                add(comment);
            }
        } else {
            Log.d(TAG, "prepend to beginning");

            // reversed input list
            for (ListIterator<CFComment> iter = commentList.listIterator(commentList.size()); iter
                    .hasPrevious(); ) {
                insert(iter.previous(), 0);
            }
        }


        // One refresh after the whole batch; an empty list only refreshes.
        notifyDataSetChanged();
    }

    /**
     * Access all items in a map.
     */
    public HashMap<String, CFComment> getAllAsMap() {
        HashMap<String, CFComment> map = new HashMap<String, CFComment>();
        // Items are keyed by comment id, so if two positions share an id, the later position's
        // comment replaces the earlier one in the map.
        for (int i = 0; i < this.getCount(); i++) {
            map.put(this.getItem(i).getId(), this.getItem(i));
        }

        return map;
    }

    /**
     * handles the recycling and the creation of a single view list item for a comment
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type selects both the builder and, for own comments, the layout. Because the type
        // count is 4, a recycled convertView always comes from a row of the same type, which the
        // tag casts in the builders rely on.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_COMMENT:
                convertView = getCommentTypeView(position, convertView, parent, false);
                break;
            case TYPE_MY_COMMENT:
                convertView = getCommentTypeView(position, convertView, parent, true);
                break;
            case TYPE_IWATCH_CI:
                // Check-ins and product placements share one builder, and the type passed in
                // decides how the comment text is trimmed.
                convertView = getCheckinTypeView(position, convertView, parent, getItemViewType(position));
                break;
            case TYPE_IWATCH_PC:
                convertView = getCheckinTypeView(position, convertView, parent, getItemViewType(position));
                break;
            default:
                convertView = getCommentTypeView(position, convertView, parent, false);
                break;
        }

        return convertView;
    }


    /**
     * dynamic Layout initialisation and data filler for CommentsTypeView
     */
    protected View getCommentTypeView(int position, View convertView, ViewGroup parent, boolean viewOwn) {
        View v = convertView;
        boolean ratingVisible = false, replyVisible;
        CyrenoCommentViewHolder cfViewHolder;
        // get data
        CFComment comment = getItem(position);

        // Ratings > 0?
        ratingVisible = (comment.getDownvotes() + comment.getUpvotes() > 0);

        // Reply-To or own Comment
        replyVisible = ((comment.getIn_reply_to_id().equals("None") || comment
                .getIn_reply_to_id().equals("0"))) ? false : true;

        // Reply-Count > 0 ?
        replyVisible = replyVisible || (comment.getReply_count() > 0);

        int ratingsVisibility = ratingVisible ? View.VISIBLE : View.GONE;
        int conversationVisibility = replyVisible ? View.VISIBLE : View.GONE;

        // viewOwn picks the layout only at inflation, since a recycled row of the same type
        // already has the matching layout and holder.
        if (v == null) {

            if (viewOwn) {
                v = mInflater.inflate(R.layout.my_commentsingle, parent, false);
            } else {
                v = mInflater.inflate(R.layout.commentsingle, parent, false);
            }

            cfViewHolder = new CyrenoCommentViewHolder();
            cfViewHolder.messageView = (TextView) v.findViewById(R.id.commentText);
            cfViewHolder.avatarView = (ImageView) v.findViewById(R.id.avatar);
            cfViewHolder.nameView = (TextView) v.findViewById(R.id.name);
            cfViewHolder.timeView = (TextView) v.findViewById(R.id.commentTime);

            cfViewHolder.cfView = (ImageView) v.findViewById(R.id.cc);
            cfViewHolder.twView = (ImageView) v.findViewById(R.id.tw);
            cfViewHolder.fbView = (ImageView) v.findViewById(R.id.fb);

            cfViewHolder.ratingsView = (ImageView) v.findViewById(R.id.rating);
            cfViewHolder.conversationView = (ImageView) v
                    .findViewById(R.id.conversation);

            // use the tag to keep the view holder object
            v.setTag(cfViewHolder);
        } else {
            // This cast assumes the recycled row was built by this method, which holds because
            // check-in rows belong to other view types and are recycled separately.
            cfViewHolder = (CyrenoCommentViewHolder) v.getTag();
        }

        // Every field and visibility is set on each call, since a recycled row still shows the
        // previous comment's data.
        cfViewHolder.messageView.setText(comment.getText());
        cfViewHolder.nameView.setText(comment.getUser().getUser_screen_name());

        // The avatar is requested from the resources backend with a receiver bound to this row's
        // avatar view.
        mImageManager.retrieveImageResource(comment.getUser().getImage(), new ImageReceiver(cfViewHolder.avatarView));
        cfViewHolder.ratingsView.setVisibility(ratingsVisibility);
        cfViewHolder.conversationView.setVisibility(conversationVisibility);

        java.util.Date dateString = comment.getCreated_at();
        cfViewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(dateString));

        // The cyreno icon shows when posted to cyreno or sourced from CC. posted_to is
        // matched against the enum constant names.
        if (comment
                .getPosted_to()
                .contains(CFComment.PostedTo.cyreno.name()
                ) ||
                comment
                        .getSource()
                        .equals(ChatSystemType.CC)) {
            cfViewHolder.cfView.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility so that an icon from the row's previous comment does
            // not remain.
            cfViewHolder.cfView.setVisibility(View.GONE);
        }

        // The Twitter icon follows the cyreno rule: it shows if posted_to names twitter or the
        // comment came from the TW source.
        if (comment
                .getPosted_to()
                .contains(CFComment.PostedTo.twitter
                        .name()
                ) ||
                comment
                        .getSource()
                        .equals(ChatSystemType.TW)) {
            cfViewHolder.twView.setVisibility(View.VISIBLE);
        } else {
            cfViewHolder.twView.setVisibility(View.GONE);
        }

        // The Facebook icon depends only on posted_to; no source value shows it.
        if (comment
                .getPosted_to()
                .contains(CFComment.PostedTo.facebook.name()
                )
                ) {
            cfViewHolder.fbView.setVisibility(View.VISIBLE);
        } else {
            cfViewHolder.fbView.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * dynamic Layout initialisation and data filler for CheckinTypeView and ProduktplatzierungView
     */
    protected View getCheckinTypeView(int position, View convertView, ViewGroup parent, int filterType) {

        View v = convertView;
        CheckinViewHolder checkinViewHolder;
        String name;
        // get data
        CFComment comment = getItem(position);

        if (v == null) {

            v = mInflater.inflate(R.layout.comment_stream_iwatch_checkin, parent, false);

            checkinViewHolder = new CheckinViewHolder();
            checkinViewHolder.messageView = (TextView) v.findViewById(R.id.commentText);
            checkinViewHolder.avatarView = (ImageView) v.findViewById(R.id.avatar);
            checkinViewHolder.nameView = (TextView) v.findViewById(R.id.name);
            checkinViewHolder.timeView = (TextView) v.findViewById(R.id.commentTime);

            // use the tag to keep the view holder object
            v.setTag(checkinViewHolder);
        } else {
            checkinViewHolder = (CheckinViewHolder) v.getTag();
        }
        // Both branches fill the name, time and avatar the same way and differ only in how the
        // message text is shortened.
        if (filterType == TYPE_IWATCH_CI) {
            // An empty screen name falls back to the username.
            if (comment.getUser().getUser_screen_name().length() == 0) {
                name = comment.getUser().getUsername();
            } else {
                name = comment.getUser().getUser_screen_name();
            }
            checkinViewHolder.nameView.setText(name);

            java.util.Date dateString = comment.getCreated_at();
            checkinViewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(dateString));

            mImageManager.retrieveImageResource(comment.getUser().getImage(), new ImageReceiver(checkinViewHolder.avatarView));

            // Text is cut just before "via @" and ends with a period. For "Watching Show via
            // @app", the match is at 14, substring(0, 13) gives "Watching Show", and the row shows
            // "Watching Show.". The -1 drops the character before "via", usually a space. Text
            // that starts with "via @" (index 0) is shown unchanged.
            if (comment.getText().indexOf("via @") > 0) {
                checkinViewHolder.messageView.setText(comment.getText().substring(0, comment.getText().indexOf("via @")-1) + ".");
            } else {
                checkinViewHolder.messageView.setText(comment.getText());
            }
        } else {
            Log.d(TAG, "");
            if (comment.getUser().getUser_screen_name().length() == 0) {
                name = comment.getUser().getUsername();
            } else {
                name = comment.getUser().getUser_screen_name();
            }
            checkinViewHolder.nameView.setText(name);

            java.util.Date dateString = comment.getCreated_at();
            checkinViewHolder.timeView.setText(DateHelper.calculateCommentTypeDates(dateString));

            mImageManager.retrieveImageResource(comment.getUser().getImage(), new ImageReceiver(checkinViewHolder.avatarView));

            // Text is cut at the first "http": "Great shirt http..." becomes "Great shirt " with
            // the trailing space kept. Text that starts with "http" stays whole because the index
            // must be greater than 0.
            if (comment.getText().indexOf("http") > 0) {
                checkinViewHolder.messageView.setText(comment.getText().substring(
                        0,
                        comment.getText().indexOf("http")));
            } else {
                checkinViewHolder.messageView.setText(comment.getText());
            }
        }
        return v;
    }

    /**
     * Returns the view type of the comment based on the attributes.
     */
    @Override
    public int getItemViewType(int position) {
        // The source checks come before the author check, so the user's own check-ins and product
        // placements still get types 2 and 3 rather than TYPE_MY_COMMENT.
        CFComment cmnt = getItem(position);
        cmnt.getPosted_to();
        String uID = cmnt.getUser().getUser_id();
        cmnt.getId_tw();
        ChatSystemType chatSystemType = cmnt.getSource();
        if (chatSystemType.equals(ChatSystemType.PC)) {
            return TYPE_IWATCH_PC;
        } else if (chatSystemType.equals(ChatSystemType.CI)) {
            return TYPE_IWATCH_CI;
        } else if (userNumericId != null && userNumericId.equals(uID)) {
            return TYPE_MY_COMMENT;
        }

        return TYPE_COMMENT;
    }

    /**
     * Returns how many different view types an item can have.
     */
    @Override
    public int getViewTypeCount() {
        // Four types, one for each TYPE_ constant, so that each type gets its own recycling pool.
        return 4;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    private class CommentsStreamFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }
    }

    /**
     * Contains all elements of the comment view item.
     * <p/>
     * NOTE: this reduces the need to use the findViewById() as this is a heavy and slow operation.
     */
    private static class CyrenoCommentViewHolder {

        public TextView nameView;

        public TextView timeView;

        public ImageView avatarView;

        public TextView messageView;

        /**
         * Icons for where the comment was posted or came from; getCommentTypeView sets each one's
         * visibility on every bind.
         */
        public ImageView cfView;

        public ImageView twView;

        public ImageView fbView;

        /**
         * Indicators shown when the comment has ratings or belongs to a conversation.
         */
        public ImageView ratingsView;

        public ImageView conversationView;

    }

    /**
     * Contains all elements for the iWatched CheckIn stream view item.
     */
    private static class CheckinViewHolder {

        /**
         * Check-in and product placement rows only have name, time, avatar and text, so this
         * holder has no icon views.
         */
        public TextView nameView;

        public TextView timeView;

        public ImageView avatarView;

        public TextView messageView;
    }

}
