/*
 * Pairs one EPG interval with a map from string keys to the broadcast lists for that interval.
 */
package de.melvono.cyreno.core.data;

import java.util.HashMap;
import java.util.Map;

public class CFEpgIntervalChannelData {

	private Map<String, CFBroadcastList> epgDataForInterval;
	private CFEpgInterval interval;

	/**
	 * Starts with an empty map and a null interval, so callers must check getInterval for null.
	 */
	public CFEpgIntervalChannelData() {
		this.epgDataForInterval = new HashMap<String, CFBroadcastList>();
		this.interval = null;
	}

	/**
	 * Keeps a reference to the given map, so later changes by the caller show up here.
	 */
	public CFEpgIntervalChannelData(Map<String, CFBroadcastList> epgDataForInterval, CFEpgInterval interval) {
		this.epgDataForInterval = epgDataForInterval;
		this.interval = interval;
	}

	public CFEpgInterval getInterval() {
		return interval;
	}

	public void setInterval(CFEpgInterval interval) {
		this.interval = interval;
	}

	public Map<String, CFBroadcastList> getEpgDataForInterval() {
		return epgDataForInterval;
	}

	public void setEpgDataForInterval(Map<String, CFBroadcastList> epgDataForInterval) {
		this.epgDataForInterval = epgDataForInterval;
	}

}
