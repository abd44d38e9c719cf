/*
 * Builds a GET to the EPG broadcast endpoint from the dates and channel ids set beforehand, and
 * turns the JSON array reply into a set of broadcasts. getRequestMethod reads the fields at the
 * moment it is called, so the setters must run before that.
 */
package de.cyreno.android.backend.api.methods;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFBroadcast;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Backend call implementation to retrieve the EPG broadcasts of the given channels between start
 * and end. Channel ids are sent comma-joined, e.g. "1,2".
 */
public class BroadcastRetrieval extends AbstractBackendMethod<Set<CFBroadcast>> {

	private String callPath = "/api/epg_broadcasts";

	private Date startDate;
	private Date endDate;
	private Set<String> channelIds;

	@Override
	protected Set<CFBroadcast> parseResponse(byte[] byteArray) {
		// Collecting into a HashSet drops broadcasts that compare equal under CFBroadcast's
		// equals, and does not keep the reply's order.
		return new HashSet<CFBroadcast>(JSONUtils.parseJsonArray(new String(byteArray), CFBroadcast.class));
	}

	@Override
	protected HttpRequestBase getRequestMethod() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("start_time", startDate);
		paramsMap.put("end_time", endDate);
		// Ids are joined in the iteration order of the given set, which for a HashSet is not the
		// order they were added in.
		paramsMap.put("channel_ids", StringUtils.join(channelIds, ","));
		String effectiveUri = getApiDomain() + callPath + "?" + encodeGetParameters(paramsMap);
		return new HttpGet(effectiveUri);
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setChannelIds(Set<String> channelIds) {
		this.channelIds = channelIds;
	}
}
