/*
 * Fetches details for a set of show ids in one GET and returns them as a set of CFShow.
 */
package de.cyreno.android.backend.api.methods;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFShow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class ShowsRetrieval extends AbstractBackendMethod<Set<CFShow>> {

	private String callPath = "/api/getShowsDetails";

	private Set<String> showIds;

	@Override
	protected Set<CFShow> parseResponse(byte[] byteArray) {
		// Copying into a HashSet drops shows that are equal to one another.
		return new HashSet<CFShow>(JSONUtils.parseJsonArray(new String(byteArray), CFShow.class));
	}

	@Override
	protected HttpRequestBase getRequestMethod() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The set goes out as one bracketed list, e.g. ids 7 and 9 become shows=[7,9] before URL
		// encoding; a null set drops the parameter.
		paramsMap.put("shows", showIds);
		String effectiveUri = getApiDomain() + callPath + "?" + encodeGetParameters(paramsMap);
		HttpGet getShows = new HttpGet(effectiveUri);
		return getShows;
	}

	public Set<String> getShowIds() {
		return showIds;
	}

	public void setShowIds(Set<String> showIds) {
		this.showIds = showIds;
	}
}
