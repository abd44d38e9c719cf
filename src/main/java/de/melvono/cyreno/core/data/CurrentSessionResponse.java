/*
 * Carries a session key, its expiry and the user as raw strings from a backend response. Nothing
 * is parsed here, and each field stays null until its setter runs.
 */
package de.melvono.cyreno.core.data;

public class CurrentSessionResponse extends BackendResponse
{
	private String session_expiry;
	private String session_key;
	private String user;
	
	public String getSession_expiry() {
		return session_expiry;
	}
	public void setSession_expiry(String session_expiry) {
		this.session_expiry = session_expiry;
	}
	public String getSession_key() {
		return session_key;
	}
	public void setSession_key(String session_key) {
		this.session_key = session_key;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	
}
