/*
 * Runs one API call as a Runnable. The subclass builds the HTTP request and parses the raw body,
 * while run executes the request with the shared client and hands either the parsed object or the
 * I/O failure to the receiver. client, receiver and apiDomain must be set through the setters
 * before run, and subclasses that parse with getMapper also need the mapper.
 */
package de.cyreno.android.backend.api.methods;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.cyreno.android.backend.ResponseReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractBackendMethod<T> implements Runnable {

	private SimpleDateFormat sdf;
	{
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	private HttpClient client;
	private ObjectMapper mapper;
	private ResponseReceiver<T> receiver;
	private String apiDomain;

	@Override
	public void run() {
		// Only ClientProtocolException and IOException are routed to onException; any other
		// exception, including one thrown by parseResponse, propagates out of run.
		try {
			HttpRequestBase requestBase = getRequestMethod();
			HttpResponse response = client.execute(requestBase);
			Log.d("API_CALL", requestBase.getURI().toString());

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole body is buffered in memory first, so parseResponse always gets the
			// complete bytes.
			response.getEntity().writeTo(baos);
			baos.close();

			byte[] byteArray = baos.toByteArray();

			T respObj = parseResponse(byteArray);

			receiver.receiveResponse(respObj);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			receiver.onException(e);
		} catch (IOException e) {
			e.printStackTrace();
			receiver.onException(e);
		}
	}

	protected abstract T parseResponse(byte[] byteArray);

	protected abstract HttpRequestBase getRequestMethod();

	/**
	 * Entries whose value is null are left out rather than sent empty. The remaining values pass
	 * through serializeObj and are form-encoded as UTF-8, in the map's iteration order.
	 */
	protected String encodeGetParameters(Map<String, Object> paramsMap) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : paramsMap.keySet())
			if (paramsMap.get(key)!=null)
				params.add(new BasicNameValuePair(key, serializeObj(paramsMap.get(key))));
		return URLEncodedUtils.format(params, "utf-8");
	}

	/**
	 * A POST to url with the parameters as a UTF-8 form body, so that they stay out of the URL and
	 * its logs.
	 */
	protected HttpPost formPost(String url, Map<String, Object> paramsMap) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(encodeGetParameters(paramsMap), ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
		return post;
	}

	/**
	 * Serializes a parameter value; sets become a bracketed, comma separated list
	 */
	private String serializeObj(Object object) {
		// Dates use the device's default time zone. For sets, each element recurses and is
		// prefixed with a comma, and substring(1) drops the first comma: a set of a and b gives
		// "[a,b]", an empty set "[]". Any other object falls back to toString.
		if (object instanceof String) {
			return (String)object;
		} else if (object instanceof Date) {
			return sdf.format(object);
		} else if (object instanceof Set) {
			StringBuilder sb = new StringBuilder();
			for (Object obj : (Set<?>)object) {
				sb.append(",");
				sb.append(serializeObj(obj));
			}
			return "["+ (sb.length() > 0 ? sb.substring(1) : "") + "]";
		}
		return object.toString();
	}

	public String getApiDomain() {
		return apiDomain;
	}

	public void setApiDomain(String apiDomain) {
		this.apiDomain = apiDomain;
	}

	public HttpClient getClient() {
		return client;
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	public ObjectMapper getMapper() {
		return mapper;
	}

	public void setMapper(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	public ResponseReceiver<T> getReceiver() {
		return receiver;
	}

	public void setReceiver(ResponseReceiver<T> receiver) {
		this.receiver = receiver;
	}
}
