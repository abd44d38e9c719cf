/*
 * Wraps the server's JSON endpoints in typed calls. Each public method builds a string parameter
 * map and passes it, with an endpoint path, to the inherited sc.makeApiCall. JSONUtils then maps
 * the returned stream to data objects. Endpoints with a single result type are parsed straight
 * into a list or one object. The two news endpoints share parseNewsJson, which picks a CFNews
 * subclass for each entry from its news_type field. The VIP call also re-indexes its list into a
 * map keyed by resource id. The class keeps no state of its own between calls.
 */
package de.melvono.cyreno.ytitty.bl;

import android.app.Application;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogic;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.ytitty.data.CFArticleNews;
import de.melvono.cyreno.ytitty.data.CFFacebookNews;
import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.data.CFTwitterNews;
import de.melvono.cyreno.ytitty.data.CFVipUser;
import de.melvono.cyreno.ytitty.data.CFYoutubeChannel;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Handles requests to the server.
 */
public class YtittyApiManager extends GeneralBusinessLogic implements YtittyApiManagerInterface {

    /**
     * Tag for debug and logging messages.
     */
    public static final String TAG = YtittyApiManager.class.getSimpleName();

    /**
     * Constructor for Cyreno API manager
     *
     * @param app the application
     */
    public YtittyApiManager(Application app) {
        super(app);
    }

    /**
     * Requests youtube/channels with a null parameter map and returns whatever
     * JSONUtils.parseJsonArray yields for the stream.
     */
    @Override
    public List<CFYoutubeChannel> getListOfYoutubeChannels() {
        List<CFYoutubeChannel> channels = new ArrayList<CFYoutubeChannel>();

        InputStream response = sc.makeApiCall("youtube/channels", null);
        channels = JSONUtils.parseJsonArray(response, CFYoutubeChannel.class);
        return channels;

    }

    /**
     * Sends the channel id as the channel parameter to youtube/videos. The network call and the
     * parsing are timed separately and each duration, in milliseconds, goes to the debug log under
     * the tag time, so a slow response can be told apart from slow parsing.
     */
    @Override
    public List<CFYoutubeVideo> getVideosForChannel(String youtubeId) {
        List<CFYoutubeVideo> videos = new ArrayList<CFYoutubeVideo>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", youtubeId);
        long begin = System.currentTimeMillis();
        InputStream response = sc.makeApiCall("youtube/videos", params);
        long end = System.currentTimeMillis();

        Log.d("time", "all videos call in " + (end - begin));
        begin = System.currentTimeMillis();
        videos = JSONUtils.parseJsonArray(response, CFYoutubeVideo.class);
        end = System.currentTimeMillis();

        Log.d("time", "all videos parsing " + (end - begin));
        return videos;

    }

    /**
     * Looks up one video through youtube/get_show by its show id; getSingleYoutubeVideo uses the
     * same endpoint but sends a numeric id parameter instead of show_id.
     */
    @Override
    public CFYoutubeVideo getYoutubeShowByShowId(String showId) {
        CFYoutubeVideo video = new CFYoutubeVideo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("show_id", showId);
        InputStream response = sc.makeApiCall("youtube/get_show", params);
        video = JSONUtils.parseJsonObject(response, CFYoutubeVideo.class);
        return video;
    }

    @Override
    public CFYoutubeChannel getSingleYoutubeChannel(String youtubeId) {
        return null;
    }



    @Override
    public CFYoutubeVideo getSingleYoutubeVideo(int id) {
        CFYoutubeVideo video = new CFYoutubeVideo();
        Map<String, String> params = new HashMap<String, String>();
        // The parameter map only holds strings, so the numeric id is sent in decimal text, e.g. 42
        // becomes "42".
        params.put("id", Integer.toString(id));
        InputStream response = sc.makeApiCall("youtube/get_show", params);
        video = JSONUtils.parseJsonObject(response, CFYoutubeVideo.class);
        return video;

    }

