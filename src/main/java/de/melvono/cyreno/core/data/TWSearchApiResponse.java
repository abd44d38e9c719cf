/*
 * Binds the search reply; results starts as an empty list, so a reply without that key yields no
 * tweets instead of null.
 */
package de.melvono.cyreno.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of twitter_proxy/search; the tweets are in results.
 */
public class TWSearchApiResponse extends BackendResponse {

	private List<CFTwitterComment> results = new ArrayList<CFTwitterComment>();

	public List<CFTwitterComment> getResults() {
		return results;
	}

	public void setResults(List<CFTwitterComment> results) {
		this.results = results;
	}
}
