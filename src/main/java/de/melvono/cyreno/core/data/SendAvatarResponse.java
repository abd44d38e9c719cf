/*
 * Backend response holding avatar_url and user as strings, both null until set.
 */
package de.melvono.cyreno.core.data;

public class SendAvatarResponse extends BackendResponse {
	private String avatar_url;
	private String user;
	
	
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	

	
}
