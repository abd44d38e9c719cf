/*
 * Holds one playlist as bound from JSON and passed between components as a Parcelable.
 */
package de.melvono.cyreno.ytitty.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.data.CFDataEntity;

/**
 * A YouTube playlist of the channel with the ids of its videos. The Parcel constructor and
 * writeToParcel keep the same field order.
 */
public class CFYoutubePlaylist extends CFDataEntity implements Parcelable {

	public static final Creator<CFYoutubePlaylist> CREATOR = new Creator<CFYoutubePlaylist>() {
		@Override
		public CFYoutubePlaylist createFromParcel(Parcel in) {
			return new CFYoutubePlaylist(in);
		}

		@Override
		public CFYoutubePlaylist[] newArray(int size) {
			return new CFYoutubePlaylist[size];
		}
	};

	private int id = 0;
	private String title = "";
	/**
	 * Has no default, so it stays null until JSON or a parcel sets it, and getVideo_ids may return
	 * null.
	 */
	private int[] video_ids;

	public CFYoutubePlaylist() {
		super();
	}

	public CFYoutubePlaylist(Parcel in) {
		this();
		id = in.readInt();
		title = in.readString();
		// createIntArray reads the length that writeIntArray put first; a null array written in
		// writeToParcel comes back as null.
		video_ids = in.createIntArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeIntArray(video_ids);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int[] getVideo_ids() {
		// Returns the stored array itself, so changes made by the caller show in this playlist.
		return video_ids;
	}

	public void setVideo_ids(int[] video_ids) {
		this.video_ids = video_ids;
	}
}
