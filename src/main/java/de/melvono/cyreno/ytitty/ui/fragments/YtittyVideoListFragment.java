/*
 * Lists either all videos or those of one playlist, and reloads them on a timer while the screen
 * is resumed. onCreate reads a "params" bundle from saved state or the arguments and takes an
 * optional playlist from it. onResume starts a Handler loop that runs at once and then every
 * 240000 ms; each run starts a LoadVideoTask, which fetches through the application's data manager
 * on a background thread and hands the result to the adapter. onPause removes pending runs, and
 * tapping an item opens the detail activity with the video in a "params" bundle.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.YtittyIntentHelper;
import de.melvono.cyreno.ytitty.bl.YtittyApiManagerInterface;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.listadapter.YtittyVideoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class YtittyVideoListFragment extends CFListFragment {

    private static final String TAG = YtittyVideoListFragment.class.getSimpleName();

    private YtittyVideoListAdapter mAdapter;

    private YtittyApiManagerInterface mApiManager;

    /**
     * Null means all videos are loaded; otherwise loading is by this playlist's id.
     */
    private CFYoutubePlaylist mPLaylist;

    /**
     * Kept whole so onSaveInstanceState can write it back unchanged. It is null when the arguments
     * had no "params" bundle, and then nothing is saved.
     */
    private Bundle mInitBundle;

    private YtittyIntentHelper mYtittyIntentHelper;

    private Handler mTimerHandler = new Handler();

    /**
     * In milliseconds: 240000 ms is four minutes between reloads.
     */
    private long mUpdateInterval = 240000;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mApiManager = ((YtittyApplication) getActivity().getApplication()).getYtittyApiManager();
        mYtittyIntentHelper = ((YtittyApplication) getActivity().getApplication()).getIntentHelper();

        if (savedInstanceState != null) {
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            mInitBundle = getArguments().getBundle("params");
        }

        if (mInitBundle != null) {
            mPLaylist = mInitBundle.getParcelable("playlist");
        }

        mAdapter = new YtittyVideoListAdapter(getActivity(), R.layout.ytitty_video_item);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass's view is discarded, and this fragment's own layout is inflated without
        // attaching it to the container.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.ytitty_video_list_fragment, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {

        super.onResume();
        startUpdateRunnable();
    }

    @Override
    public void onPause() {

        super.onPause();
        stopUpdateRunnable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (mInitBundle != null) {
            outState.putBundle("params", mInitBundle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        CFYoutubeVideo video = (CFYoutubeVideo) l.getItemAtPosition(position);

        Intent videoDetailIntent = mYtittyIntentHelper.getIntent(
                mYtittyIntentHelper.getYtittyVideoDetailActivity(),
                this.getActivity());

        Bundle params = new Bundle();
        params.putParcelable("video", video);
        videoDetailIntent.putExtra("params", params);

        getActivity().startActivity(videoDetailIntent);
    }


    private void startUpdateRunnable() {
        Log.d(TAG, "START timer handler");
        // Removing first prevents a second self-rescheduling chain if a run is still pending. A
        // delay of 0 makes the first load happen right away.
        mTimerHandler.removeCallbacks(updateRunnable);
        mTimerHandler.postDelayed(updateRunnable, 0);
    }

    private void stopUpdateRunnable() {
        Log.d(TAG, "STOP timer handler");
        mTimerHandler.removeCallbacks(updateRunnable);
    }

    private Runnable updateRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "run timer handler");
            new LoadVideoTask().execute();
            // Reposting itself keeps the loop going until stopUpdateRunnable removes it. A task
            // that has already started is not cancelled.
            mTimerHandler.postDelayed(updateRunnable, mUpdateInterval);
        }
    };


    // --- INNER CLASSES ---------------------------------------------------------------------------

    private class LoadVideoTask extends AsyncTask<Void, Void, List<CFYoutubeVideo>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            Log.d(TAG, "LoadVideoTask preExec");

            // The task can start or finish after the view is gone, so footer changes are guarded;
            // adapter updates are not.
            if (getView() != null) {
                setFooterState(FooterState.LOAD_SHOWS);
            }
        }

        @Override
        protected List<CFYoutubeVideo> doInBackground(Void... params) {

            Log.d(TAG, "LoadVideoTask doInBG");

            List<CFYoutubeVideo> videos = new ArrayList<CFYoutubeVideo>();

            // Without an activity the empty list is returned, and onPostExecute still passes it to
            // the adapter.
            if (getActivity() != null) {
                YtittyApplication app = (YtittyApplication) getActivity().getApplication();
                if (mPLaylist == null) {
                    videos = app.getDataManager().getAllVideos();
                } else {
                    videos = app.getDataManager().getVideosFromPlaylist(mPLaylist.getId());
                }
            }

            return videos;

        }

        @Override
        protected void onPostExecute(List<CFYoutubeVideo> result) {

            super.onPostExecute(result);

            // Runs on the main thread, so the adapter only ever receives data there.
            mAdapter.setData(result);

            if (getView() != null) {
                setFooterState(FooterState.NOTHING);
            }
        }

    }

}
