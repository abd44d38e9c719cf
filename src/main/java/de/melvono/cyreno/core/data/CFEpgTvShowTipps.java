/*
 * Holds tip lists grouped by string key, along with a separate lookup of shows by id. Named
 * helpers read the "hero" and "featured" groups.
 */
package de.melvono.cyreno.core.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFEpgTvShowTipps {

	private Map <String, List<CFTvShowContainer>> tvShowTipps = new HashMap<String, List<CFTvShowContainer>>();
	/**
	 * Filled only through addToLookupCache and read by isInTvTipps; it is not derived from
	 * tvShowTipps.
	 */
	private Map<String, CFShow> lookupCache = new HashMap<String, CFShow>();


	public Map<String, List<CFTvShowContainer>> getTvShowTipps() {
		return tvShowTipps;
	}

	public void setTvShowTipps(Map<String, List<CFTvShowContainer>> tvShowTipps) {
		this.tvShowTipps = tvShowTipps;
	}

	public void addToLookupCache(CFShow show) {
		lookupCache.put(show.getId(), show);
	}

	public boolean isInTvTipps(CFShow show) {
		return lookupCache.containsKey(show.getId());
	}

	/**
	 * Returns the first item of the "hero" list, or a new empty container when the key is missing
	 * or the list is empty.
	 */
	public CFTvShowContainer getHero() {
		List<CFTvShowContainer> hero = tvShowTipps.get("hero");
		return hero != null && hero.size() > 0 ? hero.get(0) : new CFTvShowContainer();
	}

	/**
	 * Returns null when there is no "featured" key.
	 */
	public List<CFTvShowContainer> getFeaturedShows() {
		return tvShowTipps.get("featured");
	}
}
