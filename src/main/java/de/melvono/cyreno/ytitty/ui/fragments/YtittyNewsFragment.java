/*
 * Shows a mixed list of YouTube videos, articles, Facebook and Twitter news, refreshed by a timer
 * and extended when the user scrolls to the end. Both paths run LoadNewsTask, which fetches the
 * hero entries and the news list from the application's data manager in the background and hands
 * them to the shared adapter, with the first hero placed on top. The timer runs only between
 * onResume and onPause. A tapped item opens a detail screen chosen by its runtime type.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.data.CFArticleNews;
import de.melvono.cyreno.ytitty.data.CFFacebookNews;
import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.data.CFTwitterNews;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.listadapter.YtittyNewsListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YtittyNewsFragment extends CFListFragment implements AbsListView.OnScrollListener{

    private static final String TAG = YtittyNewsFragment.class.getSimpleName();

    private YtittyApplication mApp;
    private YtittyNewsListAdapter mAdapter;
    private ImageManager imageManager;
    private SimpleDateFormat mItemDateFormat;

    private Handler mTimerHandler = new Handler();
    /**
     * Refresh period in milliseconds: 1000 * 20 = 20000, so the list reloads every 20 seconds
     * while the fragment is resumed.
     */
    private long mUpdateInterval = 1000*20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (YtittyApplication) getActivity().getApplication();
        mAdapter = new YtittyNewsListAdapter(getActivity(), android.R.layout.simple_list_item_1);
        imageManager = ImageManager.getInstance(getActivity());
        mItemDateFormat = new SimpleDateFormat(getResources().getString(R.string.ytitty_list_item_date_format), Locale.GERMANY);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ytitty_video_list_fragment, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapter and scroll listener are attached here, once the list view exists; from then on
        // onScroll can trigger loads.
        setListAdapter(mAdapter);
        getListView().setOnScrollListener(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Starts the periodic refresh, which also performs the first load because the runnable is
        // posted with no delay.
        startUpdateRunnable();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Ends the refresh chain so no timer loads are started while the fragment is paused.
        stopUpdateRunnable();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        CFNews news =  (CFNews) l.getItemAtPosition(position);

        // Dispatches on the runtime type; an item of any other CFNews subtype is ignored. Videos
        // go to their own detail screen, the other three share one news detail screen.
        if(news instanceof CFYoutubeVideo){
            startVideoNewsIntent((CFYoutubeVideo) news);

        }else if(news instanceof CFArticleNews){
            startArticleNewsIntent((CFArticleNews) news);

        }else if(news instanceof CFFacebookNews){
            startFacebookNewsIntent((CFFacebookNews) news);

        }else if(news instanceof CFTwitterNews){
            startTwitterNewsIntent((CFTwitterNews) news);

        }
    }
    
    private void startVideoNewsIntent(CFYoutubeVideo videoNews){
        // The video detail screen gets the item under "video" inside a nested "params" bundle, not
        // as a top-level extra.
        Intent videoDetailIntent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getYtittyVideoDetailActivity(), getActivity());
        Bundle params = new Bundle();
        params.putParcelable("video", videoNews);
        videoDetailIntent.putExtra("params", params);
        getActivity().startActivity(videoDetailIntent);
    } 
    
    private void startArticleNewsIntent(CFArticleNews articleNews){
        Intent cfNewsIntent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getYtittyNewsDetailActivity(), getActivity());
        Bundle params = new Bundle();

        // show_id, the item itself and news_type are the keys the news detail screen receives;
        // news_type is the enum constant's name, and it is the only key that tells article,
        // Facebook and Twitter items apart there.
        params.putString("show_id", articleNews.getShow_id());
        params.putParcelable("news", articleNews);
        params.putString("news_type", CFNews.YtittyNewsTypes.cf_news.name());


        cfNewsIntent.putExtra("params", params);
        getActivity().startActivity(cfNewsIntent);
    }

    private void startFacebookNewsIntent(CFFacebookNews fbNews){
        Intent fbIntent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getYtittyNewsDetailActivity(), getActivity());
        Bundle params = new Bundle();

        params.putString("show_id", fbNews.getShow_id());
        params.putParcelable("news", fbNews);
        params.putString("news_type", CFNews.YtittyNewsTypes.fb_news.name());

        fbIntent.putExtra("params", params);
        getActivity().startActivity(fbIntent);
    }

    private void startTwitterNewsIntent(CFTwitterNews twNews){
        Intent twIntent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getYtittyNewsDetailActivity(), getActivity());
        Bundle params = new Bundle();


        params.putString("show_id", twNews.getShow_id());
        params.putParcelable("news", twNews);
        params.putString("news_type", CFNews.YtittyNewsTypes.tw_news.name());

        twIntent.putExtra("params", params);
        getActivity().startActivity(twIntent);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last row is on screen, e.g. first 10 + visible 5 >= total 15. With an
		// empty list 0 + 0 >= 0 also holds.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // onScroll is called repeatedly while the end is visible, and each call that passes this
        // check starts a new LoadNewsTask with toPast set.
        if (view.getAdapter() != null && loadMore) {

            // load new data
            Log.d(TAG, "scroll to past");
            new LoadNewsTask(true).execute();
        }		
	}
	
	private void startUpdateRunnable(){
		Log.d(TAG, "START timer handler");

        // Removing any pending post first keeps repeated onResume calls from running two refresh
        // chains at once.
        mTimerHandler.removeCallbacks(updateRunnable);
        mTimerHandler.postDelayed(updateRunnable, 0);
    }
	
	private void stopUpdateRunnable(){
		Log.d(TAG, "STOP timer handler");

        mTimerHandler.removeCallbacks(updateRunnable);
    }
	
	/**
	 * Loads once, then reposts itself after mUpdateInterval, so it keeps running until
	 * stopUpdateRunnable removes the pending post.
	 */
	private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
        	Log.d(TAG, "run timer handler");
            new LoadNewsTask(false).execute();

            mTimerHandler.postDelayed(updateRunnable, mUpdateInterval);
        }
    };
    
    private class LoadNewsTask extends AsyncTask<Void, Void, Map<String, List<CFNews>>>{

    	/**
    	 * Selects the getNews argument: true for the scroll-to-end path, false for the timer
    	 * refresh.
    	 */
    	private boolean mToPast;
      
        public LoadNewsTask(boolean toPast){
        	mToPast = toPast;
        }    
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, List<CFNews>> doInBackground(Void... pram) {

        	Map<String, List<CFNews>> result = new HashMap<String, List<CFNews>>();

            // Without an activity nothing is fetched; the task cancels itself and returns an empty
            // map, and a cancelled AsyncTask calls onCancelled instead of onPostExecute.
            if (YtittyNewsFragment.this.getActivity() != null) {
                if(mToPast){
	            	// Both branches put the same hero list under "hero"; only the getNews argument
	            	// differs.
	            	result.put("hero", mApp.getDataManager().getNewsHeros());
	            	result.put("news", mApp.getDataManager().getNews(true));
                }else{
	            	result.put("hero", mApp.getDataManager().getNewsHeros());
	            	result.put("news", mApp.getDataManager().getNews(false));            	
                }
            }else{

            	this.cancel(true);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, List<CFNews>> result) {

        	// The fragment may have lost its activity while loading; then the result is dropped
        	// instead of touching the adapter.
        	if(YtittyNewsFragment.this.getActivity() == null || YtittyNewsFragment.this.isDetached()){
        		//dont process data
        		return;
        	}

        	if(result.containsKey("news")){
                // insert News Hero into List
            	if(result.containsKey("hero")){

                    if(result.get("hero").size() > 0){
                        // The news list is copied into a new list and only the first hero is
                        // inserted at index 0, e.g. news [a, b] with heroes [h, x] gives [h, a,
                        // b].
                        List<CFNews> listWithHero = new ArrayList<CFNews>();
                        listWithHero.addAll(result.get("news"));
                    	listWithHero.add(0,result.get("hero").get(0));
                        mAdapter.setData(listWithHero);
                    }else{
                        mAdapter.setData(result.get("news"));
                    }

            	}else{
            		mAdapter.setData(result.get("news"));
            	}
    		}             
        }
    }      
}
