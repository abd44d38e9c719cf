/*
 * Holds one link of a paid content item for JSON binding and for passing through a Parcel. The
 * three strings are written and read back in the same order: title, url, logo_url. CFPaidContent
 * rebuilds its link list through CREATOR.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link under a paid content item: text, target url and an optional logo url.
 */
public class CFPaidContentLink extends CFDataEntity implements Parcelable {

	public static final Creator<CFPaidContentLink> CREATOR = new Creator<CFPaidContentLink>() {
		@Override
		public CFPaidContentLink createFromParcel(Parcel in) {
			return new CFPaidContentLink(in);
		}

		@Override
		public CFPaidContentLink[] newArray(int size) {
			return new CFPaidContentLink[size];
		}
	};

	private String title = "";
	private String url = "";
	/**
	 * Starts as an empty string, so a link sent without a logo reads as "" rather than null.
	 */
	private String logo_url = "";

	public CFPaidContentLink() {
	}

	public CFPaidContentLink(Parcel in) {
		title = in.readString();
		url = in.readString();
		logo_url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(logo_url);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
}
