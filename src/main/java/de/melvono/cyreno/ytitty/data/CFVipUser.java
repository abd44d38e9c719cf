package de.melvono.cyreno.ytitty.data;

import de.melvono.cyreno.core.data.CFDataEntity;

/**
 * A VIP account: its user id (resource_id) and the url of its VIP avatar.
 */
public class CFVipUser extends CFDataEntity {

	private String resource_id = "";
	private String url = "";

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
