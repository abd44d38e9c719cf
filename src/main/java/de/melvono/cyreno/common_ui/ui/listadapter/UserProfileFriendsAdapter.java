/*
 * Lists a user's friends, one CFUserProfileBasicInfo per row, with avatar, screen name, bio and
 * one icon marking where the friend comes from. getView inflates or reuses a row, gets the six
 * child views from getViewHolder's tag cache, and loads the avatar through the ResourcesBackend
 * built in the constructor. It then picks exactly one source icon by comparing getSource with
 * lowercase ChatSystemType names.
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
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.List;

public class UserProfileFriendsAdapter extends ArrayAdapter<CFUserProfileBasicInfo> {

    /**
     * Row layout resource; it must hold the avatar, name, bio, cc, tw and fb ids that
     * getViewHolder looks up.
     */
    private int mCellView;

    protected ResourcesBackend mImageManager;

    public UserProfileFriendsAdapter(Context context, int mCellView) {
        super(context, mCellView);
        mImageManager = new ResourcesBackendFactory(context).createBackend();
        this.mCellView = mCellView;

    }

    /**
     * Appends each friend in order and redraws once at the end; items must not be null.
     */
    public void addAll(List<CFUserProfileBasicInfo> items) {
        for (CFUserProfileBasicInfo item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CFUserProfileBasicInfo entry = getItem(position);


        // get work view
        View workingView;
        if (convertView == null) {
            LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = l.inflate(mCellView, parent, false);
        } else {
            workingView = convertView;
        }

        ViewHolder viewHolder = getViewHolder(workingView);

        // Content
        mImageManager.retrieveImageResource(entry.getImage(), new ImageReceiver(viewHolder.avatarView));
        viewHolder.nameView.setText(entry.getUser_screen_name());
        viewHolder.bioView.setText(entry.getBio());

        // Show the icon of the friend's source
        viewHolder.twitterIcon.setVisibility(View.GONE);
        viewHolder.facebookIcon.setVisibility(View.GONE);
        viewHolder.cyrenoIcon.setVisibility(View.GONE);
        // getSource must be non-null because equals is called on it. The match is exact and case
        // sensitive: TW.name() lowercased is "tw", so a source of "tw" shows twitterIcon.
        if(entry.getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
            viewHolder.twitterIcon.setVisibility(View.VISIBLE);
        } else if(entry.getSource().equals(ChatSystemType.FB.name().toLowerCase())) {
            viewHolder.facebookIcon.setVisibility(View.VISIBLE);
        } else  {
            // Any source other than the two lowercase names, including an empty one, shows
            // cyrenoIcon.
            viewHolder.cyrenoIcon.setVisibility(View.VISIBLE);
        }

        return workingView;
    }

    /**
     * Caches the six child views in the row's tag on first use, so later calls on the same row
     * skip findViewById; a tag that is not a ViewHolder is replaced.
     */
    private ViewHolder getViewHolder(View workingView) {


        ViewHolder viewHolder;

        Object tag = workingView.getTag();

        // try to find View holder in converView
        if (tag == null || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) workingView.findViewById(R.id.user_profile_friend_avatar);
            viewHolder.nameView = (TextView) workingView.findViewById(R.id.user_profile_friend_name);
            viewHolder.cyrenoIcon = (ImageView) workingView.findViewById(R.id.cc);
            viewHolder.twitterIcon = (ImageView) workingView.findViewById(R.id.tw);
            viewHolder.facebookIcon = (ImageView) workingView.findViewById(R.id.fb);
            viewHolder.bioView = (TextView) workingView.findViewById(R.id.user_profile_friend_bio);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }

    private static class ViewHolder {
        public ImageView avatarView;
        public TextView  nameView;
        public ImageView facebookIcon;
        public ImageView cyrenoIcon;
        public ImageView twitterIcon;
        public TextView bioView;
    }
}
