/*
 * Backend response holding tw_succeed and facebooked as unparsed strings; both stay null until
 * set.
 */
package de.melvono.cyreno.core.data;

public class ExternalRepostResponse extends BackendResponse
{
	private String tw_succeed;
	private String facebooked;

	public String getTw_succeed() {
		return tw_succeed;
	}

	public void setTw_succeed(String tw_succeed) {
		this.tw_succeed = tw_succeed;
	}

	public String getFacebooked() {
		return facebooked;
	}

	public void setFacebooked(String facebooked) {
		this.facebooked = facebooked;
	}
	
}
