/*
 * Shows a list of videos in a single list fragment: one playlist's videos, or all videos when no
 * playlist is passed. The fragment receives the whole intent extras as its arguments. The
 * "playlist" parcelable inside "params" sets the action bar title and the tracked playlist name.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyVideoListFragment;

import java.util.HashMap;

public class YtittyVideoListActivity extends YtittyActivity {

	// playlist
	private CFYoutubePlaylist mPlaylist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// The fragment is added only when the container is empty. On recreation the restored
		// fragment is kept.
		if (fm.findFragmentById(android.R.id.content) == null) {
			YtittyVideoListFragment videoList = new YtittyVideoListFragment();
			fm.beginTransaction().add(android.R.id.content, videoList).commit();
			// The fragment receives the extras themselves, so "params" sits one level down inside
			// its arguments.
			videoList.setArguments(getIntent().getExtras());
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Titel aus Intent-Extras auslesen
        mPlaylist = (CFYoutubePlaylist) getIntent().getExtras().getBundle("params").getParcelable("playlist");
		
		// The intent extras must hold a "params" bundle. If "playlist" is missing from it,
		// mPlaylist is null and the all-videos title is used.
		if (mPlaylist != null)
		    getSupportActionBar().setTitle(mPlaylist.getTitle());
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.all_videos_string));
	}

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<String, String>();
        // With no playlist the tracked name is the fixed "playlist_overview"; otherwise it is the
        // playlist's title.
        if (mPlaylist == null)
            params.put("playlist_title", "playlist_overview");
        else
            params.put("playlist_title", mPlaylist.getTitle());

        CFTrackingHelper.logPageView(this, R.array.open_video_playlist, params);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the list. Any other menu item is passed to mApp together with this activity,
        // and its result is returned.
        boolean b;
		// Menü-Events anhand ihrer ID erkennen
		if (item.getItemId() == android.R.id.home) {
			//Ins Home-Fragment zurückkehren
            finish();
			b = true;
		}
        else
		    b=mApp.onOptionsItemSelected(this, item);
        return b;

	}
}
