package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFLoginResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Backend call implementation to log in with email and password. The reply is a CFLoginResponse;
 * the session cookie lands in the client's cookie store.
 */
public class LoginMethod extends AbstractBackendMethod<BackendResponse> {

	private String callPath = "/api/login";

	private String email;
	private String password;

	@Override
	protected BackendResponse parseResponse(byte[] byteArray) {
		BackendResponse backendResponse = null;
		try {
			backendResponse = getMapper().readValue(byteArray, CFLoginResponse.class);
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
		paramsMap.put("login", email);
		paramsMap.put("pass", password);
		// The credentials go in the form body, so they stay out of the URL and its logs.
		return formPost(getApiDomain() + callPath, paramsMap);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
