/*
 * Holds one rating of a comment: its text, time, like flag, the rated comment and the rater's
 * profile. It is built empty, from a time string, through setters during JSON binding, or from a
 * Parcel. writeToParcel and the Parcel constructor move the fields in one fixed order: text, time
 * in milliseconds, like byte, comment_dump, userprofile.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.JSONUtils;

import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFCommentRating extends BackendResponse implements Parcelable {

	private String comment;
	private Date timestamp;
	private boolean likes;
	private CFComment comment_dump;
	private CFUserProfileBasicInfo userprofile;

	/**
	 * Gives every field a non-null value (empty text, a date at epoch zero, fresh nested objects),
	 * so getters on a new instance never return null.
	 */
	public CFCommentRating() {
		this.comment = "";
		this.timestamp = new Date(0);
		this.likes = false;
		this.comment_dump = new CFComment();
		this.userprofile = new CFUserProfileBasicInfo();
	}

	public CFCommentRating(String comment, String timestamp, boolean likes) {
		this.comment = comment;

		// If the text does not parse, the stack trace is printed and timestamp starts at epoch zero.
		try {
			this.timestamp = DateHelper.getCyrenoDateFormat().parse(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
			this.timestamp = new Date(0);
		}

		this.likes = likes;
		this.comment_dump = new CFComment();
		this.userprofile = new CFUserProfileBasicInfo();
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one side without the
	 * other shifts every later read.
	 */
	public CFCommentRating(Parcel in) {
		this.comment = in.readString();
		this.timestamp = new Date(in.readLong());
		// Any byte other than 1 reads as false.
		this.likes = in.readByte() == 1;
		this.comment_dump = in.readParcelable(CFComment.class.getClassLoader());
		this.userprofile = in.readParcelable(CFUserProfileBasicInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(comment);
		// Stored as epoch milliseconds, so timestamp must be non-null when this runs or getTime
		// throws.
		dest.writeLong(timestamp.getTime());
		dest.writeByte((byte)(likes ? 1 : 0));
		dest.writeParcelable(comment_dump, 0);
		dest.writeParcelable(userprofile, 0);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * JSON time values go through CFDateTimeDeserializer instead of Jackson's default date
	 * handling.
	 */
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isLikes() {
		return likes;
	}

	public void setLikes(boolean likes) {
		this.likes = likes;
	}

	public CFUserProfileBasicInfo getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(CFUserProfileBasicInfo userprofile) {
		this.userprofile = userprofile;
	}

	public CFComment getComment_dump() {
		return comment_dump;
	}

	public void setComment_dump(CFComment comment_dump) {
		this.comment_dump = comment_dump;
	}

	/**
	 * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CFCommentRating> CREATOR = new Parcelable.Creator<CFCommentRating>() {
		@Override
		public CFCommentRating createFromParcel(Parcel in) {
			return new CFCommentRating(in);
		}

		@Override
		public CFCommentRating[] newArray(int size) {
			return new CFCommentRating[size];
		}
	};
}
