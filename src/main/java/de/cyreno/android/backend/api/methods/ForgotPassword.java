/*
 * Asks for a password reset for an email address with a GET to the forgotPassword endpoint and
 * parses the reply into a BackendResponse.
 */
package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.BackendResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Backend call implementation to retrieve a reset password response
 */
public class ForgotPassword extends AbstractBackendMethod<BackendResponse> {

	private String callPath = "/api/forgotPassword";

	private String email;

	@Override
	protected BackendResponse parseResponse(byte[] byteArray) {
        // Stays null when the body cannot be read or mapped; the failure is only printed, so the
        // receiver gets null instead of an exception.
        BackendResponse backendResponse = null;
		try {
			backendResponse = getMapper().readValue(byteArray, BackendResponse.class);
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
		paramsMap.put("email", getEmail());
		// With a null email, encodeGetParameters drops the parameter and the URL ends in "?".
		String effectiveUri = getApiDomain() + callPath + "?" + encodeGetParameters(paramsMap);
		return new HttpGet(effectiveUri);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
