/*
 * Holds one article news item built from backend JSON and passes it between Android components as
 * a Parcelable. Jackson fills the fields through the setters, and JSONUtils.CFDateTimeDeserializer
 * decodes published_at. writeToParcel and the Parcel constructor copy every field in one fixed
 * order, writing the date as epoch milliseconds and the news type as its enum name. Through CFNews
 * it exposes its publish date and numeric id, so it can be handled alongside the other news types.
 */
package de.melvono.cyreno.ytitty.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFDataEntity;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFArticleNews extends CFDataEntity implements CFNews, Parcelable {



	/**
	 * Android rebuilds instances from a Parcel through this static CREATOR, which hands the work
	 * to the Parcel constructor.
	 */
	public static final Creator<CFArticleNews> CREATOR = new Creator<CFArticleNews>() {

		@Override
		public CFArticleNews createFromParcel(Parcel in) {
			return new CFArticleNews(in);
		}

		@Override
		public CFArticleNews[] newArray(int size) {
			return new CFArticleNews[size];
		}
	};

	/**
	 * String fields start as empty strings and the date starts as the construction time, so a key
	 * absent from the JSON leaves a non-null default rather than null.
	 */
	private String relative_time = "";
	private String show_id = "";
	private String title = "";
	private String text = "";
	private String image = "";
	private String santaclass = "";
	private String source = "";
	private Date published_at = new Date();
	@JsonIgnore
	private YtittyNewsTypes news_type = CFNews.YtittyNewsTypes.cf_news;
	private String external_id = "";
	private int id = 0;

	public CFArticleNews() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one method but not the other shifts every later read.
	 */
	public CFArticleNews(Parcel in) {
		this();

		relative_time = in.readString();
		show_id = in.readString();
		title = in.readString();
		text = in.readString();
		image = in.readString();
		santaclass = in.readString();
		source = in.readString();
		published_at = new Date(in.readLong());
		// valueOf throws IllegalArgumentException unless the string matches a YtittyNewsTypes
		// constant name.
		news_type = YtittyNewsTypes.valueOf(in.readString());
		external_id = in.readString();
		id = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(relative_time);
		dest.writeString(show_id);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(image);
		dest.writeString(santaclass);
		dest.writeString(source);
		// The Date is reduced to its millisecond timestamp, and the Parcel constructor rebuilds it
		// with new Date(long).
		dest.writeLong(published_at.getTime());
		dest.writeString(news_type.name());
		dest.writeString(external_id);
		dest.writeInt(id);
	}

	public String getRelative_time() {
		return relative_time;
	}

	public void setRelative_time(String relative_time) {
		this.relative_time = relative_time;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSantaclass() {
		return santaclass;
	}

	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getPublished_at() {
		return published_at;
	}

	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setPublished_at(Date timestamp) {
		this.published_at = timestamp;
	}

	public YtittyNewsTypes getNews_type() {
		return news_type;
	}

	public void setNews_type(YtittyNewsTypes news_type) {
		this.news_type = YtittyNewsTypes.cf_news;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public Date getNewsPublishedDate() {
		return published_at;
	}

	@Override
	public int getCyrenoNewsId() {
		return id;
	}

}
