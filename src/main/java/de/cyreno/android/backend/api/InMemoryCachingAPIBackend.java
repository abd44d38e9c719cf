/*
 * Decorates another APIBackend with in-memory caches so repeated requests for shows, TV tips and
 * EPG broadcasts can be answered without calling the next backend. Each retrieval first checks its
 * cache. On a miss it forwards only the missing part to the decorated backend, wrapping the
 * caller's receiver in an inner receiver that stores the response and then answers the caller. EPG
 * broadcasts are tracked by the time spans and channel sets already loaded, kept in
 * queriedTimeRanges, so a later query can be served from epgBroadcastsCache once its whole span is
 * covered. Paid content passes straight through without caching.
 */
package de.cyreno.android.backend.api;

import android.util.Log;

import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.melvono.cyreno.core.data.CFShow;
import de.cyreno.android.backend.ResponseReceiver;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * APIBackend implementation which manages a cache in memory.
 */
public class InMemoryCachingAPIBackend extends AbstractAPIBackendDecorator {

    private static final long TWELVE_HOURS = 43200000;

    /**
     * Shows keyed by id, filled only by CFShowsCachingResponseReceiver; no entry is ever removed.
     */
    private Map<String, CFShow> showsCache;
    /**
     * Not set in the constructor: null is what marks the tips as not yet loaded.
     */
    private Map<String, Set<CFShow>> tvTippsCache;
    /**
     * Spans already loaded from the next backend, each with the channel set it was loaded for;
     * overlapping spans for an equal channel set are merged by addQueriedTimeRange.
     */
    private Set<TimeRange> queriedTimeRanges;
    private Set<CFBroadcast> epgBroadcastsCache;

    public InMemoryCachingAPIBackend(APIBackend nextBackend) {
        super(nextBackend);
        epgBroadcastsCache = new HashSet<CFBroadcast>();
        showsCache = new HashMap<String, CFShow>();
        queriedTimeRanges = new HashSet<TimeRange>();
    }

    @Override
    public void retrieveShows(Set<String> showsIds, ResponseReceiver<Set<CFShow>> receiver) {
        Set<String> unknownShows = new HashSet<String>();

        // Collects ids without a cache entry. If even one is missing, only those are fetched, but
        // the caller still receives the full requested set once the response has been merged into
        // the cache.
        for (String showId : showsIds)
            if (!showsCache.containsKey(showId))
                unknownShows.add(showId);

        if (unknownShows.size() == 0) {
            Set<CFShow> response = new HashSet<CFShow>();
            for (String showId : showsIds) {
                response.add(showsCache.get(showId));
            }
            receiver.receiveResponse(response);
        } else {
            // Example: a request for {a, b} with a cached asks the next backend only for {b};
            // CFShowsCachingResponseReceiver then answers with a and b read from the cache.
            super.retrieveShows(unknownShows, new CFShowsCachingResponseReceiver(showsIds, receiver));
        }
    }

    @Override
    public void retrievePaidContent(String showId, ResponseReceiver<List<CFPaidContent>> receiver) {
        super.retrievePaidContent(showId, receiver);
    }

    @Override
    public void retrieveTvTipps(ResponseReceiver<Map<String,Set<CFShow>>> receiver) {
        if (tvTippsCache == null) {
            super.retrieveTvTipps(new TippsCachingResponseReceiver(receiver));
        } else {
            receiver.receiveResponse(tvTippsCache);
        }
    }

