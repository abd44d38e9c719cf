/*
 * Shows one TV show in two tabs, details and comments, which TabsNaviAdapter links to a ViewPager,
 * and gives both fragments the same params bundle. onCreate reads that bundle from the saved state
 * or the launching intent, turns a plain CFShow under "show" into a CFTvShowContainer, and fills
 * the action bar from the show and its broadcast. The listener interfaces let the fragments ask
 * whether their tab is showing, open the watch dialog, start and stop a blinking tab, and open a
 * web view. onSaveInstanceState stores the bundle and the current tab tag, and onCreate reads both
 * back.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TabHost;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.TabsNaviAdapter;
import de.melvono.cyreno.common_ui.ui.fragment.IWatchDialogFragment;
import de.melvono.cyreno.common_ui.ui.fragment.TVShowCommentsFragment;
import de.melvono.cyreno.common_ui.ui.fragment.TVShowDetailsFragment;
import de.melvono.cyreno.common_ui.ui.interfaces.OnCurrentTabHostListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OnDialogInFragmentOpenListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OnNewCommentsAddedListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OpenWebWebViewInterface;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.data.CFChannel;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.enums.CategoryType;

import java.util.HashMap;

public class TVShowActivity extends CFActivity implements OnCurrentTabHostListener, OnDialogInFragmentOpenListener, OnNewCommentsAddedListener, OpenWebWebViewInterface
{
    /**
     * The enum names, through toString(), are the tab tags, so isTabVisibleToUser and
     * setCurrentTabByTag compare against these strings.
     */
    public static enum TVShowViewTypes{COMMENTS, DETAILS};
    protected de.melvono.cyreno.common_ui.ui.TabsNaviAdapter mTabsNaviAdapter;
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private CFTvShowContainer mShowContainer;
    private CategoryType mThisCategory;
    private Bundle mInitBundle;
    private static final String TAG = TVShowActivity.class.getSimpleName();
    public static final int UPDATE_PARTICIPATION_REQUEST = 100;

	public TVShowActivity()
    {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_show_details_activity);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById needs setup() before any tab is added.
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.tv_show_details_pager);
        mTabsNaviAdapter = new TabsNaviAdapter(this, mTabHost, mViewPager);
        mTabsNaviAdapter.setTabDevider(R.drawable.cf_list_divider_holo_dark);

        CFMainApplication app = (CFMainApplication) getApplication();
        if (savedInstanceState != null)
        {
            // This is the bundle onSaveInstanceState stored. A missing "categoryType" gives NONE;
            // otherwise the string must be a CategoryType constant name, or valueOf throws.
            mInitBundle = savedInstanceState.getBundle("params");
            if(mInitBundle.getString("categoryType")!= null)
                mThisCategory = CategoryType.valueOf(CategoryType.class, mInitBundle.getString("categoryType"));
            else
                mThisCategory = CategoryType.NONE;
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        else
        {
            // On a fresh start the intent must carry a "params" bundle in its extras, as
            // TwitterHashtagResultsActivity's Up navigation sends it.
            mInitBundle = getIntent().getExtras().getBundle("params");
            if(mInitBundle.getString("categoryType") == null)
                mThisCategory = CategoryType.NONE;
            else
                mThisCategory = CategoryType.valueOf(CategoryType.class, mInitBundle.getString("categoryType"));
        }
        // The show container feeds the title, the subtitle and the page-view tracking, so "show"
        // must be present in the bundle. A CFShow there (as the comment screens' Up sends it) is
        // put into a container first, which both tabs then read.
        if (mInitBundle.getParcelable("show") instanceof CFShow)
        {
            CFTvShowContainer container = new CFTvShowContainer();
            container.setShow((CFShow) mInitBundle.getParcelable("show"));
            container.setShow_id(container.getShow().getId());
            // Writing the container back into mInitBundle means the tabs and the saved state both
            // see the container from now on.
            mInitBundle.putParcelable("show", container);
        }
        mShowContainer = mInitBundle.getParcelable("show");
        // DETAILS is added first and so sits at tab index 0, which puts COMMENTS at index 1, the
        // index the touch listener below is attached to.
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(TVShowViewTypes.DETAILS.toString()), getString(R.string.details_showinfo), TVShowDetailsFragment.class, mInitBundle);
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(TVShowViewTypes.COMMENTS.toString()), getString(R.string.details_comments), TVShowCommentsFragment.class, mInitBundle);
        // Tapping the comments tab scrolls the comments list back to the top
        mTabHost.getTabWidget().getChildTabViewAt(1).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	mTabHost.getCurrentTabTag();
                	
                	TVShowCommentsFragment commentsFragment = (TVShowCommentsFragment)mTabsNaviAdapter.getFragmentForTag(TVShowViewTypes.COMMENTS.toString());
                	// The fragment can be null when the adapter has not created the comments page
                	// yet, and then the tap does nothing extra.
                	if (commentsFragment != null)
                		commentsFragment.goToTop();
                }
                // Returning false leaves the touch unconsumed, so the TabHost still switches to
                // the tab.
                return false;
            }
        });
        // The title is cut to a 20-character limit, with " ..." as the marker.
        getSupportActionBar().setTitle(CFUtils.shortenString(mShowContainer.getShow().getTitle(),20, " ..."));

        try
        {
            // The subtitle needs a broadcast with a non-empty channel id; it formats the start
            // date and the channel name looked up by that id in the EPG channel map. Any exception
            // here, such as a missing broadcast or channel, leaves the subtitle unset.
            if(mShowContainer.getBroadcast().getChannel_id().length()>0)
            {
                String broadcastInfoString = String.format(getString(R.string.show_details_broadcast_string), DateHelper.getFormatedStartDate(mShowContainer.getBroadcast().getStarttime(), this), ((CFChannel)app.getTVDataManager().getEpgChannelData().getAllChannels().get(mShowContainer.getBroadcast().getChannel_id())).getName());
                getSupportActionBar().setSubtitle(broadcastInfoString);
            }
        }
        catch(Exception e)
        {

        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	outState.putBundle("params", mInitBundle);
    	// The tag stored here is what onCreate passes to setCurrentTabByTag after recreation.
    	outState.putString("tab", mTabHost.getCurrentTabTag());
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);

    }
    
    @Override
	public void onActivityInitAfterServiceConnection() 
    {
	}

	@Override
	public void onResume() 
	{
		Log.d(TAG, "onResume called!");
		super.onResume();
        // The page view is logged on every resume, with the show title as its only parameter.
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("show_title", mShowContainer.getShow().getTitle());
        CFTrackingHelper.logPageView(this, R.array.open_show_details, params);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean retVal = true;
        switch (item.getItemId())
        {

            case android.R.id.home:
                // Up simply closes this screen, returning to whatever activity lies below it.
                this.finish();
                retVal = true;
                break;

            default: retVal = super.onOptionsItemSelected(item);

        }

        return retVal;
	}

    @Override
    public boolean isTabVisibleToUser(String tabName)
    {
        // Fragments pass a TVShowViewTypes name, so for example "COMMENTS" returns true only while
        // the comments tab is selected.
        String curTab = mTabHost.getCurrentTabTag();
        return curTab.equals(tabName);
    }

    @Override
    public void openDialog(Bundle bundle, Fragment f)
    {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        IWatchDialogFragment iWatchDlg = new IWatchDialogFragment();
        iWatchDlg.setArguments(bundle);
        // The calling fragment becomes the dialog's target with request code 0, so the dialog can
        // report back to it; the dialog is shown under the tag "iWatch".
        iWatchDlg.setTargetFragment(f, 0);
        iWatchDlg.show(ft, "iWatch");

    }

    @Override
    public void onNewCommentsAdded()
    {
        Log.d(TAG, " " + mTabHost.getTabWidget().getChildAt(0).getTag());
        // Together these settings make the current tab blink without end: alpha goes from 1 to 0
        // in one second and back in the next, until clearFadingAnimationOnTab clears it.
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Fade back in after each fade out
        mTabHost.getCurrentTabView().startAnimation(animation);
    }

    @Override
    public void clearFadingAnimationOnTab()
    {
        // The current tab view may be null, so the animation is cleared only when there is one.
        if(mTabHost.getCurrentTabView() != null)
        {
            mTabHost.getCurrentTabView().clearAnimation();
        }
    }

    @Override
    public void openWebView(Bundle args)
    {
        // The web view activity comes from the inherited intent helper and receives the fragment's
        // arguments under "params".
        Intent webViewIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(),TVShowActivity.this);
        webViewIntent.putExtra("params", args);
        startActivity(webViewIntent);
    }
}
