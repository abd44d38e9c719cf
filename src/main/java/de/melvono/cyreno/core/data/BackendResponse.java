package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.Log;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * Base of every backend reply. error_code is 0 on success; the server may also send it under the
 * key "error-code", which cannot bind to a setter and is taken over by handleUnknown. Other
 * unknown keys are logged and dropped. The any-setter carries the annotations of both Jackson 1
 * (JSONUtils) and Jackson 2 (APIBackendImpl), so both mappers accept extra keys.
 */
public class BackendResponse {

	protected int error_code;
	private String message;

	@JsonAnySetter
	@com.fasterxml.jackson.annotation.JsonAnySetter
	public void handleUnknown(String key, Object value) {
		if (key.equals("error-code") && value != null)
			error_code = Integer.parseInt(value.toString());
		else
			Log.d("Unknown property while parsing " + getClass().getSimpleName(), key);
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
