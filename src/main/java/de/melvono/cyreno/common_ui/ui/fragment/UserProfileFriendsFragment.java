/*
 * Lists basic user profiles for one info item type taken from a "params" bundle. onCreate turns
 * "infoItemType" into an enum. For following and followers it takes the ready-made list from the
 * bundle, and onViewCreated puts that list into the adapter. Tapping an entry opens that user's
 * profile with a copy of the params bundle.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItemType;
import de.melvono.cyreno.common_ui.ui.listadapter.UserProfileFriendsAdapter;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.util.List;

public class UserProfileFriendsFragment extends CFListFragment {

	private UserProfileFriendsAdapter mAdapter;
	private Bundle mInitBundle;
	private List<CFUserProfileBasicInfo> mItemList;
	private boolean mLoadNew;
	private UserProfileInfoItemType mType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
		}else {
			mInitBundle = getArguments().getBundle("params");
		}
		
		
		
		// Enum.valueOf throws if "infoItemType" is missing or names no constant, so callers must
		// set it.
		mType = Enum.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
		
		// The adapter is created in onCreate, so it and its entries outlive a recreated view.
		mAdapter = new UserProfileFriendsAdapter(getActivity(), R.layout.user_profile_friends_list_cell);
		// Following and follower lists arrive with the arguments; other types are loaded anew
		switch (mType) {
		case TOTAL_FOLLOWING:
			mItemList = mInitBundle.getParcelableArrayList("total_following");
			mLoadNew = false;
			break;
		case TOTAL_FOLLOWERS:
			mItemList = mInitBundle.getParcelableArrayList("total_followers");
			mLoadNew = false;
			break;
		default:
			mLoadNew = true;
			break;
		}
	}
	
	@Override
	public void onFragmentInitAfterServiceConnection() {
		
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(mAdapter);
        
        // Items are added only when the list came from the bundle and the adapter is still empty.
        // Without the empty check, recreating the view would add the same entries twice.
        if (!mLoadNew && mAdapter.isEmpty()) {
			mAdapter.addAll(mItemList);
		}
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CFUserProfileBasicInfo entry = (CFUserProfileBasicInfo) l.getItemAtPosition(position);
		Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
		// The bundle is copied so removing "infoItemType" and setting the user keys leaves
		// mInitBundle unchanged.
		Bundle passBundle =new Bundle(mInitBundle);
		passBundle.remove("infoItemType");
		// Entries whose source equals the lowercase name of ChatSystemType.TW pass their Twitter
		// id. All others pass their general user id.
		if(entry.getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
			passBundle.putString("user_id", entry.getUser_id_tw());
		}else {
			passBundle.putString("user_id", entry.getUser_id());
		}
		passBundle.putString("user_source", entry.getSource());
		userProfileIntent.putExtra("params", passBundle);
		startActivity(userProfileIntent);
	}

}
