/*
 * Keeps two id-keyed channel maps: all known channels and the initial selection, and
 * getNotSelectedChannels computes the difference between them. Both maps start as LinkedHashMaps,
 * so iteration follows insertion order, but setAllChannels can swap in any map.
 * ChannelSortingComparator orders channels by number and puts unnumbered ones last.
 */
package de.melvono.cyreno.core.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CFSortedChannels {

    private static final String TAG = CFSortedChannels.class.getSimpleName();

    private static final int INITIAL_CHANNEL_TRESHHOLD = 100;

    private Map<String, CFChannel> allChannels;
    private Map<String, CFChannel> initialChannels;

    // Konstruktor
    public CFSortedChannels() {
        super();
        allChannels = new LinkedHashMap<String, CFChannel>();
        initialChannels = new LinkedHashMap<String, CFChannel>();
    }

    /**
     * Accepts numbers from 0 to 100 inclusive: 100 is initial, while 101 and -1 are not.
     */
    public boolean isChannelInitial(int channelNumber) {
        return channelNumber >= 0 && channelNumber <= INITIAL_CHANNEL_TRESHHOLD;
    }

    public Map<String, CFChannel> getAllChannels() {
        return allChannels;
    }

    public void setAllChannels(Map<String, CFChannel> _allChannels) {
        allChannels = _allChannels;
    }

    public Map<String, CFChannel> getInitialChannels() {
        return initialChannels;
    }

    /**
     * A null list leaves the selection untouched. Otherwise the selection is cleared and refilled
     * keyed by id, and a repeated id keeps its first position but holds its last channel.
     */
    public void setInitialChannels(List<CFChannel> _initialChannels) {
        if (_initialChannels != null) {
            initialChannels.clear();
            for (CFChannel ch : _initialChannels)
                initialChannels.put(ch.getId(), ch);
        }
    }

    /**
     * Walks allChannels in that map's own iteration order and keeps each channel whose id is not a
     * key of the initial selection.
     */
    public ArrayList<CFChannel> getNotSelectedChannels() {

        ArrayList<CFChannel> notSelectedChannels = new ArrayList<CFChannel>();
        Set<String> channelIds = this.allChannels.keySet();
        Set<String> initChannelsIds = this.initialChannels.keySet();
        for (String id : channelIds)
            if (!initChannelsIds.contains(id))
                notSelectedChannels.add(this.allChannels.get(id));
        return notSelectedChannels;
    }

    public void addInitialChannel(CFChannel _channel) {
        if (_channel != null) {
            initialChannels.put(_channel.getId(), _channel);
        }
    }

    /**
     * The channel must be non-null, because its id is read directly.
     */
    public void removeInitialChannel(CFChannel _channel) {
        initialChannels.remove(_channel.getId());
    }

    // Channels without a number (-1) are sorted to the end
    public static class ChannelSortingComparator implements Comparator<CFChannel> {
        @Override
        public int compare(CFChannel lhs, CFChannel rhs) {
            int fchn, schn;
            fchn = lhs.getChannel_number();
            schn = rhs.getChannel_number();

            // With numbers 5 and 12 the result is -7, so 5 comes first; two unnumbered channels
            // compare equal.
            if (fchn == -1 && schn != -1)
                return 1;
            else if (fchn != -1 && schn == -1)
                return -1;
            else
                return fchn - schn;
        }
    }
}
