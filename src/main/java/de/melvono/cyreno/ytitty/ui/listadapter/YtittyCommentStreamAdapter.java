/*
 * Adds two row types to CommentsStreamAdapter for comments whose author id is a key of the VIP map
 * from the application's data manager. getItemViewType tags those comments 4, or 5 when the author
 * is the signed-in user in userNumericId, and getView sends them to getVipCommentTypeView while
 * every other type goes to the superclass. getVipCommentTypeView inflates the VIP layouts and
 * takes the avatar URL from the CFVipUser record. The overridden getCommentTypeView fills regular
 * rows with a verified badge and the comment user's own image. Both row builders reuse convertView
 * through a holder kept in the view tag.
 */
package de.melvono.cyreno.ytitty.ui.listadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.ui.listadapter.CommentsStreamAdapter;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.data.CFVipUser;

import java.util.HashMap;

/**
 * comment stream adapter that shows comments of vip users with their own layouts
 * 
 */

public class YtittyCommentStreamAdapter extends CommentsStreamAdapter {
	
	/**
	 * Both ids must stay below getViewTypeCount, which returns 6, because a list requires every
	 * type id to be under that count.
	 */
	public static final int TYPE_VIP_COMMENT = 4;
	public static final int TYPE_VIP_OWN_COMMENT = 5;
	
	
	/**
	 * Holds the child views of a regular comment row, found once at inflation and stored as the
	 * row's tag so that a recycled row skips the findViewById lookups.
	 */
	private static class YtittyCommentViewHolder{
		public ImageView avatarView;
		public TextView nameView;
		public TextView messageView;
		public TextView timeView;
		public ImageView verifiedIcon;
		public ImageView ratingsView;
		public ImageView conversationView;
	};
	
