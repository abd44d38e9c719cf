/*
 * Binds a Twitter user reply from the proxy and turns it into the app's basic profile. id_str and
 * screen_name have setters but no getters; only getAsBasicProfile and isEmpty read them. The
 * strings start empty, so isEmpty stays true until a reply fills either one.
 */
package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.enums.ChatSystemType;

/**
 * A Twitter user with its counters, as twitter_proxy/user_info, friends and followers send it.
 */
public class TwitterUserProfile extends BackendResponse {

	private String id_str = "";
	private String screen_name = "";
	private String name = "";
	private String description = "";
	private String profile_image_url = "";
	/**
	 * The counters stay 0 when the reply omits them.
	 */
	private int statuses_count;
	private int favourites_count;
	private int friends_count;
	private int followers_count;

	/**
	 * The user as the app's basic profile, marked with the Twitter source.
	 */
	public CFUserProfileBasicInfo getAsBasicProfile() {
		CFUserProfileBasicInfo info = new CFUserProfileBasicInfo();
		info.setUser_id_tw(id_str);
		info.setUser_screen_name(screen_name);
		// The Twitter name field fills username, while screen_name goes to its own field.
		info.setUsername(name);
		info.setImage(profile_image_url);
		info.setBio(description);
		// The source is the enum name lower-cased, e.g. TW gives "tw".
		info.setSource(ChatSystemType.TW.name().toLowerCase());
		return info;
	}

	/**
	 * True while no user was loaded, i.e. neither id nor screen name is known.
	 */
	public boolean isEmpty() {
		// The null checks are needed because JSON may set either field to null. A user with only a
		// screen name counts as loaded.
		return (id_str == null || id_str.length() == 0) && (screen_name == null || screen_name.length() == 0);
	}

	public void setId_str(String id_str) {
		this.id_str = id_str;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public void setFavourites_count(int favourites_count) {
		this.favourites_count = favourites_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(int friends_count) {
		this.friends_count = friends_count;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}
}
