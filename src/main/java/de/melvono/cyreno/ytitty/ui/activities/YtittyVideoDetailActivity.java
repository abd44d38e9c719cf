/*
 * Shows the detail screen of one video in a single detail fragment. The video is read from the
 * "params" bundle, taken from saved state after recreation and from the intent otherwise. The
 * fragment gets the video, its show and the CUSTOM_DISCUSSION category type as arguments. onResume
 * logs a page view with the video title. Up closes the activity, and other menu items go to the
 * application object.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.interfaces.OnNewCommentsAddedListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.enums.CategoryType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyVideoDetailFragment;

import java.util.HashMap;

public class YtittyVideoDetailActivity extends YtittyActivity implements OnNewCommentsAddedListener {

    private Bundle mInitBundle;
    private CFYoutubeVideo mVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        if (savedInstanceState != null)
        {
            //Variablen von Orientation change wiederherstellen
            mInitBundle = savedInstanceState.getBundle("params");

        } else
            //Intent-Bundle bekommen
            mInitBundle = getIntent().getExtras().getBundle("params");

        // mVideo is used right away, through getShow below, so the params bundle must contain a
        // "video" parcelable.
        mVideo = mInitBundle.getParcelable("video");
        Bundle streamBundle = new Bundle();

        streamBundle.putParcelable("show", mVideo.getShow());
        streamBundle.putParcelable("video", mVideo);
        // The category type is stored as the enum constant's name string.
        streamBundle.putString("categoryType", CategoryType.CUSTOM_DISCUSSION.name());

        // Checks by container id. After recreation the restored fragment is still there, so
        // nothing new is added and streamBundle goes unused.
        if (fm.findFragmentById(android.R.id.content) == null) {
            YtittyVideoDetailFragment detailFragment = new YtittyVideoDetailFragment();
            detailFragment.setArguments(streamBundle);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("video_title", mVideo.getTitle());

        CFTrackingHelper.logPageView(this, R.array.open_vido_detail, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items other than Up are passed to mApp.onOptionsItemSelected together with this
        // activity, and its result is returned unchanged.
        boolean b;
        // Menü-Events anhand ihrer ID erkennen
        if (item.getItemId() == android.R.id.home) {
            //Ins Home-Fragment zurückkehren
            finish();
            b = true;
        } else
            b = mApp.onOptionsItemSelected(this, item);
        return b;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Variablen bei Orientationschange merken.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * This and the next two callbacks do nothing here, so tab fading, the post-connection init and
     * new comments have no effect on this screen.
     */
    @Override
    public void clearFadingAnimationOnTab() {
        // nop
    }

    @Override
    public void onActivityInitAfterServiceConnection() {
        // nop
    }

    @Override
    public void onNewCommentsAdded() {
        // nop
    }

}
