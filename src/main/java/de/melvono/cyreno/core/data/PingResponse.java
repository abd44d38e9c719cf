/*
 * Carries a ping result, API version and server time. setServerTime also stamps the device clock,
 * and getDeviceDelay reports server time minus device time, or 0 when no server time is set.
 */
package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.backend.DateHelper;

public class PingResponse extends BackendResponse
{
	private boolean ping;
	private String api_version;
	private String serverTime;
	private long deviceTime;
	
	public boolean isPing() {
		return ping;
	}
	public void setPing(boolean ping) {
		this.ping = ping;
	}
	public String getApi_version() {
		return api_version;
	}
	public void setApi_version(String api_version) {
		this.api_version = api_version;
	}
	
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.deviceTime = System.currentTimeMillis();
		this.serverTime = serverTime;
	}
	public long getDeviceDelay()
	{
		if(this.serverTime != null)
		{
			long cserverTime = DateHelper.getDateInMilliseconds(serverTime);
			// Example: a server time parsing to 10,000 ms and a stamp of 9,400 ms give 600, so a
			// positive result means the server clock reads later.
			return cserverTime-this.deviceTime;
		}
		else
		{
			return 0;
		}
	}
	
	
	
}
