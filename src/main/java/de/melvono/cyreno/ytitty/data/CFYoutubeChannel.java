/*
 * Describes a YouTube channel record linked to a show. It is filled from backend data through its
 * setters and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor copy the same fields in the same order, embedding the linked CFShow as a nested
 * Parcelable.
 */
package de.melvono.cyreno.ytitty.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.data.CFDataEntity;
import de.melvono.cyreno.core.data.CFShow;

public class CFYoutubeChannel extends CFDataEntity implements Parcelable {
	
	private static final String TAG = CFYoutubeChannel.class.getSimpleName();
	
	/**
	 * Android requires this static CREATOR to rebuild channels from a Parcel, and it hands the
	 * work to the Parcel constructor.
	 */
	public static final Creator<CFYoutubeChannel> CREATOR = new Creator<CFYoutubeChannel>() {

		@Override
		public CFYoutubeChannel createFromParcel(Parcel in) {
			return new CFYoutubeChannel(in);
		}

		@Override
		public CFYoutubeChannel[] newArray(int size) {
			return new CFYoutubeChannel[size];
		}
	};

	private String show_id = "";

	private String description = "";
	
	private String show_slug = "";
	
	private String youtube_id = "";

	/**
	 * Starts as an empty CFShow, so a freshly built channel already has a show object to write
	 * into the Parcel.
	 */
	private CFShow show = new CFShow();
	
	private String image = "";

	private String featured_video_id = "";

	private int id = 0;
	
	public CFYoutubeChannel() {
		super();
	}

	/**
	 * The reads must follow the write order of writeToParcel exactly. The CFShow is read with its
	 * own class loader so the Parcel can instantiate that class.
	 */
	public CFYoutubeChannel(Parcel in) {
		this();

		show_id = in.readString();
		description= in.readString();
		show_slug = in.readString();
		youtube_id = in.readString();
		show = in.readParcelable(CFShow.class.getClassLoader());
		image = in.readString();
		featured_video_id = in.readString();
		id = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(show_id);
		dest.writeString(description);
		dest.writeString(show_slug);
		dest.writeString(youtube_id);
		// writeParcelable stores the nested CFShow as its class name followed by its own
		// writeToParcel output, and readParcelable reverses this in the constructor.
		dest.writeParcelable(show, 0);
		dest.writeString(image);
		dest.writeString(featured_video_id);
		dest.writeInt(id);
	}


	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShow_slug() {
		return show_slug;
	}

	public void setShow_slug(String show_slug) {
		this.show_slug = show_slug;
	}

	public String getYoutube_id() {
		return youtube_id;
	}

	public void setYoutube_id(String youtube_id) {
		this.youtube_id = youtube_id;
	}

	public CFShow getShow() {
		return show;
	}

	public void setShow(CFShow show) {
		this.show = show;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFeatured_video_id() {
		return featured_video_id;
	}

	public void setFeatured_video_id(String featured_video_id) {
		this.featured_video_id = featured_video_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
