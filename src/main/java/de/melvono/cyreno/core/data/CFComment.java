/*
 * Holds one user comment from JSON and passes it between Android components as a Parcelable.
 * Jackson fills the fields through the setters; three nested deserializers handle fields the
 * server sends either as proper JSON or as JSON text inside a string, and map the source text to a
 * ChatSystemType with NONE as fallback. writeToParcel and the Parcel constructor must keep the
 * same field order, which here is alphabetical by field name.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFComment extends CFDataEntity implements Parcelable {
	
	private final static String TAG = CFComment.class.getSimpleName();
	protected String in_reply_to_id;
	protected String text;
	protected int downvotes;
	protected CFUserProfileBasicInfo user;
	protected String id;
	protected List<CFRelatedUser> related_users;
	protected String id_tw;
	protected Date created_at;
	protected ChatSystemType source;
	protected String show_slug;
	protected int upvotes;
	protected List<String> posted_to;
	protected int reply_count;
	protected String title;
	protected String santaclass;
	
	public CFComment() {
		super();
		this.in_reply_to_id = "";
		this.text = "";
		this.downvotes = 0;
		this.user = new CFUserProfileBasicInfo();
		this.id = "";
		// Related users and posting targets start as empty mutable lists; the Parcel constructor
		// reads into them in place.
		this.related_users = new ArrayList<CFRelatedUser>();
		this.id_tw = "";
		// Defaults to the current time, not the epoch; writeToParcel needs it non-null since it
		// calls getTime.
		this.created_at = new Date();
		this.source = ChatSystemType.NONE;
		this.show_slug = "";
		this.upvotes = 0;
		this.posted_to = new ArrayList<String>();
		this.reply_count = 0;
		this.title = "";
		this.santaclass = "";
	}
	
	//Parcelable
	public CFComment(Parcel in){
		this();
		this.created_at = new Date(in.readLong());
		this.downvotes = in.readInt();
		this.id = in.readString();
		this.id_tw = in.readString();
		this.in_reply_to_id = in.readString();
		// readList appends to the empty list created by this(), so the list must start empty for
		// the read to match what was written.
		in.readList(this.posted_to, String.class.getClassLoader());
		// Entries are rebuilt with CFRelatedUser.CREATOR, matching writeTypedList in
		// writeToParcel.
		in.readTypedList(this.related_users, CFRelatedUser.CREATOR);
		this.reply_count = in.readInt();
		this.santaclass = in.readString();
		this.show_slug = in.readString();
		
		// The source is parcelled by enum constant name; a name that is missing or not a constant
		// falls back to NONE instead of failing the read.
		try {
			this.source = ChatSystemType.valueOf(in.readString());
		} catch (Exception e) { this.source = ChatSystemType.NONE;}
		
		this.text = in.readString();
		this.title = in.readString();
		this.upvotes = in.readInt();
		this.user = (CFUserProfileBasicInfo) in.readParcelable(CFUserProfileBasicInfo.class.getClassLoader());
	}

	

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.created_at.getTime());
		dest.writeInt(this.downvotes);
		dest.writeString(this.id);
		dest.writeString(this.id_tw);
		dest.writeString(this.in_reply_to_id);
		dest.writeList(this.posted_to);
		dest.writeTypedList(this.related_users);
		dest.writeInt(this.reply_count);
		dest.writeString(this.santaclass);
		dest.writeString(this.show_slug);
		// Requires a non-null source, because name() is called on it; the NONE default and the
		// deserializer fallback supply one.
		dest.writeString(this.source.name());
		dest.writeString(this.text);
		dest.writeString(this.title);
		dest.writeInt(this.upvotes);
		dest.writeParcelable(this.user, 0);
	}

	public static final Parcelable.Creator<CFComment> CREATOR = new Parcelable.Creator<CFComment>() {
		public CFComment createFromParcel(Parcel in) {
			return new CFComment(in);
		}

		public CFComment[] newArray(int size) {
			return new CFComment[size];
		}
	};	

	public String getIn_reply_to_id() {
		return in_reply_to_id;
	}

	public void setIn_reply_to_id(String in_reply_to_id) {
		this.in_reply_to_id = in_reply_to_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getDownvotes() {
		return downvotes;
	}

	public void setDownvotes(int downvotes) {
		this.downvotes = downvotes;
	}

	public CFUserProfileBasicInfo getUser() {
		return user;
	}

	public void setUser(CFUserProfileBasicInfo user) {
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<CFRelatedUser> getRelated_users() {
		return related_users;
	}

	@JsonDeserialize(using=CFRelatedUserDeserializer.class)
	public void setRelated_users(List<CFRelatedUser> related_users) {
		this.related_users = related_users;
	}

	public String getId_tw() {
		return id_tw;
	}

	public void setId_tw(String id_tw) {
		this.id_tw = id_tw;
	}

	public Date getCreated_at() {
		return created_at;
	}

	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public ChatSystemType getSource() {
		return source;
	}

	@JsonDeserialize(using=CFCommentSourceDeserializer.class)
	public void setSource(ChatSystemType source) {
		this.source = source;
	}

	public String getShow_slug() {
		return show_slug;
	}

	public void setShow_slug(String show_slug) {
		this.show_slug = show_slug;
	}

	public int getUpvotes() {
		return upvotes;
	}

	public void setUpvotes(int upvotes) {
		this.upvotes = upvotes;
	}

	public List<String> getPosted_to() {
		return posted_to;
	}

	@JsonDeserialize(using=CFCommentPostedToDeserializer.class)
	public void setPosted_to(List<String> posted_to) {
		this.posted_to = posted_to;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public int getReply_count() {
		return reply_count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSantaclass() {
		return santaclass;
	}

	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}
		
	/**
	 * Accepts related users either as a JSON array or as a string containing one. Example: the
	 * value "[{...}]" given as text is parsed a second time and then mapped to CFRelatedUser
	 * objects just like a plain array.
	 */
	public static class CFRelatedUserDeserializer extends JsonDeserializer<List<CFRelatedUser>> {
		@Override
		public List<CFRelatedUser> deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
			List<CFRelatedUser> users = new ArrayList<CFRelatedUser>();
			JsonNode root = JSONUtils.getMapper().readTree(jp);
			if(root.isArray()){
				users = JSONUtils.parseJsonArray(root, CFRelatedUser.class); 
			}else{
				// The server may send the JSON array as a string
				JsonNode asNode = JSONUtils.getMapper().readTree(root.getTextValue());
				users = JSONUtils.parseJsonArray(asNode, CFRelatedUser.class);
			}
			return users;
		}
	}
	
	/**
	 * Reads the value as text and upper-cases it before the enum lookup, so a lower-case source
	 * name matches an upper-case constant; an unknown value yields NONE.
	 */
	public static class CFCommentSourceDeserializer extends JsonDeserializer<ChatSystemType> {
		@Override
		public ChatSystemType deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

			String value = JSONUtils.getMapper().readValue(jp, String.class);

			ChatSystemType type;
			try {
				// A null value throws inside this try and so also ends as NONE.
				type = ChatSystemType.valueOf(value.toUpperCase());
			} catch (Exception e) { type = ChatSystemType.NONE; }

			return type;
						
		}
	}
	
	/**
	 * Builds a list of strings from an array, or from a string holding a JSON array, converting
	 * each element with asText. Example: the text "[\"twitter\",5]" yields the strings twitter and
	 * 5.
	 */
	public static class CFCommentPostedToDeserializer extends JsonDeserializer<List<String>>{

		@Override
		public List<String> deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
			// The server may send the JSON array as a string
			List<String> postedTo = new ArrayList<String>();
			JsonNode root = JSONUtils.getMapper().readTree(jp);
			if(root.isArray()){
				for(Iterator<JsonNode> elems = root.getElements(); elems.hasNext();){
					JsonNode n = elems.next();
					postedTo.add(n.asText());
				}
			}else{
				// The string is parsed as JSON here; its elements are then read exactly as in the
				// array branch.
				JsonNode asNode = JSONUtils.getMapper().readTree(root.getTextValue());
				for(Iterator<JsonNode> elems = asNode.getElements(); elems.hasNext();){
					JsonNode n = elems.next();
					postedTo.add(n.asText());
				}
			}
			
			return postedTo;
		}
		
	} 
	
	
	/**
	 * Its constant names are lower case, so valueOf on them expects lower-case text such as
	 * twitter.
	 */
	public enum PostedTo{
		cyreno, facebook, twitter;
	}

}
