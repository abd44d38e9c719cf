/*
 * Backend response carrying a session key and a success flag; success defaults to false and
 * session_key to null.
 */
package de.melvono.cyreno.core.data;

public class FBResponse extends BackendResponse
{
	private String session_key;
	private boolean success;
	
	public String getSession_key() {
		return session_key;
	}
	public void setSession_key(String session_key) {
		this.session_key = session_key;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	
}
