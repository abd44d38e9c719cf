// Stand-in for the Garvevo ad SDK: settings of a Garvevo placement (kept, never sent anywhere).
package com.garvevo.mobilesdk.configuration;

import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;

public class GarvevoAdConfiguration extends BaseAdConfiguration {

	private final String appName;
	private String domain;
	private String alias;
	private int networkId;
	private int subnetworkId;
	private int refreshInterval;
	private AdmobConfiguration admobConfiguration;

	public GarvevoAdConfiguration(String appName) {
		this.appName = appName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setAdmobConfiguration(AdmobConfiguration admobConfiguration) {
		this.admobConfiguration = admobConfiguration;
	}
}
