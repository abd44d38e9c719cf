/*
 * Models one Facebook post from the backend and makes it Parcelable for passing between Android
 * components. Jackson fills it through the setters, using FacebookNewsTypeDeserializer to map the
 * post type string onto FacebookNewsType and JSONUtils.CFDateTimeDeserializer for published_at.
 * writeToParcel and the Parcel constructor must keep the same field order. Both turn a missing or
 * unrecognised post type into unknown, so an object rebuilt from a Parcel never holds a null
 * fb_type. Its publish date and id are also offered through CFNews.
 */
package de.melvono.cyreno.ytitty.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFDataEntity;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFFacebookNews extends CFDataEntity implements CFNews,Parcelable {
	
	private static final String TAG = CFFacebookNews.class.getSimpleName();
	
	/**
	 * Post kinds are matched by constant name, and unknown is the fallback whenever an incoming
	 * name matches none of the others.
	 */
	public enum FacebookNewsType {
        status,
        video,
        photo,
        link,
        unknown
    }
	
	public static final Creator<CFFacebookNews> CREATOR = new Creator<CFFacebookNews>() {

		@Override
		public CFFacebookNews createFromParcel(Parcel in) {
			return new CFFacebookNews(in);
		}

		@Override
		public CFFacebookNews[] newArray(int size) {
			return new CFFacebookNews[size];
		}
	};
	
	/**
	 * Jackson deserializer for fb_type. It reads the current JSON value as a String with a fresh
	 * ObjectMapper, then looks it up by constant name. For example, "photo" becomes photo. For
	 * "event", valueOf throws, the exception is logged at debug level under TAG, and unknown is
	 * returned instead of the whole parse failing.
	 */
	public static class FacebookNewsTypeDeserializer extends JsonDeserializer<FacebookNewsType> {
		   
		   @Override
		   public FacebookNewsType deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
			   ObjectMapper mapper = new ObjectMapper();
			   String newsTypeString = mapper.readValue(jp, String.class); 
			   FacebookNewsType type;
			   try {
				   type = FacebookNewsType.valueOf(newsTypeString);
			   } catch (Exception ex) {
				   Log.d(TAG, ex.toString());
				   type = FacebookNewsType.unknown;
			   }
			   
			   return type;
		   }
	}

	private String picture = "";

	private String show_id = "";

	/**
	 * This is the only field without a non-null default. Code calling getFb_type on a JSON-built
	 * object must allow for null, while an object built from a Parcel always holds a value.
	 */
	private FacebookNewsType fb_type = null;

	private int likes_amount = 0;

	private String title = "";
	private String fb_id = "";

	private int fb_page_id = 0;

	private String source = "";

	private Date published_at = new Date();

	private String link = "";

	private String message = "";

	private String publisher_id = "";
	
	private int id = 0;

	private boolean is_published = false;

	@JsonIgnore
	private YtittyNewsTypes newsType = CFNews.YtittyNewsTypes.fb_news;
	
	private String description = "";

	public CFFacebookNews() {}
	
    /**
     * Mirrors writeToParcel field by field. The reads must stay in the same order and use the same
     * types as the writes, or every later field gets misaligned data.
     */
    public CFFacebookNews(Parcel in) {
            this();

            picture = in.readString();
            show_id = in.readString();
            // Any failure of this lookup, including a name outside the enum, falls back to unknown
            // rather than aborting the unparcel.
            try {
                    fb_type = FacebookNewsType.valueOf(in.readString());
            } catch (Exception ex) {
                    fb_type = FacebookNewsType.unknown;
            }
            likes_amount = in.readInt();
            title = in.readString();
            fb_id = in.readString();
            fb_page_id = in.readInt();
            source = in.readString();
            published_at = new Date(in.readLong());
            link = in.readString();
            message = in.readString();
            publisher_id = in.readString();
            id = in.readInt();
            // The flag is stored as one byte: exactly 1 reads as true and any other value as
            // false, matching the 1 or 0 written by writeToParcel.
            is_published = in.readByte() != 1 ? false : true;
            // Unlike fb_type, this lookup has no fallback, so the stored name must match a
            // YtittyNewsTypes constant.
            newsType = YtittyNewsTypes.valueOf(in.readString());
            description = in.readString();
    }
	
    @Override
    public int describeContents() {
            return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(picture);
            dest.writeString(show_id);
            // fb_type stays null when the backend sent none
            dest.writeString(fb_type != null ? fb_type.name() : FacebookNewsType.unknown.name());
            dest.writeInt(likes_amount);
            dest.writeString(title);
            dest.writeString(fb_id);
            dest.writeInt(fb_page_id);
            dest.writeString(source);
            dest.writeLong(published_at.getTime());
            dest.writeString(link);
            dest.writeString(message);
            dest.writeString(publisher_id);
            dest.writeInt(id);
            dest.writeByte((byte) (is_published ? 1:0));
            dest.writeString(newsType.name());
            dest.writeString(description);
    }
	
	
	
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public FacebookNewsType getFb_type() {
		return fb_type;
	}

	
	/**
	 * Routes the JSON type value through FacebookNewsTypeDeserializer, so an unrecognised post
	 * type becomes unknown instead of causing a parse error.
	 */
	@JsonDeserialize(using=FacebookNewsTypeDeserializer.class)
	public void setFb_type(FacebookNewsType fb_type) {
		this.fb_type = fb_type;
	}

	public int getLikes_amount() {
		return likes_amount;
	}

	public void setLikes_amount(int likes_amount) {
		this.likes_amount = likes_amount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFb_id() {
		return fb_id;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public int getFb_page_id() {
		return fb_page_id;
	}

	public void setFb_page_id(int fb_page_id) {
		this.fb_page_id = fb_page_id;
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

	/**
	 * Jackson parses this date with JSONUtils.CFDateTimeDeserializer instead of its default Date
	 * handling.
	 */
	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setPublished_at(Date published_at) {
		this.published_at = published_at;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isIs_published() {
		return is_published;
	}

	public void setIs_published(boolean is_published) {
		this.is_published = is_published;
	}

	public YtittyNewsTypes getNewsType() {
		return newsType;
	}

	public void setNewsType(YtittyNewsTypes newsType) {
		this.newsType = YtittyNewsTypes.fb_news;
	}
	

	public String getDescription() {
		return description;
	}

	/**
	 * Normalises null to an empty string, so description keeps the non-null kind of value it
	 * starts with.
	 */
	public void setDescription(String description) {
		if (description == null)
			this.description = "";
		else
			this.description = description;
	}

	@Override
	public Date getNewsPublishedDate() {
		// Exposes published_at through CFNews, so callers holding a CFNews can read the date
		// without knowing the concrete type.
		return published_at;
	}
	
	@Override
	public int getCyrenoNewsId() {
		return id;
	}


	
	
}