    /**
     * Sends the channel id as the channel parameter to youtube/playlists and maps the JSON array
     * to playlist objects.
     */
    @Override
    public List<CFYoutubePlaylist> getAllPlaylists(String youtubeId) {
        List<CFYoutubePlaylist> playlists = new ArrayList<CFYoutubePlaylist>();

        Log.d("ytitty", "getPlaylists: " + youtubeId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", youtubeId);
        InputStream response = sc.makeApiCall("youtube/playlists", params);
        playlists = JSONUtils.parseJsonArray(response, CFYoutubePlaylist.class);
        return playlists;

    }

    /**
     * publisher, types and the fixed device_type android are always sent, so types must not be
     * null. start_time and end_time are added only for non-null dates, formatted with DateHelper's
     * Cyreno format. limit is added only when positive, so 0 requests no limit.
     */
    @Override
    public List<CFNews> getLastNews(String publisher, List<CFNews.YtittyNewsTypes> types, Date startTime, Date endTime, int limit) {

        List<CFNews> newsList = new ArrayList<CFNews>();

        Log.d("ytitty", "get latest news for : " + publisher);
        Map<String, String> params = new HashMap<String, String>();
        params.put("publisher", publisher);
        //manage types param
        if (types.size() > 0) {
            String typesString = "[";
            for (int i = 0; i < types.size(); i++) {
                if (i == types.size() - 1) {
                    typesString += types.get(i).name() + "]";
                } else {
                    typesString += types.get(i).name() + ",";
                }
            }
            params.put("types", typesString);
        } else { //no type
            params.put("types", "[]");
        }
        if (startTime != null) {
            String startdate = DateHelper.getCyrenoDateFormat()
                    .format(startTime);
            params.put("start_time", startdate);
        }
        if (endTime != null) {
            String enddate = DateHelper.getCyrenoDateFormat()
                    .format(endTime);
            params.put("end_time", enddate);
        }
        if (limit > 0) {
            params.put("limit", Integer.toString(limit));
        }
        //device_type
        params.put("device_type", "android");

        //get stream and parse json
        InputStream response = sc.makeApiCall("last_news", params);
        // The list is filled in place; after a parse error it holds only the entries added before
        // the failure.
        parseNewsJson(response, newsList);

        return newsList;
    }

    /**
     * Reads the whole response as a tree and walks the elements of the top-level node. Each
     * element is mapped by its news_type text: cf_news to CFArticleNews, yt_news to
     * CFYoutubeVideo, fb_news to CFFacebookNews, tw_news to CFTwitterNews. Entries whose type is
     * missing, not text, or none of these are skipped.
     */
    private void parseNewsJson(InputStream response, final List<CFNews> newsList) {
        try {
            ObjectMapper mapper = JSONUtils.getMapper();

            JsonNode rootNode = mapper.readTree(response);
            for (JsonNode newsNode : rootNode) {

                // findPath searches this node and its descendants for the first news_type field.
                // If none exists it returns a missing node whose text value is null, which the
                // next check skips.
                JsonNode newsTypeNode = newsNode.findPath("news_type");
                if (newsTypeNode.getTextValue() != null) {
                    if (newsTypeNode.getTextValue().equals(CFNews.YtittyNewsTypes.cf_news.name())) {
                        CFArticleNews cfNews = mapper.readValue(newsNode, CFArticleNews.class);
                        newsList.add(cfNews);
                    } else if (newsTypeNode.getTextValue().equals(CFNews.YtittyNewsTypes.yt_news.name())) {
                        CFYoutubeVideo video = mapper.readValue(newsNode, CFYoutubeVideo.class);
                        newsList.add(video);
                    } else if (newsTypeNode.getTextValue().equals(CFNews.YtittyNewsTypes.fb_news.name())) {
                        CFFacebookNews fbPost = mapper.readValue(newsNode, CFFacebookNews.class);
                        newsList.add(fbPost);
                    } else if (newsTypeNode.getTextValue().equals(CFNews.YtittyNewsTypes.tw_news.name())) {
                        CFTwitterNews twPost = mapper.readValue(newsNode, CFTwitterNews.class);
                        newsList.add(twPost);

                    }
                }
            }
        } catch (JsonParseException e) {
            // Parse and I/O errors are only printed, so callers get a partial or empty list rather
            // than an exception. The subclass catches come first because JsonParseException and
            // JsonMappingException extend JsonProcessingException, which extends IOException.
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same news parsing as getLastNews but calls the heroes endpoint, filtered only by
     * publisher.
     */
    @Override
    public List<CFNews> getNewsHero(String publisher) {
        List<CFNews> newsList = new ArrayList<CFNews>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("publisher", publisher);

        //get stream and parse json
        InputStream response = sc.makeApiCall("heroes", params);
        parseNewsJson(response, newsList);

        return newsList;
    }

    /**
     * Fetches VIP users for the fixed publisher ytitty on android and indexes them by resource id.
     * If two users share an id, the later one in the array replaces the earlier.
     */
    @Override
    public HashMap<String, CFVipUser> getYtittyVipUser() {
        List<CFVipUser> vips = new ArrayList<CFVipUser>();
        HashMap<String, CFVipUser> vipsMap = new HashMap<String, CFVipUser>();

        Map<String, String> params = new HashMap<String, String>();
        params.put("publisher", "ytitty");
        params.put("device_type", "android");

        InputStream response = sc.makeApiCall("vip", params);
        vips = JSONUtils.parseJsonArray(response, CFVipUser.class);

        // An exception while filling the map is logged, and the map is returned with the entries
        // put before it.
        try {
            for (CFVipUser v : vips) {
                vipsMap.put(v.getResource_id(), v);
            }
        } catch (Exception e) {
            Log.error(TAG, "VIP-Call error: ", e);
        }
        return vipsMap;
    }

}
