/*
 * Holds one tweet as JSON binds it through the setters; it is not Parcelable. The fields start as
 * empty strings and epoch zero, so fields missing from the reply read as those values rather than
 * null.
 */
package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.backend.JSONUtils;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * One tweet from the twitter proxy. created_at comes in the Twitter date format.
 */
public class CFTwitterComment extends CFDataEntity {

	private String id_str = "";
	private String text = "";
	private String from_user_name = "";
	private String profile_image_url = "";
	/**
	 * Epoch zero is kept when the reply carries no created_at.
	 */
	private Date created_at = new Date(0);

	public String getId_str() {
		return id_str;
	}

	public void setId_str(String id_str) {
		this.id_str = id_str;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFrom_user_name() {
		return from_user_name;
	}

	public void setFrom_user_name(String from_user_name) {
		this.from_user_name = from_user_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * Jackson 1 calls the JSONUtils Twitter deserializer for this setter instead of its default
	 * Date handling, as created_at arrives as text in the Twitter format.
	 */
	@JsonDeserialize(using = JSONUtils.CFTwitterDateTimeDeserializer.class)
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}
}
