/*
 * Sends a GET with no parameters to the logout endpoint and reads the reply as a plain
 * BackendResponse.
 */
package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.BackendResponse;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Backend call implementation to log out the session of the cookie store.
 */
public class LoggingOut extends AbstractBackendMethod<BackendResponse> {

	private String callPath = "/api/logout";

	@Override
	protected BackendResponse parseResponse(byte[] byteArray) {
		BackendResponse backendResponse = null;
		// Any JSON or read error is printed and swallowed, so a reply that cannot be mapped yields
		// null instead of an exception; callers must check for null.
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
		return new HttpGet(getApiDomain() + callPath);
	}
}
