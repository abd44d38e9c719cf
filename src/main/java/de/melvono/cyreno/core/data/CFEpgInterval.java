package de.melvono.cyreno.core.data;

/**
 * Time span in epoch milliseconds for which EPG data is loaded.
 */
public class CFEpgInterval {
	private long startTime;
	private long endTime;

	public CFEpgInterval(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
