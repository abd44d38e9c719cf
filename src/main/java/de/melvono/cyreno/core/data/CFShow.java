/*
 * Holds one TV show's data as it arrives from backend JSON through Jackson setters, and as it
 * travels between Android components as a Parcelable. The no-argument constructor fills the fields
 * with empty strings, zeros and fresh nested objects. The Parcel constructor starts from those
 * defaults and then overwrites each field. The id-and-slug constructor builds a lighter object
 * that sets only id, slug and a broadcast with optional times. writeToParcel and the Parcel
 * constructor share one fixed field order, so any added field must go into both at the same
 * position.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.DateHelper;

import java.text.ParseException;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFShow implements Parcelable {

    private static final String TAG = CFShow.class.getSimpleName();

    /**
     * broadcast and channel are public and also have setters, so callers may assign them directly.
     * Either can be null after unparcelling a null, and channel is null after the four-argument
     * constructor.
     */
    public CFBroadcast broadcast;
    public CFChannel channel;

    private int buzz;
    private int comment_count;
    private float avg_rating;
    private int total_ratings;
    private String description2;
    private String country;
    private String year;
    private String homepage;
    private String santaclass;
    private String charakter;
    private String category;
    private String title_original;
    private String[] hashtags;
    private String image;
    private String image_hd;
    private boolean is_favorite;
    private String description;
    private String slug;
    private String title;
    private String id;
    private String facebook_account;
    private String facebook_id;
    private String facebook_url;
    private String facebook_fan_url;
    private String facebook_fan_id;
    private String twitter_account;
    private CFPersons persons;
    private String imdb_url;
    private String wikipedia_url;
    private int total_classifieds;
    private int total_paid_content;
    private int total_product_placements;
    private int total_news;


    /**
     * Rebuilds a show from a parcel written by writeToParcel. Calling this() first gives every
     * field its default before the reads overwrite it. Each read must match the type and position
     * of its write, or every later field receives shifted data.
     */
    public CFShow(Parcel in) {
        this();
        broadcast = in.readParcelable(CFBroadcast.class.getClassLoader());
        channel = in.readParcelable(CFChannel.class.getClassLoader());
        // createStringArray mirrors writeStringArray, so a null hashtags array that was written
        // out comes back as null rather than empty.
        hashtags = in.createStringArray();
        id = in.readString();
        image = in.readString();
        image_hd = in.readString();
        // Only a byte equal to 1 counts as favourite; writeToParcel writes either 1 or 0.
        is_favorite = in.readByte() == 1;
        description = in.readString();
        slug = in.readString();
        title = in.readString();
        buzz = in.readInt();
        comment_count = in.readInt();
        // avg_rating is the only float in the stream; reading it with readInt would misalign every
        // field after it.
        avg_rating = in.readFloat();
        total_ratings = in.readInt();
        description2 = in.readString();
        country = in.readString();
        year = in.readString();
        homepage = in.readString();
        santaclass = in.readString();
        charakter = in.readString();
        category = in.readString();
        facebook_account = in.readString();
        facebook_id = in.readString();
        facebook_url = in.readString();
        title_original = in.readString();
        facebook_fan_url = in.readString();
        facebook_fan_id = in.readString();
        twitter_account = in.readString();
        // Each nested Parcelable is read with its own class's loader so readParcelable can resolve
        // its type.
        persons = in.readParcelable(CFPersons.class.getClassLoader());
        imdb_url = in.readString();
        wikipedia_url = in.readString();
        total_classifieds = in.readInt();
        total_paid_content = in.readInt();
        total_product_placements = in.readInt();
        total_news = in.readInt();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes follow exactly the order in which the Parcel constructor reads. Nested objects
        // are written with flags 0 and may be null.
        dest.writeParcelable(broadcast, 0);
        dest.writeParcelable(channel, 0);
        dest.writeStringArray(hashtags);
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(image_hd);
        dest.writeByte((byte) (is_favorite ? 1 : 0));
        dest.writeString(description);
        dest.writeString(slug);
        dest.writeString(title);
        dest.writeInt(buzz);
        dest.writeInt(comment_count);
        dest.writeFloat(avg_rating);
        dest.writeInt(total_ratings);
        dest.writeString(description2);
        dest.writeString(country);
        dest.writeString(year);
        dest.writeString(homepage);
        dest.writeString(santaclass);
        dest.writeString(charakter);
        dest.writeString(category);
        dest.writeString(facebook_account);
        dest.writeString(facebook_id);
        dest.writeString(facebook_url);
        dest.writeString(title_original);
        dest.writeString(facebook_fan_url);
        dest.writeString(facebook_fan_id);
        dest.writeString(twitter_account);
        dest.writeParcelable(persons, 0);
        dest.writeString(imdb_url);
        dest.writeString(wikipedia_url);
        dest.writeInt(total_classifieds);
        dest.writeInt(total_paid_content);
        dest.writeInt(total_product_placements);
        dest.writeInt(total_news);
    }


    /**
     * Lets Android rebuild single shows and arrays of shows from a parcel, by way of the Parcel
     * constructor.
     */
    public static final Creator<CFShow> CREATOR = new Creator<CFShow>() {
        @Override
        public CFShow createFromParcel(Parcel in) {
            return new CFShow(in);
        }

        @Override
        public CFShow[] newArray(int size) {
            return new CFShow[size];
        }
    };

    /**
     * A freshly built show hands out empty values instead of null until setters, JSON or a parcel
     * replace them. avg_rating and total_ratings are not assigned here and rely on Java's zero
     * default.
     */
    public CFShow() {
        broadcast = new CFBroadcast();
        channel = new CFChannel();
        buzz = 0;
        comment_count = 0;
        description2 = "";
        country = "";
        year = "";
        homepage = "";
        santaclass = "";
        charakter = "";
        category = "";
        title_original = "";
        hashtags = new String[]{};
        image = "";
        image_hd = "";
        is_favorite = false;
        description = "";
        slug = "";
        title = "";
        id = "";
        facebook_account = "";
        facebook_id = "";
        facebook_url = "";
        facebook_fan_url = "";
        facebook_fan_id = "";
        twitter_account = "";
        persons = new CFPersons();
        imdb_url = "";
        wikipedia_url = "";
        total_classifieds = 0;
        total_paid_content = 0;
        total_product_placements = 0;
        total_news = 0;
    }

    /**
     * Builds a show from an id, a slug and optional start and end times in the format from
     * DateHelper.getCyrenoDateFormat(). It does not call the no-argument constructor, so the other
     * strings, channel, persons and hashtags stay null.
     */
    public CFShow(String id, String slug, String actualStarttime, String actualEndtime) {
        this.id = id;
        this.slug = slug;
        this.broadcast = new CFBroadcast();
        // Both parses share one try block. If the start time fails to parse, the end time is not
        // parsed either, and the error is only printed.
        try {
            // A null time leaves that broadcast field unset instead of being parsed.
            if (actualStarttime != null)
                this.broadcast.setStarttime(DateHelper.getCyrenoDateFormat().parse(actualStarttime));
            if (actualEndtime != null)
                this.broadcast.setEndtime(DateHelper.getCyrenoDateFormat().parse(actualEndtime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getBuzz() {
        return buzz;
    }

    public void setBuzz(int _buzz) {
        buzz = _buzz;
    }

    public CFChannel getChannel() {
        return channel;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * show.
     */
    public String[] getHashtags() {
        return hashtags;
    }

    public String getImage() {
        return image;
    }

    public boolean getIs_favorite() {
        return is_favorite;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }


    public void loadComments() {
    }

    public void loadOlderComments() {
    }

    public void swapFavouriteStatus() {
    }

    public void updateComments() {
    }

    public void removeAllComments() {

    }

    public float getAvg_rating() {
        return avg_rating;
    }

    public void setAvg_rating(float avg_rating) {
        this.avg_rating = avg_rating;
    }

    public int getTotal_ratings() {
        return total_ratings;
    }

    public void setTotal_ratings(int total_ratings) {
        this.total_ratings = total_ratings;
    }

    public CFBroadcast getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(CFBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Unknown JSON properties are ignored
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
    }

    /**
     * Stores the channel as given, including null, which writeToParcel then writes as a null
     * parcelable.
     */
    public void setChannel(CFChannel channel) {
        this.channel = channel;
    }

    public void setHashtags(String[] hashtags) {
        this.hashtags = hashtags;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_favorite(boolean isFavorite) {
        this.is_favorite = isFavorite;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getSantaclass() {
        return santaclass;
    }

    public void setSantaclass(String santaclass) {
        this.santaclass = santaclass;
    }

    public String getCharakter() {
        return charakter;
    }

    public void setCharakter(String charakter) {
        this.charakter = charakter;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle_original() {
        return title_original;
    }

    public void setTitle_original(String title_original) {
        this.title_original = title_original;
    }

    public String getFacebook_account() {
        return facebook_account;
    }

    public void setFacebook_account(String facebook_account) {
        this.facebook_account = facebook_account;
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

    public String getFacebook_fan_url() {
        return facebook_fan_url;
    }

    public void setFacebook_fan_url(String facebook_fan_url) {
        this.facebook_fan_url = facebook_fan_url;
    }

    public String getFacebook_fan_id() {
        return facebook_fan_id;
    }

    public void setFacebook_fan_id(String facebook_fan_id) {
        this.facebook_fan_id = facebook_fan_id;
    }

    public String getTwitter_account() {
        return twitter_account;
    }

    public void setTwitter_account(String twitter_account) {
        this.twitter_account = twitter_account;
    }

    /**
     * Returns the stored object itself rather than a copy, so a caller's changes affect this show.
     */
    public CFPersons getPersons() {
        return persons;
    }

    /**
     * Jackson feeds the persons JSON value through CFPersons.CFPersonsDeserializer instead of
     * plain bean mapping.
     */
    @JsonDeserialize(using = CFPersons.CFPersonsDeserializer.class)
    public void setPersons(CFPersons persons) {
        this.persons = persons;
    }

    public String getImage_hd() {
        return image_hd;
    }

    public void setImage_hd(String imageHD) {
        this.image_hd = imageHD;
    }

    public String getImdb_url() {
        return imdb_url;
    }

    public void setImdb_url(String imdbUrl) {
        this.imdb_url = imdbUrl;
    }

    public String getWikipedia_url() {
        return wikipedia_url;
    }

    public void setWikipedia_url(String wikipediaUrl) {
        this.wikipedia_url = wikipediaUrl;
    }

    public int getTotal_classifieds() {
        return total_classifieds;
    }

    public void setTotal_classifieds(int total_classifieds) {
        this.total_classifieds = total_classifieds;
    }

    public int getTotal_paid_content() {
        return total_paid_content;
    }

    public void setTotal_paid_content(int total_paid_content) {
        this.total_paid_content = total_paid_content;
    }

    public int getTotal_product_placements() {
        return total_product_placements;
    }

    public void setTotal_product_placements(int total_product_placements) {
        this.total_product_placements = total_product_placements;
    }

    public int getTotal_news() {
        return total_news;
    }

    public void setTotal_news(int total_news) {
        this.total_news = total_news;
    }
}
