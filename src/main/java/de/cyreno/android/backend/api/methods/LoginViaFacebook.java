/*
 * Sends the Facebook profile id and access token, plus a fixed device marker, as query parameters
 * of a GET. It maps the reply to FBResponse and returns it under the BackendResponse type.
 */
package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.FBResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Backend call implementation to log in or register with a Facebook access token. The reply is an
 * FBResponse.
 */
public class LoginViaFacebook extends AbstractBackendMethod<BackendResponse> {

	private String callPath = "/api/fbLogin";

	private String accessToken;
	private String profileId;

	@Override
	protected BackendResponse parseResponse(byte[] byteArray) {
		// Stays null when mapping fails, since each exception below is only printed.
		BackendResponse backendResponse = null;
		try {
			backendResponse = getMapper().readValue(byteArray, FBResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return backendResponse;
	}

	@Override
	protected HttpRequestBase getRequestMethod() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("profile_id", profileId);
		paramsMap.put("access_token", accessToken);
		// The device marker is fixed and not set by callers; profileId and accessToken go into the
		// map as they are, null if their setters were not called.
		paramsMap.put("device", "android");
		String effectiveUri = getApiDomain() + callPath + "?" + encodeGetParameters(paramsMap);
		return new HttpGet(effectiveUri);
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
