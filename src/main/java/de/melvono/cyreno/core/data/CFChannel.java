/*
 * Holds one TV channel's metadata, filled from JSON through its setters, and passes it between
 * Android components as a Parcelable. The no-argument constructor gives every field a non-null
 * default, and the Parcel constructor calls it before overwriting every field from the Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel is read back by position alone; adding a field means adding it at the same spot in
 * both.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CFChannel extends CFDataEntity implements Parcelable {
	
	
	private static final String TAG = CFChannel.class.getSimpleName();
	private String facebook_fan_id;
	private String facebook_fan_url;
	private String facebook_id;
	private String facebook_url;
	private String[] hashtags;
	private String homepage;
	private String id;
	private String image;
	private String name;
	private String slug;
	private String twitter_account;
	private String zattoo_id;
	private String zattoo_url;
	private int channel_number;
	private boolean in_epg;	
		
	public CFChannel() {
		super();
		this.facebook_fan_id = "";
		this.facebook_fan_url = "";
		this.facebook_id = "";
		this.facebook_url = "";
		// An empty array rather than null, so after default construction code reading the hashtags
		// can loop over them without a null check.
		this.hashtags = new String[0];		
		this.homepage = "";
		this.id = "";
		this.image = "";
		this.name = "";
		this.slug = "";
		this.twitter_account = "";
		this.zattoo_id = "";
		this.zattoo_url = "";
		this.channel_number = 0;
		this.in_epg = false;		
	}
	
	public CFChannel(Parcel in){
		// Defaults are set first, though every field is then replaced in exactly the order
		// writeToParcel writes them.
		this();		
		this.facebook_fan_id = in.readString();
		this.facebook_fan_url = in.readString();
		this.facebook_id = in.readString();
		this.facebook_url = in.readString();
		this.hashtags = in.createStringArray();
		this.homepage = in.readString();
		this.id = in.readString();
		this.image = in.readString();
		this.name = in.readString();
		this.slug = in.readString();
		this.twitter_account = in.readString();
		this.zattoo_id = in.readString();
		this.zattoo_url = in.readString();
		this.channel_number = in.readInt();
		// The flag travels as the single byte written by writeToParcel: 1 reads back as true, any
		// other value as false.
		this.in_epg = (in.readByte() == 1);
	}
	

	@Override
	public int describeContents() {

		// Returns 0 because writeToParcel puts no file descriptors into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(facebook_fan_id);
		dest.writeString(facebook_fan_url);
		dest.writeString(facebook_id);
		dest.writeString(facebook_url);
		// A null array is written and read back as null, so a hashtags value set to null survives
		// the round trip.
		dest.writeStringArray(hashtags);
		dest.writeString(homepage);
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(name);
		dest.writeString(slug);
		dest.writeString(twitter_account);
		dest.writeString(zattoo_id);
		dest.writeString(zattoo_url);
		dest.writeInt(channel_number);
		dest.writeByte((byte)(in_epg? 1 : 0));
	}

	/**
	 * Android's Parcelable contract requires this public static CREATOR field to rebuild
	 * instances, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<CFChannel> CREATOR = new Parcelable.Creator<CFChannel>() {
		public CFChannel createFromParcel(Parcel in) {
			return new CFChannel(in);
		}

		public CFChannel[] newArray(int size) {
			return new CFChannel[size];
		}
	};	
	
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String[] getHashtags() {
		return hashtags;
	}
	
	public void setHashtags(String[] hashtags) {
		this.hashtags = hashtags;
	}
	
	public String getFacebook_fan_id() {
		return facebook_fan_id;
	}

	public void setFacebook_fan_id(String facebook_fan_id) {
		this.facebook_fan_id = facebook_fan_id;
	}

	public String getFacebook_fan_url() {
		return facebook_fan_url;
	}

	public void setFacebook_fan_url(String facebook_fan_url) {
		this.facebook_fan_url = facebook_fan_url;
	}

	public String getFacebook_id() {
		return facebook_id;
	}

	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}

	public String getFacebook_url() {
		return facebook_url;
	}

	public void setFacebook_url(String facebook_url) {
		this.facebook_url = facebook_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTwitter_account() {
		return twitter_account;
	}

	public void setTwitter_account(String twitter_account) {
		this.twitter_account = twitter_account;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getZattoo_id() {
		return zattoo_id;
	}

	public void setZattoo_id(String zattoo_id) {
		this.zattoo_id = zattoo_id;
	}

	public String getZattoo_url() {
		return zattoo_url;
	}

	public void setZattoo_url(String zattoo_url) {
		this.zattoo_url = zattoo_url;
	}

	public int getChannel_number() {
		return channel_number;
	}

	public void setChannel_number(int channel_number) {
		this.channel_number = channel_number;
	}

	public boolean isIn_epg() {
		return in_epg;
	}

	public void setIn_epg(boolean in_epg) {
		this.in_epg = in_epg;
	}
}
