package de.melvono.cyreno.common_ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CommentConversationFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.data.CFShow;

/**
 * Shows the comment conversation for one show. It needs a "params" bundle holding a CFShow under
 * "show", and the home button goes back to that show's activity.
 */
public class CommentConversationActivity extends CFActivity {
	
	public static final String TAG = CommentConversationActivity.class.getSimpleName();
	private FragmentManager mFragmentManager;
	private Bundle mInitBundle;
    private CFShow mShow;
    private CommentConversationFragment mConversationFragment;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init fragment
		mConversationFragment = getConversationFragment();
		// On recreation the fragment manager restores the fragment added earlier. Only the first
		// creation adds one.
		if(savedInstanceState != null) {
    		mInitBundle = savedInstanceState.getBundle("params");
        	mConversationFragment.setArguments(mInitBundle);
        	mShow = (CFShow) mInitBundle.getParcelable("show");
        } else {
        	Log.d(TAG, "initial init");
        	// The launch intent must carry "params" with a "show". mShow is needed for the
        	// subtitle in initActionBar.
        	mInitBundle = getIntent().getExtras().getBundle("params");
    		mShow = 	  (CFShow) mInitBundle.getParcelable("show");
    		mConversationFragment.setArguments(mInitBundle);
    		//add fragment to main layout
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Added to android.R.id.content, the activity's root content view, so no
            // setContentView call is needed.
            ft.add(android.R.id.content, mConversationFragment, "conversation");
            ft.commit();
        }
		    
    	// init action bar
    	initActionBar();
	}
	
	/**
     * Configures the action bar for the activity.
     */
    public void initActionBar() {
    	// set activity title
    	getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
    	// set activity subtitle (shortened title of the show)
    	getSupportActionBar().setSubtitle(CFUtils.shortenString(this.mShow.getTitle(), 15, " ..."));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * A protected factory, so subclasses can supply their own fragment. It is called on every
     * onCreate.
     */
    protected CommentConversationFragment getConversationFragment() {
		return new CommentConversationFragment();
	}
	
	/**
     * Action bar item click triggers its action
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;
    	
        switch (item.getItemId()) {
            case android.R.id.home:
        		// A fresh bundle carries only "categoryType" and "show", which is what the show
        		// activity reads.
        		Bundle params = new Bundle();
        		// pass the params the show activity needs
        		params.putString("categoryType", mInitBundle.getString("categoryType"));
        		params.putParcelable("show", mShow);
                Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), this);
                
                // if the show activity is already in the back stack it is brought to the top
                showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showIntent.putExtra("params", params);
                startActivity(showIntent);
                
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Hook called by Android to give us an opportunity to save our current 
     * activity's state.
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    public void onSaveInstanceState(Bundle outState) {
    	// Saves the bundle received at launch. onCreate reads it back for the fragment arguments
    	// and mShow.
    	outState.putBundle("params", this.mInitBundle);
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onActivityInitAfterServiceConnection() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// log page view event
		CFTrackingHelper.logPageView(this, R.array.open_comment_conversation_activity, null);
	}
}
