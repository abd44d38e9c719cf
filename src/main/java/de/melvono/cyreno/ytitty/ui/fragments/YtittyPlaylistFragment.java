/*
 * Lists the YouTube playlists supplied by the application's data manager and opens the video list
 * screen for a tapped playlist. Loading starts in onCreate through LoadPlaylistTask, which fetches
 * in the background and fills the adapter attached in onViewCreated.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.YtittyIntentHelper;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.ui.listadapter.YtittyPlaylistListAdapter;

import java.util.List;

public class YtittyPlaylistFragment extends CFListFragment {

    private static final String TAG = YtittyPlaylistFragment.class.getSimpleName();
    
    private YtittyPlaylistListAdapter mAdapter;
    private YtittyIntentHelper mYtittyIntentHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize
        mAdapter = new YtittyPlaylistListAdapter(getActivity(), R.layout.ytitty_playlist_item, (YtittyApplication) getActivity().getApplication());
        // The intent helper is looked up once here and reused for every click.
        mYtittyIntentHelper = ((YtittyApplication) getActivity().getApplication()).getIntentHelper();

        // start loading data
        new LoadPlaylistTask().execute();

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ytitty_playlist_fragment, container, false);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);        
        // The task started in onCreate may finish before or after this point; either way it fills
        // this same adapter instance, so the list shows the data once attached.
        setListAdapter(mAdapter);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped playlist is passed under "playlist" in a nested "params" bundle to the video
        // list screen built by the intent helper; super is not called here.
        CFYoutubePlaylist pl = (CFYoutubePlaylist) l.getItemAtPosition(position);
        
        Intent videoListIntent = mYtittyIntentHelper.getIntent(mYtittyIntentHelper.getYtittyVideoListActivity(), getActivity());
        Bundle params = new Bundle();
        params.putParcelable("playlist", pl);
        videoListIntent.putExtra("params", params);
        getActivity().startActivity(videoListIntent);
    }
    
    private class LoadPlaylistTask extends AsyncTask<Void, Void, List<CFYoutubePlaylist>>{
        
        @Override
        protected List<CFYoutubePlaylist> doInBackground(Void... params) {
            Activity activity = YtittyPlaylistFragment.this.getActivity();
            // Returns null instead of fetching when the fragment has no activity; the fetch itself
            // runs on the background thread.
            return activity != null
                    ? ((YtittyApplication) activity.getApplication()).getDataManager().getPlaylists()
                    : null;
        }

        @Override
        protected void onPostExecute(List<CFYoutubePlaylist> result) {
            // The result goes to the adapter unchanged, including the null returned when no
            // activity was available.
            mAdapter.setData(result);
        }
    }

}
