/*
 * Gets its params from the saved state or the intent and picks the profile fragment by comparing
 * "user_source" with the lowercased ChatSystemType names CC and TW. The chosen fragment is added
 * full screen once under the tag "profileFragment", and each resume logs a page view naming the
 * profile type. Params that fail these checks are logged and the activity finishes.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileForCyrenoFragment;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileForTwitterFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.util.HashMap;

/**
 * Opens a user profile as either a cyreno or a Twitter profile fragment, chosen by
 * "user_source" in the params.
 */
public class UserProfileActivity extends CFActivity
{
	private static final String TAG = UserProfileActivity.class.getSimpleName();
    private Bundle mInitBundle;
	private FragmentManager mFragmentManager;
	private CFFragment mProfileFragment;
    private String mUserProfileType;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
        	mInitBundle = savedInstanceState.getBundle("params");
        }
        else
        {
        	mInitBundle = getIntent().getExtras().getBundle("params");
        }
        try
        {
	        // At least one of the three keys must be present, but the branch below still needs a
	        // known "user_source"; a bundle with only "user_id" gets a null source and throws
	        // "user_source not recognized".
	        if(mInitBundle.containsKey("user_id") || mInitBundle.containsKey("user_screen_name") || mInitBundle.containsKey("user_source"))
	        {
	        	Bundle bundle = new Bundle();
	        	// The fragments receive the params nested under the key "params", not as their
	        	// top-level arguments.
	        	bundle.putBundle("params", mInitBundle);
	        	// This matches when "user_source" equals CC's name in lower case; TW is checked
	        	// the same way below.
	        	if(ChatSystemType.CC.name().toLowerCase().equals(mInitBundle.getString("user_source")))
	        	{
                    mUserProfileType = "cyreno";
                    mProfileFragment = new UserProfileForCyrenoFragment();
	        		mProfileFragment.setArguments(bundle);
	        	}
	        	else if (ChatSystemType.TW.name().toLowerCase().equals(mInitBundle.getString("user_source")))
	        	{
                    mUserProfileType = "twitter";
                    mProfileFragment = new UserProfileForTwitterFragment();
	        		mProfileFragment.setArguments(bundle);
	        	}
	        	else
	        	{
	        		throw new IllegalArgumentException("user_source not recognized");
	        	}
	        }
	        else
	        {
	        	throw new IllegalArgumentException("activity must be called with user_id and user_source");
	        }
	        mFragmentManager = getSupportFragmentManager();
            // After recreation the fragment manager has already restored the tagged fragment, so
            // the newly built one is not added a second time.
            if (mFragmentManager.findFragmentByTag("profileFragment") == null)
            {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.add(android.R.id.content, mProfileFragment, "profileFragment");
                ft.commit();
            }
        }
        catch(IllegalArgumentException ex)
        {
        	Log.d(TAG, ex.toString());
        	// finish() does not end onCreate, so the action bar setup below still runs for the
        	// closing activity.
        	this.finish();
        }
        getSupportActionBar().setTitle(getString(R.string.user_profile_activity_title_loading));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
    @Override
    public void onResume() 
    {
    	super.onResume();
        HashMap<String, String> params = new HashMap<String,String>();
        // The value is "cyreno" or "twitter", as chosen in onCreate.
        params.put("user_profile_type", mUserProfileType);
        CFTrackingHelper.logPageView(this, R.array.open_user_profile, params);
    }

    @Override
    public void onActivityInitAfterServiceConnection() 
    {
    	
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The saved bundle lets onCreate pick the same fragment type after recreation.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retVal = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up closes the profile and returns to the activity below it.
                this.finish();
                retVal = true;
                break;
            default: retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
	}
}
