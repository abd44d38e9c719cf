/*
 * Carries the user's Twitter name inside a profile; it is parsed as a backend reply and passed
 * between components as a Parcelable.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Social-media part of a user profile. The twitter name starts as "", as callers read its length.
 */
public class CFUserProfileSmProfiles extends BackendResponse implements Parcelable {

	public static final Parcelable.Creator<CFUserProfileSmProfiles> CREATOR = new Parcelable.Creator<CFUserProfileSmProfiles>() {
		@Override
		public CFUserProfileSmProfiles createFromParcel(Parcel in) {
			return new CFUserProfileSmProfiles(in);
		}

		@Override
		public CFUserProfileSmProfiles[] newArray(int size) {
			return new CFUserProfileSmProfiles[size];
		}
	};

	private String twitter = "";

	public CFUserProfileSmProfiles() {
	}

	/**
	 * Only the twitter name crosses the parcel. error_code and message from BackendResponse are
	 * not written, so a rebuilt object has them at 0 and null.
	 */
	public CFUserProfileSmProfiles(Parcel in) {
		this.twitter = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.twitter);
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}
}
