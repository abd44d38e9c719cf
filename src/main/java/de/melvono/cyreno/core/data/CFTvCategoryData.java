/*
 * Wraps a map of show lists and hands out three sections by fixed keys: hero, discussed for the
 * top ten, and featured for the TV tips. A key missing from the map yields null.
 */
package de.melvono.cyreno.core.data;

import java.util.List;
import java.util.Map;

public class CFTvCategoryData {

    private Map<String, List<CFTvShowContainer>> mData;
    private static final boolean useHighlightshows = true;

    public CFTvCategoryData(Map<String, List<CFTvShowContainer>> data) {
        this.mData = data;
    }

    public static boolean isUseHighlightshows() {
        return useHighlightshows;
    }

    public List<CFTvShowContainer> getHeros() {
        return mData.get("hero");
    }

    public List<CFTvShowContainer> getTop10() {
        return mData.get("discussed");
    }

    public List<CFTvShowContainer> getTVTipps() {
        return mData.get("featured");
    }
}