    @Override
    public void retrieveEPGBroadcasts(Date startTime, Date endTime, Set<String> channelIds, ResponseReceiver<Set<CFBroadcast>> receiver) {
        // Starts from the full requested span, with no channel set, and cuts away every loaded
        // span whose channels include all requested channels; what remains is the part still to
        // load. Example: requesting 10 to 20 with 5 to 15 loaded leaves 15 to 20; with 0 to 30
        // loaded the span becomes empty and the answer comes entirely from the cache.
        TimeRange queryTimeRange = new TimeRange(startTime.getTime(), endTime.getTime());
        for (TimeRange queriedRange : queriedTimeRanges) {
            if (queriedRange.channelIds.containsAll(channelIds))
                queryTimeRange.substract(queriedRange);
        }

        if (queryTimeRange.isEmpty()) {
            receiver.receiveResponse(extractBCsFromCache(startTime, endTime, channelIds));
        } else {
            Date effectiveStart = new Date(queryTimeRange.start);
            Date effectiveEnd = new Date(queryTimeRange.end);
            // Only the uncovered span is requested. The original bounds are passed along so the
            // caller finally gets everything in its original window from the cache.
            super.retrieveEPGBroadcasts(effectiveStart, effectiveEnd, channelIds, new EPGBroadcastsCachingResponseReceiver(startTime, endTime, effectiveStart, effectiveEnd, channelIds, receiver));
        }
    }

    /**
     * The overlap test is inclusive at both ends, so a broadcast ending exactly at startTime or
     * starting exactly at endTime is included.
     */
    private Set<CFBroadcast> extractBCsFromCache(Date startTime, Date endTime, Set<String> channelIds) {
        Set<CFBroadcast> broadcasts = new HashSet<CFBroadcast>();
        for (CFBroadcast cfBroadcast : epgBroadcastsCache) {
            if (channelIds.contains(cfBroadcast.getChannel_id()) &&
                    startTime.getTime() <= cfBroadcast.getEndtime().getTime() &&
                    endTime.getTime() >= cfBroadcast.getStarttime().getTime()
                    ) broadcasts.add(cfBroadcast);
        }
        return broadcasts;
    }

    /**
     * Widens the first stored range that has an equal channel set and touches or overlaps the new
     * one; otherwise the new range is stored as is. Example: a stored 0 to 10 and a new 10 to 20
     * for the same channels become one range 0 to 20.
     */
    public void addQueriedTimeRange(TimeRange timeRange) {
        boolean merged = false;

        for (TimeRange range : queriedTimeRanges) {
            if (range.channelIds.equals(timeRange.channelIds) && range.intercects(timeRange)) {
                merged = true;
                range.union(timeRange);
                break;
            }
        }

        if (!merged) queriedTimeRanges.add(timeRange);
    }

    /**
     * Gets the next backend's answer for the reduced span, records that span as loaded, adds every
     * broadcast to the cache, then answers with the cache contents for the original window and
     * channels.
     */
    private class EPGBroadcastsCachingResponseReceiver extends ResponseReceiver<Set<CFBroadcast>> {

        private Date originalStart;
        private Date originalEnd;
        private Date effectiveStart;
        private Date effectiveEnd;
        private ResponseReceiver<Set<CFBroadcast>> receiver;
        private Set<String> channelIds;

        public EPGBroadcastsCachingResponseReceiver(Date originalStart, Date originalEnd, Date effectiveStart, Date effectiveEnd, Set<String> channelIds, ResponseReceiver<Set<CFBroadcast>> receiver) {
            this.originalStart = originalStart;
            this.originalEnd = originalEnd;
            this.effectiveStart = effectiveStart;
            this.effectiveEnd = effectiveEnd;
            this.receiver = receiver;
            this.channelIds = channelIds;
        }

        @Override
        public void receiveResponse(Set<CFBroadcast> response) {
            Log.d("InMemoryCachingAPIBackend", String.format("Broadcasts loaded for %s - %s", effectiveStart, effectiveEnd));
            // Records the effective bounds that were actually requested, not the original ones, so
            // only truly loaded time counts as covered.
            addQueriedTimeRange(new TimeRange(effectiveStart.getTime(), effectiveEnd.getTime(), channelIds));
            for (CFBroadcast cfBroadcast : response) {
                epgBroadcastsCache.add(cfBroadcast);
            }
            Set<CFBroadcast> filteredBCs = new HashSet<CFBroadcast>();
            for (CFBroadcast cfBroadcast : response) {
                if (cfBroadcast.getStarttime().getTime() <= originalEnd.getTime() &&
                        cfBroadcast.getEndtime().getTime() > originalStart.getTime()) {
                    filteredBCs.add(cfBroadcast);
                }
            }
            // Reading back from the cache rather than from response also returns broadcasts loaded
            // earlier for parts of the window that were not requested again.
            receiver.receiveResponse(extractBCsFromCache(originalStart, originalEnd, channelIds));
        }

