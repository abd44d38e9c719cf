/*
 * Keeps one shared, in-memory cache of channel videos, playlists, per-playlist video lists, news,
 * hero news and VIP users, all fetched through the application's API manager. initialize fills
 * every part of the cache at once. The getters reload video data and hero news when the cache is
 * missing or older than its interval. News is paged instead: index 0 is treated as the newest
 * entry and the end as the oldest, and the list is extended in either direction with duplicates
 * dropped by news id. Hero news is kept apart: the first hero's entry is removed from the ordinary
 * news list.
 */
package de.melvono.cyreno.ytitty.bl;

import android.annotation.SuppressLint;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.data.CFVipUser;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class YtittyDataManager {

  private static final String TAG = YtittyDataManager.class.getSimpleName();

  private YtittyApplication mApp;

  // - SINGLETON handling ----------------------------

  private static YtittyDataManager instance = null;

  /**
   * Both intervals are 5 × 60 × 1000 = 300000 ms, i.e. five minutes. Each is passed to
   * DateHelper.isDataOutOfDate together with the matching last load time.
   */
  private static final  long VIDEO_UPDATE_INTERVAL = 5 * 60 * 1000;
  private static final  long NEWS_HERO_UPDATE_INTERVAL = 5 * 60 * 1000;

  /**
   * The same channel id is sent for the video request and the playlist request.
   */
  private static String CHANNEL_ID = "YTITTY";

  private YtittyDataManager() {
  }

  private YtittyDataManager(YtittyApplication app) {
    mApp = app;
  }

  /**
   * Creates the instance lazily on the first call; the app given then is the one kept, and
   * arguments on later calls are ignored.
   */
  public static YtittyDataManager getInstance(final YtittyApplication app) {
    if (instance == null) {
      Log.d(TAG, "instance null, create DataManager");
      instance = new YtittyDataManager(app);
    }
    return instance;
  }

  // --------------------------------------------
  // cached data
  private List<CFYoutubeVideo> mVideos;
  private List<CFYoutubePlaylist> mPlaylists;
  /**
   * Maps a playlist id to its videos, sorted with CFYoutubeVideoComparator. Playlists without
   * video ids get no entry, so lookups for them return null.
   */
  private HashMap<Integer, List<CFYoutubeVideo>> mPlaylistVideos;
  private List<CFNews> mNews;
  private List<CFNews> mNewsHeros;
  private HashMap<String, CFVipUser> mVipUser;
  public HashMap<String, CFUserProfileBasicInfo> mBlockedUser;

  /**
   * Set after each full video and playlist load; getAllVideos, getPlaylists and
   * getVideosFromPlaylist all compare against it.
   */
  private Date mLastVideoDataUpdate;
  private Date mLastNewsHeroDataUpdate;

  /**
   * mVideos must be loaded before the playlist loop because getVideoForId resolves each playlist's
   * ids against it. An id that is not among the channel videos becomes an empty CFYoutubeVideo in
   * that playlist's list. The timestamp is set only after everything has loaded.
   */
  private void loadVideoData() {
    Log.d(TAG, "load videodata new");
    mVideos = mApp.getYtittyApiManager().getVideosForChannel(CHANNEL_ID);
    mPlaylistVideos = new HashMap<Integer, List<CFYoutubeVideo>>();
    // get play-lists
    mPlaylists = mApp.getYtittyApiManager().getAllPlaylists(CHANNEL_ID);
    mPlaylistVideos = new HashMap<Integer, List<CFYoutubeVideo>>();

    for (CFYoutubePlaylist p : mPlaylists) {
      List<CFYoutubeVideo> videoList = new ArrayList<CFYoutubeVideo>();
      if (p.getVideo_ids() != null) {
        for (int i = 0; i < p.getVideo_ids().length; i++) {
          videoList.add(getVideoForId(p.getVideo_ids()[i]));
        }
        Collections.sort(videoList, new CFYoutubeVideo.CFYoutubeVideoComparator());
        mPlaylistVideos.put(p.getId(), videoList);
      }
    }
    Collections.sort(mVideos, new CFYoutubeVideo.CFYoutubeVideoComparator());
    mLastVideoDataUpdate = new Date();
  }

  /**
   * Loads videos, the ten newest news items up to now and the hero news, then loads the VIP map.
   * Heroes must be loaded before the loop, which drops any news entry whose id equals the first
   * hero's.
   */
  public void initialize() {
    loadVideoData();
    mNews = loadNews(null, new Date(), 10);
    loadNewsHeros();


    for (Iterator<CFNews> cfNews = mNews.iterator(); cfNews.hasNext(); ) {
      CFNews n  = cfNews.next();
      if ( mNewsHeros!=null&&mNewsHeros.size()>0&&mNewsHeros.get(0).getCyrenoNewsId() == n.getCyrenoNewsId()) {
        cfNews.remove();
      }
    }

    mVipUser = mApp.getYtittyApiManager().getYtittyVipUser();
  }

  /**
   * Always requests all four news types for publisher ytitty; start and end may be null, and a
   * limit of 0 means no limit is sent.
   */
  private List<CFNews> loadNews(Date start, Date end, int limit) {
    List<CFNews.YtittyNewsTypes> types = new ArrayList<CFNews.YtittyNewsTypes>();
    types.add(CFNews.YtittyNewsTypes.cf_news);
    types.add(CFNews.YtittyNewsTypes.fb_news);
    types.add(CFNews.YtittyNewsTypes.yt_news);
    types.add(CFNews.YtittyNewsTypes.tw_news);


    return mApp.getYtittyApiManager().getLastNews("ytitty", types, start, end, limit);
  }

  private void loadNewsHeros() {
    mNewsHeros = mApp.getYtittyApiManager().getNewsHero("ytitty");
    mLastNewsHeroDataUpdate = new Date();
    Log.d(TAG, mNewsHeros.size() + " Heronews parsed");
  }

  /**
   * Does nothing on an empty list. Otherwise the last entry's published date becomes the end of a
   * request for up to ten more items. Results whose news id is already cached are dropped and the
   * rest are appended. E.g. holding ids 1..10 and receiving 10, 11 and 12 appends 11 and 12.
   */
  @SuppressLint("UseSparseArrays") private void loadPastNews() {
    //get older news with the date of the last news
    if (mNews.size() > 0) {
      CFNews news = mNews.get(mNews.size() - 1);
      Date end = news.getNewsPublishedDate();
      List<CFNews> olderNews = loadNews(null, end, 10);
      Log.d("YtittyNews", olderNews.size() + "old news parsed");

      //filter news
      HashMap<Integer, CFNews> existingNewsMap = new HashMap<Integer, CFNews>();
      for (CFNews existingNews : mNews) {
        existingNewsMap.put(existingNews.getCyrenoNewsId(), existingNews);
      }
      for (CFNews n : olderNews) {
        if (!existingNewsMap.containsKey(n.getCyrenoNewsId())) {
          mNews.add(n);
        }
      }
    }
  }

  /**
   * Requests everything from the first entry's date until now, with no limit. Walking the results
   * backwards and inserting each at index 0 keeps their order: results [A, B] over cached [C] put
   * B in front first, then A, ending as [A, B, C].
   */
  private void loadUpdatedNews() {
    //get new news with the date of the newest news
    if (mNews.size() > 0) {
      CFNews news = mNews.get(0);
      Date end = news.getNewsPublishedDate();
      List<CFNews> updatedNews = loadNews(end, new Date(), 0);//until now
      Log.d("YtittyNews", updatedNews.size() + "new news parsed");


      //filter news
      HashMap<Integer, CFNews> existingNewsMap = new HashMap<Integer, CFNews>();
      for (CFNews existingNews : mNews) {
        existingNewsMap.put(existingNews.getCyrenoNewsId(), existingNews);
      }
      for (ListIterator<CFNews> un = updatedNews.listIterator(updatedNews.size()); un.hasPrevious(); ) {
        CFNews n = un.previous();
        if (!existingNewsMap.containsKey(n.getCyrenoNewsId())) {
          mNews.add(0, n);
        }
      }
    }
  }

  public List<CFYoutubeVideo> getAllVideos() {
    if (mVideos == null || DateHelper.isDataOutOfDate(mLastVideoDataUpdate, VIDEO_UPDATE_INTERVAL)) {
      loadVideoData();
    }
    return mVideos;
  }

  public List<CFYoutubePlaylist> getPlaylists() {
    if (mPlaylists == null || DateHelper.isDataOutOfDate(mLastVideoDataUpdate, VIDEO_UPDATE_INTERVAL)) {
      loadVideoData();
    }
    return mPlaylists;
  }

  /**
   * With nothing cached, loads the ten newest items; otherwise extends the cached list in place
   * toward older or newer entries. The first hero's entry is removed afterwards, since a fresh
   * page may contain it again. The cached list itself is returned, so callers see later changes to
   * it.
   */
  public synchronized List<CFNews> getNews(boolean toPast) {
    if (mNews == null) {
      mNews = loadNews(null, new Date(), 10);
    } else {
      if (toPast) {
        loadPastNews();
      } else {
        loadUpdatedNews();
      }
    }

    //remove hero-news in list
    if ( mNewsHeros!=null&&mNewsHeros.size()>0) {
      for (Iterator<CFNews> cfNews = mNews.iterator(); cfNews.hasNext(); ) {
        CFNews n  = cfNews.next();
        if (mNewsHeros.get(0).getCyrenoNewsId() == n.getCyrenoNewsId()) {
          cfNews.remove();
        }
      }
    }

    return mNews;
  }

  /**
   * Reloads hero news when none is cached or the last load is older than five minutes.
   */
  public synchronized List<CFNews> getNewsHeros() {
    if ((mNewsHeros == null || DateHelper.isDataOutOfDate(mLastNewsHeroDataUpdate, NEWS_HERO_UPDATE_INTERVAL))) {
      loadNewsHeros();
    }
    return mNewsHeros;
  }

  /**
   * get videos for the given playlist, load videos automatically if not available
   */
  public List<CFYoutubeVideo> getVideosFromPlaylist(int playlistId) {
    // Reloads all video data when it is stale. Returns null for an unknown playlist or one without
    // video ids.
    if (mPlaylistVideos == null || DateHelper.isDataOutOfDate(mLastVideoDataUpdate, VIDEO_UPDATE_INTERVAL)) {
      loadVideoData();
    }
    return mPlaylistVideos.get(playlistId);
  }

  /**
   * get a given video from the cached videos, an empty video if it is not available. Don't call backend
   */
  public CFYoutubeVideo getVideoForId(int id) {
    // Scans the cached videos linearly. mVideos must already be loaded, because nothing here
    // triggers a load.
    CFYoutubeVideo v;
    for (Iterator<CFYoutubeVideo> yti = mVideos.iterator(); yti.hasNext(); ) {
      v = yti.next();
      if (v.getId() == id) {
        return v;
      }
    }
    return new CFYoutubeVideo();
  }

  // VIP-user handling

  public HashMap<String, CFVipUser> getVipUser() {
    // Loaded once and then kept; unlike videos and hero news, VIP data has no refresh interval.
    if (mVipUser == null) {
      mVipUser = mApp.getYtittyApiManager().getYtittyVipUser();
    }
    return mVipUser;
  }

}