	/**
	 * Mirrors YtittyCommentViewHolder without a verified badge, since getVipCommentTypeView binds
	 * none.
	 */
	private static class VipCommentViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView messageView;
		public TextView timeView;
		public ImageView ratingsView;
		public ImageView conversationView;
	}

	/**
	 * Keyed by user id; whether a comment's author id is a key here is all that decides if it gets
	 * a VIP row.
	 */
	private HashMap<String, CFVipUser> mVipUser;
	private YtittyApplication mApp;
	private ImageManager imageManager;
	
	public YtittyCommentStreamAdapter(Context context, int textViewResourceId, String userNumericId, YtittyApplication app) {
		super(context, textViewResourceId, userNumericId);
		mApp = app;
		mVipUser = mApp.getDataManager().getVipUser();
		imageManager = ImageManager.getInstance(getContext());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch(getItemViewType(position)){
			case TYPE_VIP_COMMENT:
				return getVipCommentTypeView(position, convertView, parent, false);
				
			case TYPE_VIP_OWN_COMMENT:
				return getVipCommentTypeView(position, convertView, parent, true);
			default:
				return super.getView(position, convertView, parent);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		final CFComment cmt = getItem(position);
		// An author id in the map that equals userNumericId gives 5, an id in the map with a
		// different or null userNumericId gives 4, and an absent id falls back to the superclass
		// type.
		return (mVipUser.containsKey(cmt.getUser().getUser_id()))
				? ((userNumericId != null && userNumericId.equals(cmt.getUser().getUser_id()))
						? TYPE_VIP_OWN_COMMENT
						: TYPE_VIP_COMMENT)
				: super.getItemViewType(position);
	}
	
	
	@Override
	public int getViewTypeCount() {
		// Covers type ids 0 through 5, so the VIP ids 4 and 5 fall inside the allowed range.
		return 6;
	}
	
	@Override
	protected View getCommentTypeView(int position, View convertView,
			ViewGroup parent , boolean isOwn) {
		View v = convertView;        
        final CFComment comment = getItem(position);
        YtittyCommentViewHolder holder;
        // The rating icon shows only when at least one vote exists: 0 up and 0 down hides it,
        // while 2 up and 1 down shows it.
        final boolean hasRating = ((comment.getDownvotes() + comment.getUpvotes() > 0)? true: false); 
        // The conversation icon hides only for a top-level comment, whose reply id is the literal
        // "None", that has no replies; a reply, or a top-level comment with 3 replies, shows it.
        final boolean conversation = ((comment.getIn_reply_to_id().equals("None") && comment.getReply_count()<=0)? false:true);
        final int ratingVisibility, conversationVisibility;
        if(hasRating) ratingVisibility = View.VISIBLE;
        else ratingVisibility = View.GONE;
        if(conversation) conversationVisibility = View.VISIBLE;
        else conversationVisibility = View.GONE;
        // A null convertView means a fresh row, so the layout is chosen by isOwn and a holder is
        // built and stored as the tag; otherwise the holder from an earlier call is read back.
        if (v == null) {
        	
			if (isOwn) {
				v = mInflater.inflate(R.layout.my_commentsingle,parent, false);
			} else {
				v = mInflater.inflate(R.layout.commentsingle,parent, false);
			}
			holder = new YtittyCommentViewHolder();
			holder.messageView = (TextView) v.findViewById(R.id.commentText);
            holder.avatarView = (ImageView) v.findViewById(R.id.avatar);
            holder.nameView = (TextView) v.findViewById(R.id.name);
            holder.timeView = (TextView) v.findViewById(R.id.commentTime);
            holder.verifiedIcon = (ImageView) v.findViewById(R.id.verifiedIcon);
            holder.ratingsView = (ImageView) v.findViewById(R.id.rating);
            holder.conversationView = (ImageView) v.findViewById(R.id.conversation);
            v.setTag(holder);
        } else {
            holder = (YtittyCommentViewHolder) v.getTag();
        }
        holder.messageView.setText(comment.getText());
        holder.nameView.setText(comment.getUser().getUser_screen_name());
        imageManager.displayImage(comment.getUser().getImage(), holder.avatarView);
        // Visibility is set on every bind, not only at inflation, because a recycled row may still
        // carry the previous comment's state.
        holder.ratingsView.setVisibility(ratingVisibility);
        holder.conversationView.setVisibility(conversationVisibility);
        holder.timeView.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));
        // The badge is reset both ways for the same reason: a recycled row could otherwise keep an
        // earlier verified user's icon.
        if(comment.getUser().isIs_verified())
        	holder.verifiedIcon.setVisibility(View.VISIBLE);
        else 
        	holder.verifiedIcon.setVisibility(View.GONE);
        return v;
	}
	
	public View getVipCommentTypeView(int position, View convertView, ViewGroup parent, boolean isOwn) {
		View v = convertView;        
        CFComment comment = getItem(position);
        VipCommentViewHolder holder;
        boolean hasRating = ((comment.getDownvotes() + comment.getUpvotes() > 0)? true: false); 
        boolean conversation = ((comment.getIn_reply_to_id().equals("None") && comment.getReply_count()<=0)? false:true);
        int ratingVisibility, conversationVisibility;
        if(hasRating) ratingVisibility = View.VISIBLE;
        else ratingVisibility = View.GONE;
        if(conversation) conversationVisibility = View.VISIBLE;
        else conversationVisibility = View.GONE;
        // Ids 4 and 5 are separate view types, so a recycled convertView here came from a VIP
        // layout and its tag is a VipCommentViewHolder.
        if (v == null) {
			if (isOwn) {
				v = mInflater.inflate(R.layout.ytitty_vip_own_comment_layout, parent, false);
			} else {
				v = mInflater.inflate(R.layout.ytitty_vip_comment_layout, parent, false);
			}
			holder = new VipCommentViewHolder();
			holder.messageView = (TextView) v.findViewById(R.id.commentText);
            holder.avatarView = (ImageView) v.findViewById(R.id.avatar);
            holder.nameView = (TextView) v.findViewById(R.id.name);
            holder.timeView = (TextView) v.findViewById(R.id.commentTime);
            holder.ratingsView = (ImageView) v.findViewById(R.id.rating);
            holder.conversationView = (ImageView) v.findViewById(R.id.conversation);
            v.setTag(holder);
        } else {
            holder = (VipCommentViewHolder) v.getTag();
        }
        holder.messageView.setText(comment.getText());
        holder.nameView.setText(comment.getUser().getUser_screen_name());
        // The avatar comes from the VIP record's URL rather than the comment user's image. getView
        // routes here only for ids present in mVipUser, so the lookup finds an entry.
        imageManager.displayImage(mVipUser.get(comment.getUser().getUser_id()).getUrl(), holder.avatarView);
        holder.ratingsView.setVisibility(ratingVisibility);
        holder.conversationView.setVisibility(conversationVisibility);
        holder.timeView.setText(DateHelper.calculateCommentTypeDates(comment.getCreated_at()));
        return v;
	}
}
