/*
 * Shows a single comment's details with app-specific user badges. onCreate fetches the shared
 * ImageManager and the VIP user map from the application's data manager, so both fields must be
 * set before the avatar is drawn. onCreateView tiles the striped action bar background across the
 * inherited action panel container. initView toggles the verified icon, and displayUserAvatar
 * shows a VIP image in place of the user's own.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.melvono.cyreno.common_ui.ui.CFUIHelper;
import de.melvono.cyreno.common_ui.ui.fragment.CommentDetailsFragment;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.data.CFVipUser;

import java.util.HashMap;

public class YtittyCommentDetailsFragment extends CommentDetailsFragment {
	
	private ImageManager imageManager;
	/**
	 * VIP entries keyed by user id; matched against the comment author's id in displayUserAvatar.
	 */
	private HashMap<String, CFVipUser> mVipUser;

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageManager = ImageManager.getInstance(getActivity());
		mVipUser = ((YtittyApplication) getActivity().getApplication()).getDataManager().getVipUser();
	}
	
	@Override
	protected int getLayout() {
		return R.layout.comment_details_fragment;
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	CFUIHelper.setRepeatDrawableCompatibility(getActivity(), R.drawable.actionbar_striped_bg, mActionPanelContainer);
    	return view;
    }	 
        
    
    @Override
    protected void initView() {
    	super.initView();
    	
    	// The view can be null before creation or after destruction, so the icon lookup is skipped
    	// then.
    	if (getView() != null) {
        	ImageView verifiedimage = (ImageView) getView().findViewById(R.id.verifiedIcon);
        	if (mComment.getUser().isIs_verified()) {
        		verifiedimage.setVisibility(View.VISIBLE);
        	}
        	else {
        		// GONE rather than INVISIBLE, so the icon takes no layout space for unverified
        		// users.
        		verifiedimage.setVisibility(View.GONE);
        	}
    	}
    }
    
    // override to support vip-user icon
    @Override
    protected void displayUserAvatar() {
		ImageView imageView = (ImageView)getView().findViewById(R.id.comment_details_user_avatar);
		// For a VIP author the overlay is hidden and the VIP URL is used. Otherwise the overlay
		// keeps its layout state and the user's own image loads.
		if (mVipUser.containsKey(mComment.getUser().getUser_id())) {
			getView().findViewById(R.id.avatar_overlay).setVisibility(View.GONE);
			imageManager.displayImage(
					mVipUser.get(mComment.getUser().getUser_id()).getUrl(), imageView);	
		}
		else {
			imageManager.displayImage(mComment.getUser().getImage(), imageView);	
		}
    }
}