        @Override
        public void onException(Exception ex) {
            receiver.onException(ex);
        }
    }

    /**
     * Merges a partial show response into showsCache and answers with the cache entries for all
     * originally requested ids; an id the backend did not return adds a null element to the set.
     */
    private class CFShowsCachingResponseReceiver extends ResponseReceiver<Set<CFShow>> {

        private Set<String> requestedShowIds;
        private ResponseReceiver<Set<CFShow>> receiver;

        public CFShowsCachingResponseReceiver(Set<String> requestedShowIds, ResponseReceiver<Set<CFShow>> receiver) {
            this.requestedShowIds = requestedShowIds;
            this.receiver = receiver;
        }

        @Override
        public void onException(Exception ex) {
            receiver.onException(ex);
        }

        @Override
        public void receiveResponse(Set<CFShow> response) {
            for (CFShow cfShow : response) {
                showsCache.put(cfShow.getId(), cfShow);
            }
            Set<CFShow> effectiveResponse = new HashSet<CFShow>();
            for (String showId : requestedShowIds) {
                effectiveResponse.add(showsCache.get(showId));
            }
            receiver.receiveResponse(effectiveResponse);
        }
    }

    /**
     * Stores the first successful tips map and forwards it unchanged; an error is passed on and
     * leaves the cache null, so the next call asks the backend again.
     */
    private class TippsCachingResponseReceiver extends ResponseReceiver<Map<String, Set<CFShow>>> {

        private ResponseReceiver<Map<String, Set<CFShow>>> receiver;

        public TippsCachingResponseReceiver(ResponseReceiver<Map<String, Set<CFShow>>> receiver) {
            this.receiver = receiver;
        }

        @Override
        public void onException(Exception ex) {
            receiver.onException(ex);
        }

        @Override
        public void receiveResponse(Map<String, Set<CFShow>> response) {
            tvTippsCache = response;
            receiver.receiveResponse(response);
        }
    }

    /**
     * A span in epoch milliseconds; start and end both -1 marks a span emptied by subtraction.
     */
    private class TimeRange {

        long start;
        long end;
        /**
         * Channels whose broadcasts were loaded for this range.
         */
        Set<String> channelIds;

        public TimeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public TimeRange(long start, long end, Set<String> channelIds) {
            this(start, end);
            this.channelIds = new HashSet<String>(channelIds);
        }

        public boolean isEmpty() {
            return (start == -1 && end == -1);
        }

        /**
         * Cuts queriedRange from this span when they intersect: full cover empties it, overlap at
         * the front moves start to queriedRange.end, and overlap at the back moves end to
         * queriedRange.start. Example: 10 to 20 minus 15 to 30 leaves 10 to 15.
         */
        public void substract(TimeRange queriedRange) {
            if (intercects(queriedRange)) {
                if ((queriedRange.start <= start) && (queriedRange.end >= end)) {
                    start = -1;
                    end = -1;
                } else if ((queriedRange.start <= start) && (queriedRange.end <= end)) {
                    start = queriedRange.end;
                } else if ((queriedRange.start >= start) && (queriedRange.end >= end)) {
                    end = queriedRange.start;
                }
            }
        }

        private boolean intercects(TimeRange queriedRange) {
            // Inclusive on both ends, so spans that only share an endpoint count as intersecting.
            return queriedRange.end >= start && queriedRange.start <= end;
        }

        /**
         * Takes the outer bounds of both spans, so any gap between them would be covered too;
         * addQueriedTimeRange only calls this for intersecting spans.
         */
        public void union(TimeRange timeRange) {
            start = Math.min(start, timeRange.start);
            end = Math.max(end, timeRange.end);
        }
    }
}
