/*
 * Sends HTTP GET requests to Twitter's search host and REST API host through an injected
 * HttpClient. It returns either the response body as text or the raw body stream. Each call turns
 * a parameter map into a UTF-8 query string, builds the URI from the host's scheme, name and port
 * plus a path, executes the request, and reads the entity.
 */
package de.melvono.cyreno.core.backend;

import android.content.Context;

import de.melvono.cyreno.core.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TwitterConnector implements ITwitterConnector {
	
	private static final String TAG = TwitterConnector.class.getSimpleName();
	
	private HttpClient client;

	private static final String twitterSearchApi = "search.twitter.com";

	private static final String twitterApi = "api.twitter.com";
	
	private static final String twPath = "/1/";
	
	private HttpHost twitterSearchHost;

	private HttpHost twitterApiHost;



	/**
	 * Leaves the client and both hosts null, so only the two-argument constructor gives an
	 * instance whose calls can run.
	 */
	public TwitterConnector() {
	}


	public TwitterConnector(Context context, DefaultHttpClient httpClient) {
		
		this.client = httpClient;
		
		// Search requests use plain HTTP on port 80, and REST API requests use HTTPS on 443. These
		// host objects supply the scheme, host and port for every URI.
		this.twitterSearchHost = new HttpHost(twitterSearchApi,80,"http");
		
		this.twitterApiHost = new HttpHost(twitterApi,443,"https");
		
		
	}

	@Override
	public String makeSearchApiCall(Map<String, String> parameters)
			throws URISyntaxException, ClientProtocolException, IOException {

		// For parameters {q=tv}, this yields the path /search.json with query q=tv on the search
		// host. EntityUtils below then reads the whole body into one string.
		URI uri = URIUtils.createURI(twitterSearchHost.getSchemeName(),
				twitterSearchHost.getHostName(), twitterSearchHost.getPort(),
				"/search.json", URLEncodedUtils.format(convertParameters(parameters), HTTP.UTF_8), null);
		
		Log.d(TAG , uri.toString());

		// build get request
		HttpGet request = new HttpGet(uri);
		

		// execute command
		HttpResponse httpResponse = this.client.execute(request);
		HttpEntity entity = httpResponse.getEntity();
		Log.d(TAG , uri.toString());
		return EntityUtils.toString(entity);

	}

	@Override
	public InputStream makeApiCall(String function,
			Map<String, String> parameters) throws URISyntaxException, ClientProtocolException, IOException {

	
		// The path is /1/ followed by function, so function must not start with a slash. For
		// example, statuses/show.json becomes /1/statuses/show.json.
		URI uri = URIUtils.createURI(twitterApiHost.getSchemeName(),
				twitterApiHost.getHostName(), twitterApiHost.getPort(),
				twPath + function, URLEncodedUtils.format(convertParameters(parameters), HTTP.UTF_8), null);
		
		// build get request
		HttpGet request = new HttpGet(uri);
		
		Log.d(TAG , uri.toString());
		// execute command
		HttpResponse httpResponse = client.execute(request);
		HttpEntity entity = httpResponse.getEntity();
		
		// Returns the unread content stream, so the caller must read and close it to release the
		// connection.
		return entity.getContent();

	}
	

	/**
	 * 
	 * converts the parameter map to a list of name-value pairs for URLEncodedUtils
	 */
	private List<NameValuePair> convertParameters(Map<String, String> parameters) {

		// Keeps the map's iteration order, which sets the order of the pairs in the query string.
		List<NameValuePair> result = new ArrayList<NameValuePair>();

		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

		}

		return result;
	}

}
