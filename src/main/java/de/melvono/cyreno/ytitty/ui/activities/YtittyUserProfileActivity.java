/*
 * Shows one user's profile by hosting a profile fragment in the content area. The "params" bundle
 * comes from the saved state after recreation and from the intent extras otherwise.
 * onSaveInstanceState writes it back, so it survives orientation changes. The same bundle is
 * wrapped under "params" again to form the fragment's arguments. The Up button closes the
 * activity, and onResume logs a page view.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyProfileFragment;

public class YtittyUserProfileActivity extends YtittyActivity {

    //Log-Tag
    private static final String TAG = YtittyUserProfileActivity.class.getSimpleName();

    private Bundle mInitBundle;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On a fresh start the intent must carry extras that hold a "params" bundle, because
        // mInitBundle is used right away below.
        if (savedInstanceState != null)
        {
            //Variablen von Orientation change wiederherstellen
            mInitBundle = savedInstanceState.getBundle("params");

        } else {
            //Intent-Bundle bekommen
            mInitBundle = getIntent().getExtras().getBundle("params");

        }

        try {
            // The bundle passes when it holds at least one of "user_id" or "user_screen_name". If
            // both are missing, the exception is caught below and the activity finishes.
            if(!(mInitBundle.containsKey("user_id") || mInitBundle.containsKey("user_screen_name"))) {
                throw new IllegalArgumentException("activity must be called with user_id and user_source");
            }

            Bundle bundle = new Bundle();
            bundle.putBundle("params", mInitBundle);

            //Fragment anlegen
            YtittyProfileFragment mProfileFragment = new YtittyProfileFragment();

            mProfileFragment.setArguments(bundle);

            mFragmentManager = getSupportFragmentManager();
            // After recreation the fragment manager restores the tagged fragment itself. A new one
            // is added only when no "profileFragment" exists yet; otherwise the fragment built
            // above is simply dropped.
            if (mFragmentManager.findFragmentByTag("profileFragment") == null) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();

                ft.add(android.R.id.content,mProfileFragment,"profileFragment");
                ft.commit();
            }

        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
            // finish() does not end onCreate, so the action bar setup below still runs on this
            // path.
            finish();
        }

        // The title starts as a loading text.
        getSupportActionBar().setTitle(getString(R.string.user_profile_activity_title_loading));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        CFTrackingHelper.logPageView(this, R.array.open_user_profile, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Variablen bei Orientationschange merken.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        switch (item.getItemId()) {
            // Up closes this screen and returns to whatever is below it on the back stack.
            case android.R.id.home:
                //Ins Home-Fragment zurückkehren
                finish();
                b = true;
                break;
            default:
                b= super.onOptionsItemSelected(item);
        }
        return b;
    }

}
