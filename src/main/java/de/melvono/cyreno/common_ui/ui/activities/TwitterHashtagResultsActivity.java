/*
 * Shows TwitterHashtagResultsFragment full screen for the show found in the "params" bundle, with
 * the show title as the action bar subtitle. The bundle comes from the intent on first start and
 * from the saved state after recreation. Up opens the TV show screen with CLEAR_TOP, sending the
 * show and category in the form TVShowActivity reads.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.TwitterHashtagResultsFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.data.CFShow;

public class TwitterHashtagResultsActivity extends CFActivity
{
    public static final String TAG = TwitterHashtagResultsActivity.class.getSimpleName();
    private FragmentManager mFragmentManager;
    private TwitterHashtagResultsFragment mTwitterHashtagResultsFragment;
    private CFShow mShow;
    private Bundle mInitBundle;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment object is built on every create, but it is only added to the screen on first
        // start.
        if (mTwitterHashtagResultsFragment == null)
        {
            mTwitterHashtagResultsFragment = new TwitterHashtagResultsFragment();
        }
        if (savedInstanceState != null)
        {
            // After recreation the fragment manager brings back the fragment added earlier under
            // "conversation", so this new instance only gets its arguments and is not added again.
            mInitBundle = savedInstanceState.getBundle("params");
            mTwitterHashtagResultsFragment.setArguments(mInitBundle);
            mShow = mInitBundle.getParcelable("show");
        } else
        {
            Log.d(TAG, "initial init");
            mInitBundle = getIntent().getExtras().getBundle("params");
            mShow = mInitBundle.getParcelable("show");
            mTwitterHashtagResultsFragment.setArguments(mInitBundle);

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // The fragment fills android.R.id.content, so no layout file is set for this activity.
            ft.add(android.R.id.content, mTwitterHashtagResultsFragment, "conversation");
            ft.commit();
        }
        initActionBar();
    }
    public void initActionBar()
    {
        getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
        // Here the show title is cut to a 15-character limit, shorter than in TVShowActivity.
        getSupportActionBar().setSubtitle(CFUtils.shortenString(mShow.getTitle(), 15, " ..."));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // TVShowActivity reads exactly these two keys. The plain CFShow sent here is
                // wrapped into a CFTvShowContainer there.
                Bundle params = new Bundle();
                params.putString("categoryType", mInitBundle.getString("categoryType"));
                params.putParcelable("show", mShow);
                Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), TwitterHashtagResultsActivity.this);
                // With CLEAR_TOP, a TVShowActivity already in the task is brought forward and
                // every screen above it is closed, instead of stacking a second one.
                showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showIntent.putExtra("params", params);
                startActivity(showIntent);
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);

        }
        return retVal;
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The saved bundle is what onCreate reads back, so the show survives recreation.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityInitAfterServiceConnection()
    {

    }
    @Override
    public void onResume()
    {
        super.onResume();

        CFTrackingHelper.logPageView(this, R.array.open_twitter_hashtags_activity, null);
    }
    
}
