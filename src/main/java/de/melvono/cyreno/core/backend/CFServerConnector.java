/*
 * Sends requests built by CFRequestFactory through a shared Apache HttpClient and hands each
 * response body back as an InputStream. Before an API call it checks that a network is present,
 * and if not it asks the no-connection handler to react. A 302 answer becomes a stream holding the
 * redirect URL; the login variant also opens an activity for that URL. Other answers are returned
 * as the body stream, gzip-decoded when the Content-Encoding header asks for it. Most failures are
 * swallowed and give null, so callers must check the result.
 */
package de.melvono.cyreno.core.backend;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.adapters.NoInternetConnectionInterface;
import de.melvono.cyreno.core.data.PingResponse;
import de.melvono.cyreno.core.enums.CFHttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CFServerConnector {

	private static final String TAG = CFServerConnector.class.getSimpleName();

	/**
	 * Request code passed to startActivityForResult when a login redirect opens a page; the
	 * caller's onActivityResult receives it back.
	 */
	public static final int LOGIN_ACTION = 837456;

	public static String METHODS = "methods";

	Context context;
	/**
	 * Executes every request in this class, so it must be set before any call is made.
	 */
	DefaultHttpClient unsecureClient;
	HttpClient client;
	/**
	 * Builds the URL and the GET or POST request for a function name, API type, parameter list and
	 * package name.
	 */
	CFRequestFactory requestFactory = new CFRequestFactory();

	/**
	 * Invoked whenever no network is found or no response arrives; it must be non-null in those
	 * cases.
	 */
	private NoInternetConnectionInterface mNoConnectionHandler;

	/**
	 * Leaves context, client and handler null, so request methods fail until they are set.
	 */
	public CFServerConnector() {

	}

	public CFServerConnector(Application context, DefaultHttpClient httpclient, NoInternetConnectionInterface noConnectionHandler) {
		mNoConnectionHandler = noConnectionHandler;
		this.unsecureClient = httpclient;
		this.context = context;
	}

	/**
	 * GET against the regular API; parameters may be null, and the result is null if anything
	 * throws.
	 */
	public InputStream makeApiCall(String function, Map<String, String> parameters) {
		return executeRequestToApi(function, parameters, CFHttpMethod.GET, CFRequestFactory.ApiType.API);
	}

	public InputStream makeRestApiCall(String function, Map<String, String> parameters) {
		return executeRequestToApi(function, parameters, CFHttpMethod.GET, CFRequestFactory.ApiType.REST_API);
	}

	/**
	 * Besides the plain request, a 302 answer here starts the given intent with the redirect
	 * target, so the caller learns the result in onActivityResult.
	 */
	public InputStream makeLoginViaWebPageApiCall(String function, Map<String, String> parameters, Activity activity, Intent intent) throws NoSuchMethodException {
		final Class<?>[] params = new Class[] { int.class, int.class, Intent.class };
		// Throws NoSuchMethodException before any request is sent if Activity declares no
		// onActivityResult method with exactly these parameter types.
		Activity.class.getDeclaredMethod("onActivityResult", params);

		// Always uses the regular API type, unlike makeRestApiCall.
		return executeRequestWithAuthomaticRedirect(function, parameters, CFHttpMethod.GET, activity, intent);
	}

	public InputStream makePOSTApiCall(String function, Map<String, String> parameters) throws IllegalStateException, IOException, URISyntaxException {
		return executeRequestToApi(function, parameters, CFHttpMethod.POST, CFRequestFactory.ApiType.API);
	}

	/**
	 * Uploads a bitmap as a multipart POST without the network check, and exceptions propagate to
	 * the caller instead of giving null.
	 */
	public InputStream makeSendAvaterApiCall(String function, Bitmap paramImage, String sessionKey) throws URISyntaxException, IOException {

		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		// Quality 100 keeps the JPEG at full quality; the byte array is wrapped as file part
		// "avatar.jpg".
		paramImage.compress(Bitmap.CompressFormat.JPEG, 100, bao);
		byte[] ba = bao.toByteArray();

		ByteArrayBody bab = new ByteArrayBody(ba, "image/jpeg", "avatar.jpg");
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("avatar", bab);
		reqEntity.addPart("sessionkey", new StringBody(sessionKey));

		// The cast holds only if the factory returns an HttpPost for the POST method; parameters
		// are null because the body carries them.
		HttpPost request = (HttpPost) requestFactory.getHttpAPIRequest(CFRequestFactory.ApiType.API, function, CFHttpMethod.POST, null, context.getPackageName());
		request.setEntity(reqEntity);

		HttpResponse response = unsecureClient.execute(request);
		InputStream responseString = handleResponse(response);

		return responseString;
	}

	/**
	 * Copies each map entry to a name-value pair in iteration order; a null map throws, so callers
	 * test for null first.
	 */
	private List<NameValuePair> convertParameters(Map<String, String> parameters) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	/**
	 * A null response is treated as lost connectivity and yields the no-connection marker stream
	 * instead of a body.
	 */
	private synchronized InputStream handleResponse(HttpResponse response) throws IllegalStateException, IOException {

		InputStream resultStream = null;

		if (response == null) {
			resultStream = fireNoConnectionIntent();
		} else {
			String contentEncoding = "";

			Header ce = response.getFirstHeader("Content-Encoding");
			if (ce != null) {
				contentEncoding = ce.getValue();
				Log.d(TAG, contentEncoding);
			}

			HttpEntity entity = response.getEntity();

			// A substring check, so any header value containing "gzip" is decoded; anything else
			// is returned raw.
			if (contentEncoding.contains("gzip")) {
				resultStream = new GZIPInputStream(entity.getContent());
			} else {
				resultStream = response.getEntity().getContent();
			}

		}
		return resultStream;
	}

	public boolean checkConnection() {
		return isServerAvailable();
	}

	/**
	 * True as soon as any active network exists; it does not test whether that network is actually
	 * connected.
	 */
	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Sends the "ping" function with no parameters and returns the flag from the parsed JSON
	 * reply.
	 */
	public boolean isServerAvailable() {
		InputStream response = makeApiCall("ping", null);

		PingResponse isServerAvailable = JSONUtils.parseJsonObject(response, PingResponse.class);

		return isServerAvailable.isPing();
	}

	/**
	 * Returns the raw entity stream without gzip handling or the no-connection fallback, and null
	 * on any exception.
	 */
	public InputStream twitterCallback(String url) {
		InputStream in = null;

		try {

			HttpUriRequest request = new HttpGet(url);

			HttpResponse response = unsecureClient.execute(request);

			in = response.getEntity().getContent();

		} catch (ClientProtocolException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return in;
	}

	/**
	 * Same as twitterCallback but routes the response through handleResponse, so gzip bodies are
	 * decoded.
	 */
	public InputStream callUrl(String url) {
		InputStream in = null;

		try {

			HttpUriRequest request = new HttpGet(url);

			HttpResponse response = unsecureClient.execute(request);

			in = handleResponse(response);

		} catch (ClientProtocolException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return in;
	}

	// Wird aufgerufen, wenn keine Verbindung besteht
	public InputStream fireNoConnectionIntent() {
		// Returns a stream of the marker text, so callers get a non-null body they can compare
		// against.
		mNoConnectionHandler.showNoConnectionActivity();
		return new ByteArrayInputStream("noConnection".getBytes());
	}

	/**
	 * The new PingResponse is replaced by the parsed reply, so the result is whatever the JSON
	 * parser returns.
	 */
	public PingResponse pingServer() {
		PingResponse isServerAvailable = new PingResponse();
		InputStream response = makeApiCall("ping", null);
		isServerAvailable = JSONUtils.parseJsonObject(response, PingResponse.class);
		return isServerAvailable;

	}

	/**
	 * Converts parameters only when a map is given, builds the request, and runs it only if a
	 * network is present. Any exception aborts the request and leaves the result null.
	 */
	private InputStream executeRequestToApi(String function, Map<String, String> parameters, CFHttpMethod method, CFRequestFactory.ApiType apiType) {
		InputStream in = null;

		List<NameValuePair> paramList = null;

		if (parameters != null) {
			paramList = convertParameters(parameters);
		}

		HttpUriRequest request = null;

		try {

			request = requestFactory.getHttpAPIRequest(apiType, function, method, paramList, context.getPackageName());

			if (isNetworkAvailable()) {

				HttpResponse response = unsecureClient.execute(request);

				Log.d("response", response.getStatusLine().toString());

				// Only 302 is treated specially; 200 and every other status return the body alike.
				switch (response.getStatusLine().getStatusCode()) {
					case 302:
						// Redirect: hand back the target URL
						Header[] headers = response.getHeaders("Location");
						if (headers != null && headers.length != 0) {
							// With several Location headers the last one wins, e.g. two headers
							// give the second one's value.
							String newUrl = headers[headers.length - 1].getValue();
							in = new ByteArrayInputStream(newUrl.getBytes());
						}
						// Reading out the redirect body releases the connection so the shared
						// client can reuse it.
						HttpEntity redirectEntity = response.getEntity();
						if (redirectEntity != null) {
							redirectEntity.consumeContent();
						}
						break;
					case 200:
						in = handleResponse(response);
						break;
					default:
						in = handleResponse(response);
						break;
				}
			} else {
				in = fireNoConnectionIntent();
			}
		} catch (final Exception e) {

			// Aborting frees the connection after a failure; request stays null if the factory
			// itself threw.
			if (request != null) request.abort();

		}

		return in;
	}

	/**
	 * Follows the same steps as executeRequestToApi, except that a 302 also launches the given
	 * intent with the redirect target.
	 */
	private InputStream executeRequestWithAuthomaticRedirect(String function, Map<String, String> parameters, CFHttpMethod method, Activity activity, Intent intent) {
		InputStream in = null;

		List<NameValuePair> paramList = null;

		if (parameters != null) {
			paramList = convertParameters(parameters);
		}

		HttpUriRequest request = null;

		try {

			request = requestFactory.getHttpAPIRequest(CFRequestFactory.ApiType.API, function, method, paramList, context.getPackageName());

			if (isNetworkAvailable()) {

				HttpResponse response = unsecureClient.execute(request);
				Log.d("response", response.getStatusLine().toString());
				switch (response.getStatusLine().getStatusCode()) {
					case 302:
						// Redirect: open the target page and hand back its URL
						Header[] headers = response.getHeaders("Location");
						if (headers != null && headers.length != 0) {
							String newUrl = headers[headers.length - 1].getValue();

							// The target page is handed to the started activity under the extra
							// key "page".
							intent.putExtra("page", newUrl);

							// Started before the URL stream is built, so the activity opens even
							// though the caller still receives the URL.
							activity.startActivityForResult(intent, LOGIN_ACTION);

							in = new ByteArrayInputStream(newUrl.getBytes());

						}
						HttpEntity redirectEntity = response.getEntity();
						if (redirectEntity != null) {
							redirectEntity.consumeContent();
						}
						break;
					case 200:
						in = handleResponse(response);
						break;
					default:
						in = handleResponse(response);
						break;
				}
			} else {
				in = fireNoConnectionIntent();
			}
		} catch (final Exception e) {

			if (request != null) request.abort();

		}

		return in;

	}

	/**
	 * Plain GET to a full URL, logging it first; errors are printed and give null.
	 */
	public InputStream callback(String url) {
		InputStream in = null;

		try {
			HttpUriRequest request = new HttpGet(url);

			Log.d("GET callback", request.getURI().toString());
			HttpResponse response = unsecureClient.execute(request);

			in = handleResponse(response);

		} catch (ClientProtocolException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return in;
	}

}
