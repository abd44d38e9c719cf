package de.melvono.cyreno.ytitty.bl;

import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.data.CFVipUser;
import de.melvono.cyreno.ytitty.data.CFYoutubeChannel;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Backend operations expressed as model objects, so callers never handle HTTP streams or JSON
 * themselves.
 */
public interface YtittyBLInterface {

    /**
     * get all available channels
     *
     * @return List of {@link CFYoutubeChannel}
     */
    List<CFYoutubeChannel> getListOfYoutubeChannels();

    /**
     * get all videos for the given channels.
     *
     * @param id ID of the youtube channel
     * @return List of {@link CFYoutubeVideo}
     */
    List<CFYoutubeVideo> getVideosForChannel(String id);

    /**
     * get single channel for given ID
     *
     * @param id Id of the youtube channel
     * @return {@link CFYoutubeChannel} with the given Youtube channel id
     */
    CFYoutubeChannel getSingleYoutubeChannel(String id);

    /**
     * get single video by its id.
     *
     * @param id
     * @return {@link CFYoutubeVideo}
     */
    CFYoutubeVideo getSingleYoutubeVideo(int id);

    /**
     * get single video by its show id.
     */
    CFYoutubeVideo getYoutubeShowByShowId(String id);

    /**
     * get all official playlists for the given channel
     */
    List<CFYoutubePlaylist> getAllPlaylists(String id);

    /**
     * get last NEWS.
     *
     * @param publisher name of the publisher (ytitty)
     * @param types     list of {@link CFNews.YtittyNewsTypes}.
     * @param startTime optional start time
     * @param endTime   optional end time
     * @param limit     optional limit for number of news.
     */
    List<CFNews> getLastNews(String publisher, List<CFNews.YtittyNewsTypes> types, Date startTime, Date endTime, int limit);

    /**
     * get news heros.
     */
    List<CFNews> getNewsHero(String publisher);

    /**
     * get VIP-Users, mapped by resource id.
     */
    HashMap<String, CFVipUser> getYtittyVipUser();

}
