package de.melvono.cyreno.core.backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * A direct Twitter REST connector: the search API and the versioned API.
 */
public interface ITwitterConnector {

	String makeSearchApiCall(Map<String, String> parameters)
			throws URISyntaxException, ClientProtocolException, IOException;

	InputStream makeApiCall(String function, Map<String, String> parameters)
			throws URISyntaxException, ClientProtocolException, IOException;
}
