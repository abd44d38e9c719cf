/*
 * Sends a comment text for a show to the postComment endpoint and parses the JSON reply into a
 * CFPostCommentResponse.
 */
package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.CFPostCommentResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CommentPosting extends AbstractBackendMethod<CFPostCommentResponse> {

	private final String callPath = "/api/postComment";
	private String text;
	private String showId;

	@Override
	protected CFPostCommentResponse parseResponse(byte[] byteArray) {
		// Any read or mapping failure is only printed, so the receiver gets null rather than
		// onException.
		CFPostCommentResponse commentResponse = null;
		try {
			commentResponse = getMapper().readValue(byteArray, CFPostCommentResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commentResponse;
	}

	@Override
	protected HttpRequestBase getRequestMethod() {
		// Both values go into the query string of a GET, form-encoded as UTF-8. A null text or id
		// is still added as a parameter, not dropped as encodeGetParameters would do.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("id", showId));

		String formattedParams = URLEncodedUtils.format(params, "utf-8");
		HttpGet postMethod = new HttpGet(getApiDomain() + callPath +"?"+formattedParams);
		return postMethod;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}
}
