/*
 * Backend response that carries the new_user value as a string.
 */
package de.melvono.cyreno.core.data;

public class CFRegistrationResponse extends BackendResponse {
	String new_user;

	public String getNew_user() {
		return new_user;
	}

	public void setNew_user(String new_user) {
		this.new_user = new_user;
	}
}
