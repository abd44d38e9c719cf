/*
 * Holds a tweet shown as news. It is bound from JSON through the setters, exposed through CFNews
 * by its id and publish date, and passed between components as a Parcelable. The nested
 * MediaEntity carries one picture url and is parceled inside the news item as a typed list.
 */
package de.melvono.cyreno.ytitty.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFDataEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A tweet published as news (tw_news): text, date, show and its media pictures. The Parcel
 * constructor and writeToParcel keep the same field order.
 */
public class CFTwitterNews extends CFDataEntity implements CFNews, Parcelable {

	public static final Creator<CFTwitterNews> CREATOR = new Creator<CFTwitterNews>() {
		@Override
		public CFTwitterNews createFromParcel(Parcel in) {
			return new CFTwitterNews(in);
		}

		@Override
		public CFTwitterNews[] newArray(int size) {
			return new CFTwitterNews[size];
		}
	};

	/**
	 * One picture of the tweet; source is the image url.
	 */
	public static class MediaEntity extends CFDataEntity implements Parcelable {

		/**
		 * The creator sets source directly because MediaEntity has no Parcel constructor;
		 * writeToParcel writes only that one string.
		 */
		public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
			@Override
			public MediaEntity createFromParcel(Parcel in) {
				MediaEntity entity = new MediaEntity();
				entity.source = in.readString();
				return entity;
			}

			@Override
			public MediaEntity[] newArray(int size) {
				return new MediaEntity[size];
			}
		};

		private String source = "";

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(source);
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}
	}

	private int id = 0;
	private String text = "";
	private String show_id = "";
	/**
	 * Starts as the time of construction, so a reply without published_at dates the news at load
	 * time. The Parcel constructor overwrites it.
	 */
	private Date published_at = new Date();
	private List<MediaEntity> media_entities = new ArrayList<MediaEntity>();

	public CFTwitterNews() {
		super();
	}

	public CFTwitterNews(Parcel in) {
		this();
		id = in.readInt();
		text = in.readString();
		show_id = in.readString();
		// The date travels as epoch milliseconds, matching writeLong(getTime()) in writeToParcel.
		published_at = new Date(in.readLong());
		// Appends to the list from the field initializer, rebuilding each picture through
		// MediaEntity.CREATOR.
		in.readTypedList(media_entities, MediaEntity.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(text);
		dest.writeString(show_id);
		dest.writeLong(published_at.getTime());
		dest.writeTypedList(media_entities);
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public Date getPublished_at() {
		return published_at;
	}

	/**
	 * Unlike CFTwitterComment, this date is bound with the backend date deserializer from
	 * JSONUtils.
	 */
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setPublished_at(Date published_at) {
		this.published_at = published_at;
	}

	public List<MediaEntity> getMedia_entities() {
		return media_entities;
	}

	public void setMedia_entities(List<MediaEntity> media_entities) {
		this.media_entities = media_entities;
	}

	@Override
	public Date getNewsPublishedDate() {
		return published_at;
	}

	@Override
	public int getCyrenoNewsId() {
		// CFNews callers get the numeric id here; the class has no plain getId.
		return id;
	}
}
