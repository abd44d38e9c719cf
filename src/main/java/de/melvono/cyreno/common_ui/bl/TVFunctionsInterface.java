package de.melvono.cyreno.common_ui.bl;

import de.melvono.cyreno.core.data.CFEpgIntervalChannelData;
import de.melvono.cyreno.core.data.CFEpgTvShowTipps;
import de.melvono.cyreno.core.data.CFSortedChannels;
import de.melvono.cyreno.core.data.CFTvCategoryData;
import de.melvono.cyreno.core.data.CFTvShowContainer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface provides methods to retrieve different versions of the TV program schedule (aka EPG, Electronic Program
 * Guide). Additionally it provides the highlight shows and the TV show tips.
 * 
 */
public interface TVFunctionsInterface {

    /**
     * Fetches and returns a list of channels with lists of shows for given channels and datetime intervals.
     */
    public CFEpgIntervalChannelData getEpgBroadcasts(Date startTime, Date endTime, List<String> channels,
            CyrenoTVDataManager.ShowCache showCache);

    /**
     * Receives the broadcast map together with the set of show ids not yet loaded, plus the same
     * kind of ShowCache as getEpgBroadcasts.
     */
    public void loadMissingShows(Map<String, List<CFTvShowContainer>> broadcasts, Set<String> missingShowIds,
            CyrenoTVDataManager.ShowCache showCache);

    /**
     * Like the EPG calls, highlights and tips are built with a ShowCache supplied by the caller.
     */
    public CFTvCategoryData getHighlightBroadcasts(CyrenoTVDataManager.ShowCache showCache);

    public CFEpgTvShowTipps getTvShowTipps(CyrenoTVDataManager.ShowCache showCache);

    /**
     * Get EPG channel list. To receive the broadcasts for the channel list call
     * {@link #getEpgBroadcasts(Date, Date, List, CyrenoTVDataManager.ShowCache)} method.
     * 
     * @return the sorted channels.
     */
    public CFSortedChannels getSortedEpgChannels();

}
