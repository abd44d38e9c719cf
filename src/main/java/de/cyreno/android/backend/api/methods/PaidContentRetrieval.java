/*
 * Fetches the paid content of one show from the paid_content REST path as a list of CFPaidContent.
 */
package de.cyreno.android.backend.api.methods;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFPaidContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Backend call implementation to retrieve paid content of a given show
 */
public class PaidContentRetrieval extends AbstractBackendMethod<List<CFPaidContent>> {

	private String callPath = "/restapi/paid_content/";

    private String mShowId;

	@Override
	protected List<CFPaidContent> parseResponse(byte[] byteArray) {
		// The body is decoded with the platform default charset before being parsed as a JSON
		// array.
		ArrayList<CFPaidContent> paidContent = (ArrayList<CFPaidContent>) JSONUtils.parseJsonArray(new String(byteArray), CFPaidContent.class);
		return paidContent;
	}

	@Override
	protected HttpRequestBase getRequestMethod() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("show_id", mShowId);
		// Without a show id, show_id is omitted and the URL ends in "?".
		String effectiveUri = getApiDomain() + callPath + "?" + encodeGetParameters(paramsMap);
		HttpGet getTippsMethod = new HttpGet(effectiveUri);
		return getTippsMethod;
	}

    public void setShowId(String showId) {
        mShowId = showId;
    }
}
