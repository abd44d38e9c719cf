/*
 * Represents one YouTube video from the backend, usable both as a CFNews item and as a Parcelable.
 * Jackson fills it through the setters, with created_at and published_at decoded by
 * JSONUtils.CFDateTimeDeserializer. writeToParcel and the Parcel constructor share one field
 * order, nesting the linked CFShow as a Parcelable and storing dates as epoch milliseconds.
 * CFYoutubeVideoComparator orders videos by created_at, newest first.
 */
package de.melvono.cyreno.ytitty.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFDataEntity;
import de.melvono.cyreno.core.data.CFShow;

import java.util.Comparator;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFYoutubeVideo extends CFDataEntity implements CFNews, Parcelable {

	private static final String TAG = CFYoutubeVideo.class.getSimpleName();
	
	public static final Creator<CFYoutubeVideo> CREATOR = new Creator<CFYoutubeVideo>() {

		@Override
		public CFYoutubeVideo createFromParcel(Parcel in) {
			return new CFYoutubeVideo(in);
		}

		@Override
		public CFYoutubeVideo[] newArray(int size) {
			return new CFYoutubeVideo[size];
		}
	};

	private float rating = 0.0f;

	private int views = 0;

	private int duration = 0;

	/**
	 * Unlike most fields, this starts as null. A null array survives the Parcel round trip as
	 * null, because writeStringArray records a length of -1 and createStringArray returns null for
	 * it.
	 */
	private String[] images = null;

	private int id = 0;

	private String show_id = "";

	private Date created_at = new Date();

	private CFShow show = new CFShow();

	private int channel_id = 0;

	private String youtube_id = "";

	private String channel_youtube_id = "";

	private String description = "";

	private String title = "";

	private Date published_at = new Date();

	@JsonIgnore
	private YtittyNewsTypes news_type = CFNews.YtittyNewsTypes.yt_news;

	public CFYoutubeVideo() {
		super();
	}

	/**
	 * The reads follow writeToParcel's order field for field: a float, two ints, a string array
	 * and so on. A change to one method must be made in the other as well.
	 */
	public CFYoutubeVideo(Parcel in) {
		this();

		rating = in.readFloat();
		views = in.readInt();
		duration = in.readInt();
		images = in.createStringArray();
		id = in.readInt();
		show_id = in.readString();
		created_at = new Date(in.readLong());
		// CFShow's class loader lets the Parcel instantiate the nested show that writeToParcel
		// stored with writeParcelable.
		show = in.readParcelable(CFShow.class.getClassLoader());
		channel_id = in.readInt();
		youtube_id = in.readString();
		channel_youtube_id = in.readString();
		description = in.readString();
		title = in.readString();
		published_at = new Date(in.readLong());
		// valueOf needs the stored name to match a YtittyNewsTypes constant, or it throws
		// IllegalArgumentException.
		news_type = YtittyNewsTypes.valueOf(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeFloat(rating);
		dest.writeInt(views);
		dest.writeInt(duration);
		dest.writeStringArray(images);
		dest.writeInt(id);
		dest.writeString(show_id);
		dest.writeLong(created_at.getTime());
		dest.writeParcelable(show, 0);
		dest.writeInt(channel_id);
		dest.writeString(youtube_id);
		dest.writeString(channel_youtube_id);
		dest.writeString(description);
		dest.writeString(title);
		dest.writeLong(published_at.getTime());
		dest.writeString(news_type.name());
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public Date getCreated_at() {
		return created_at;
	}
	
	/**
	 * created_at is decoded by JSONUtils.CFDateTimeDeserializer, the same as published_at, and
	 * CFYoutubeVideoComparator sorts on this date.
	 */
	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public CFShow getShow() {
		return show;
	}

	public void setShow(CFShow show) {
		this.show = show;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getYoutube_id() {
		return youtube_id;
	}

	public void setYoutube_id(String youtube_id) {
		this.youtube_id = youtube_id;
	}

	public String getChannel_youtube_id() {
		return channel_youtube_id;
	}

	public void setChannel_youtube_id(String channel_youtube_id) {
		this.channel_youtube_id = channel_youtube_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getPublished_at() {
		return published_at;
	}

	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setPublished_at(Date published_at) {
		this.published_at = published_at;
	}

	public YtittyNewsTypes getNews_type() {
		return news_type;
	}

	public void setNews_type(YtittyNewsTypes news_type) {
		this.news_type = news_type;
	}

	@Override
	public Date getNewsPublishedDate() {
		return published_at;
	}

	@Override
	public int getCyrenoNewsId() {
		return id;
	}

	/**
	 * Sorts videos newest first by created_at. For lhs at 1000 ms and rhs at 2000 ms, c is 1000,
	 * so 1 is returned and lhs goes after rhs.
	 */
	public static class CFYoutubeVideoComparator implements Comparator<CFYoutubeVideo> {

		@Override
		public int compare(CFYoutubeVideo lhs, CFYoutubeVideo rhs) {
			 long c =  rhs.getCreated_at().getTime() - lhs.getCreated_at().getTime(); 
			 // Only the sign of the long difference is returned. Casting it to int could wrap for
			 // gaps beyond about 24.8 days in milliseconds and flip the order.
			 return c > 0 ? 1 : (c<0 ? -1 :0); 
		}
			
	}
	
}
