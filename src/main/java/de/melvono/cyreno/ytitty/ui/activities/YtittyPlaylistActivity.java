package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyPlaylistFragment;

/**
 * Lists the playlists of the channel; a tap opens the playlist's videos.
 */
public class YtittyPlaylistActivity extends YtittyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the restored fragment is kept.
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, new YtittyPlaylistFragment()).commit();
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_ytitty_playlist);
	}
}
