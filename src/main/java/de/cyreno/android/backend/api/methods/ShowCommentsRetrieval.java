/*
 * Loads the comments for one show from the stream endpoint, optionally only from a start time on,
 * and parses the JSON array into CFComment objects.
 */
package de.cyreno.android.backend.api.methods;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.CFComment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implementation of the backend call to retrieve comments for a given show
 *
 */
public class ShowCommentsRetrieval extends AbstractBackendMethod<List<CFComment>> {

	private String callPath = "/api/stream/show";
    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Date startDate;
	private String showId;

	@Override
	protected HttpRequestBase getRequestMethod() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", showId));
		// starttime is sent only when a start date has been set; otherwise the query carries only
		// the id.
		if (startDate != null) params.add(new BasicNameValuePair("starttime", sdf.format(startDate)));

		String formattedParams = URLEncodedUtils.format(params, "utf-8");
		HttpGet getMethod = new HttpGet(getApiDomain() + callPath +"?"+formattedParams);
		return getMethod;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setShowId(String showId) {
        this.showId = showId;
    }

	@Override
	protected List<CFComment> parseResponse(byte[] byteArray) {
		// Starts as an empty list, so a failed parse gives the receiver an empty, immutable list
		// rather than null.
		List<CFComment> commentList = Collections.emptyList();
		try {
			// The TypeReference keeps the element type, so Jackson builds CFComment objects
			// instead of generic maps.
			commentList = getMapper().readValue(byteArray, new TypeReference<List<CFComment>>() { });
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commentList;
	}

}
