/*
 * Process-wide cache for TV data fetched through the application's API manager: highlight
 * broadcasts, show tips, the sorted EPG channels and an EPG time window of broadcasts for each
 * channel. initializeCyreno or initializeEpgApp fills the cache first. After that, the getters
 * refetch when data is missing, older than its refresh interval, or flagged by dataSetHasChanged.
 * getEpgData widens the cached window by merging past or future slices into it, and every loader
 * passes the same ShowCache to the API calls.
 */
package de.melvono.cyreno.common_ui.bl;

import android.os.AsyncTask;

import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.ui.interfaces.LoadingDialogInterface;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.data.CFBroadcastList;
import de.melvono.cyreno.core.data.CFEpgInterval;
import de.melvono.cyreno.core.data.CFEpgIntervalChannelData;
import de.melvono.cyreno.core.data.CFEpgTvShowTipps;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFSortedChannels;
import de.melvono.cyreno.core.data.CFTvCategoryData;
import de.melvono.cyreno.core.data.CFTvShowContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manages different Server request calls and store results like the broadcasts
 * informations. Data are only reloaded if theyre out of date.
 * 
 */
public class CyrenoTVDataManager {
	private static final String TAG = CyrenoTVDataManager.class.getSimpleName();
	private static CyrenoTVDataManager instance;

	private static final long TV_SHOW_UPDATE_INTERVAL = 300000; // 5 Minuten
	private static final long TV_SHOW_TIPPS_UPDATE_INTERVAL = 1800000; // 30 Minuten
	/**
	 * 6 * 3600000 ms is six hours, so a centered window spans twelve hours; for example, a forTime
	 * of 20:00 gives 14:00 to 02:00.
	 */
	private static final long EPG_TO_PAST_TIME = 6 * 3600000; // 6 h
	private static final long EPG_TO_FUTURE_TIME = 6 * 3600000; // 6 h

	/**
	 * Used only to format interval bounds in log lines.
	 */
	public static SimpleDateFormat epgDateFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);

	private Date mLastTvShowUpdate;
	private Date mLastTvShowTippsUpdate;
	private CFSortedChannels mSortedChannels;
	private CFTvCategoryData mTvData;
	private CFEpgIntervalChannelData mEpgData;
	private CFEpgTvShowTipps mTvShowTipps;
	private CFMainApplication mApp;
	private boolean hasChanged = false;
	private ShowCache mShowCache;

	/**
	 * The app passed on the first call is kept; app arguments on later calls are ignored.
	 */
	public static CyrenoTVDataManager getInstance(CFMainApplication app) {
		if (instance == null) {
			Log.d(TAG, "instance null, create DataManager");
			instance = new CyrenoTVDataManager(app);
		}
		return instance;
	}

	private CyrenoTVDataManager(CFMainApplication app) {
		mApp = app;
		mShowCache = new ShowCache();
	}

	/**
	 * Loads everything synchronously on the calling thread, one call after another; the channels
	 * must be loaded first because loadEpgData reads their initial channel keys.
	 */
	public void initializeCyreno() {
		mSortedChannels = mApp.getApiManager().getSortedEpgChannels();
		loadTvCategoryData();
		loadTvShowTipps();
		Date startDate = new Date(System.currentTimeMillis() - EPG_TO_PAST_TIME);
		Date endDate = new Date(System.currentTimeMillis() + EPG_TO_FUTURE_TIME);
		Log.d("zeit", "Epg-start: " + DateHelper.getCyrenoDateFormat().format(startDate));
		Log.d("zeit", "Epg-end: " + DateHelper.getCyrenoDateFormat().format(endDate));
		mEpgData = loadEpgData(startDate, endDate);
	}

	/**
	 * Same as initializeCyreno, but without highlight data.
	 */
	public void initializeEpgApp() {
		mSortedChannels = mApp.getApiManager().getSortedEpgChannels();
		loadTvShowTipps();
		Date startDate = new Date(System.currentTimeMillis() - EPG_TO_PAST_TIME);
		Date endDate = new Date(System.currentTimeMillis() + EPG_TO_FUTURE_TIME);
		mEpgData = loadEpgData(startDate, endDate);
	}

	@Deprecated
	private void loadTvCategoryData() {
		mTvData = mApp.getApiManager().getHighlightBroadcasts(mShowCache);
		mLastTvShowUpdate = new Date();
	}

	/**
	 * Synchronized because LoadTVDataTask calls it from its background thread.
	 */
	private synchronized CFTvCategoryData getTvCategoryData() {
		mTvData = mApp.getApiManager().getHighlightBroadcasts(mShowCache);
		mLastTvShowUpdate = new Date();
		return mTvData;
	}

	@Deprecated
	private void loadTvShowTipps() {
		mTvShowTipps = mApp.getApiManager().getTvShowTipps(mShowCache);
		mLastTvShowTippsUpdate = new Date();
	}

	private CFEpgIntervalChannelData loadEpgData(Date startDate, Date endDate) {
		// The keys of the initial channels map become the channel id list of the request, so
		// mSortedChannels must be set before this is called.
		List<String> channels = new ArrayList<String>(mSortedChannels.getInitialChannels().keySet());
		return mApp.getApiManager().getEpgBroadcasts(startDate, endDate, channels, mShowCache);
	}

	@Deprecated
	public synchronized CFTvCategoryData getTvData() {
		if (mTvData == null || DateHelper.isDataOutOfDate(mLastTvShowUpdate, TV_SHOW_UPDATE_INTERVAL)) {
			loadTvCategoryData();
		}
		return mTvData;
	}

	/**
	 * When the cached data is still fresh, the callback runs immediately on the caller's thread;
	 * otherwise the task shows the loading dialog and calls back on the UI thread once the load is
	 * done.
	 */
	public synchronized void getTvDataAsync(LoadingDialogInterface loadingDialog, LoadTVDataCallback callback) {
		if (mTvData == null || DateHelper.isDataOutOfDate(mLastTvShowUpdate, TV_SHOW_UPDATE_INTERVAL)) {
			new LoadTVDataTask(loadingDialog, callback).execute();
		} else {
			callback.onTvDataLoaded(mTvData);
		}
	}

	public synchronized CFEpgTvShowTipps getTvShowTipps() {
		if (mTvShowTipps == null || DateHelper.isDataOutOfDate(mLastTvShowTippsUpdate, TV_SHOW_TIPPS_UPDATE_INTERVAL)) {
			loadTvShowTipps();
		}
		return mTvShowTipps;
	}

	/**
	 * Reloads a centered window when nothing is cached or the channels changed; otherwise loadType
	 * decides whether to extend the cached window or to reuse it.
	 */
	public synchronized CFEpgIntervalChannelData getEpgData(long forTime, EpgLoadType loadType) {
		if (mEpgData == null || hasChanged) {
			// Refetches the channel list while hasChanged is still set, so the reload below
			// requests the new channel set.
			getEpgChannelData();
			Date startDate = new Date(forTime - EPG_TO_PAST_TIME);
			Date endDate = new Date(forTime + EPG_TO_FUTURE_TIME);
			mEpgData = loadEpgData(startDate, endDate);

			Log.d(TAG, "Data are null or channels changed - reload");
			// The flag is shared with getEpgChannelData, which has already refetched the
			// channels for this change above.
			hasChanged = false;
			return mEpgData;
		} else {
			// PAST loads the six hours before forTime and FUTURE loads the six hours after it, and
			// both merge the result into the cache; for example, a cached 14:00–02:00 window plus
			// FUTURE at 02:00 becomes 14:00–08:00.
			switch (loadType) {
				case PAST:
					Log.d(TAG, "CFEpgIntervalChannelData - load past");

					Date startDate = new Date(forTime - EPG_TO_PAST_TIME);
					Date endDate = new Date(forTime);
					mergeIntervals(loadEpgData(startDate, endDate));
					break;

				case FUTURE:
					Log.d(TAG, "CFEpgIntervalChannelData - load future");

					startDate = new Date(forTime);
					endDate = new Date(forTime + EPG_TO_FUTURE_TIME);
					mergeIntervals(loadEpgData(startDate, endDate));

					break;
				// All pivot types land here: a forTime inside the cached interval returns the
				// cache unchanged, and any other forTime replaces it with a fresh twelve-hour
				// window.
				default:
					if (!DateHelper.isDateBetweenTimespan(forTime, mEpgData.getInterval().getStartTime(),
							mEpgData.getInterval().getEndTime())) {
						startDate = new Date(forTime - EPG_TO_PAST_TIME);
						endDate = new Date(forTime + EPG_TO_FUTURE_TIME);
						Log.d("zeit", "Start: " + DateHelper.getCyrenoDateFormat().format(startDate));
						Log.d("zeit", "End: " + DateHelper.getCyrenoDateFormat().format(endDate));
						mEpgData = loadEpgData(startDate, endDate);
					} else {
						return mEpgData;
					}
					break;
			}
		}

		return mEpgData;
	}

	/**
	 * Only channels that are already cached receive the new shows, so channels present only in
	 * newData are dropped. Shows already in a list are skipped, and each updated list is
	 * re-sorted. The new interval runs from the earlier start to the later end, so it spans both
	 * windows even when they do not meet.
	 */
	private void mergeIntervals(CFEpgIntervalChannelData newData) {

		for (Iterator<Map.Entry<String, CFBroadcastList>> newDataIterator = newData.getEpgDataForInterval().entrySet()
				.iterator(); newDataIterator.hasNext();) {

			Map.Entry<String, CFBroadcastList> newDataChannelEntry = newDataIterator.next();

			if (mEpgData.getEpgDataForInterval().containsKey(newDataChannelEntry.getKey())) {

				for (CFTvShowContainer show : newDataChannelEntry.getValue()) {
					if (!mEpgData.getEpgDataForInterval().get(newDataChannelEntry.getKey()).containsShowElement(show)) {
						mEpgData.getEpgDataForInterval().get(newDataChannelEntry.getKey()).add(show);
					}
				}
				Log.d(TAG, "sorting");
				Collections.sort(mEpgData.getEpgDataForInterval().get(newDataChannelEntry.getKey()),
						new CFBroadcastList.BroadcastSortingComparator());
			}
		}
		long s = Math.min(mEpgData.getInterval().getStartTime(), newData.getInterval().getStartTime());
		long e = Math.max(mEpgData.getInterval().getEndTime(), newData.getInterval().getEndTime());
		Log.d(TAG, "new interval from " + epgDateFormat.format(new Date(s)) + " - " + epgDateFormat.format(new Date(e)));
		mEpgData.setInterval(new CFEpgInterval(s, e));
	}

	/**
	 * Refetches when nothing is loaded or hasChanged is set, and clears the flag afterwards.
	 */
	public synchronized CFSortedChannels getEpgChannelData() {
		if (mSortedChannels == null || hasChanged) {
			mSortedChannels = mApp.getApiManager().getSortedEpgChannels();
			hasChanged = false;
		}
		return mSortedChannels;
	}

	/**
	 * Marks the cached channels and EPG data as stale; the next getEpgChannelData or getEpgData
	 * call reloads them.
	 */
	public void dataSetHasChanged() {
		hasChanged = true;
	}

	public boolean hasDataSetChanged() {
		return hasChanged;
	}

	/**
	 * Shows the loading dialog before the load, fetches the highlight data in the background, then
	 * passes the result to the callback before dismissing the dialog.
	 */
	private class LoadTVDataTask extends AsyncTask< Void, Void, CFTvCategoryData> {
        private LoadingDialogInterface loadingDialog;
        private LoadTVDataCallback callback;

        public LoadTVDataTask(LoadingDialogInterface loadingDialog, LoadTVDataCallback callback) {
            this.loadingDialog = loadingDialog;
            this.callback = callback;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.showAlertDialog(null);
        }

        @Override
        protected CFTvCategoryData doInBackground(Void... params) {
            return getTvCategoryData();
        }

        @Override
        protected void  onPostExecute(CFTvCategoryData result) {
            callback.onTvDataLoaded(result);
            loadingDialog.dissmissLoadingDialog();
        }
    }

    public interface LoadTVDataCallback {
		void onTvDataLoaded(CFTvCategoryData result);	

    }
	/**
	 * One instance is shared by every API call made by this manager, and it maps show ids to
	 * shows.
	 */
	public static class ShowCache {
		public Map<String, CFShow> shows = new HashMap<String, CFShow>();

		public boolean isShowInCache(String showId) {
			return shows.containsKey(showId);
		}
	}

	/**
	 * Only PAST and FUTURE extend the window; every other value takes the same default branch in
	 * getEpgData.
	 */
	public enum EpgLoadType {
		PAST, FUTURE, PIVOT_TIME, PIVOT_TIME_JETZT,
		PIVOT_TIME_20_15, PIVOT_TIME_22_30
	}
}
