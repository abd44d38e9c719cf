/*
 * Holds one account's state: identity, session key, chat system type, social-network tokens, rated
 * comments and shows, and blocked users. The no-argument constructor gives every string "" and
 * every collection an empty instance, so getters return non-null values until a setter stores
 * null. A parameter map is applied either through the map constructor or through setParameters.
 * Both cast each value to String and pass it through the setters; setParameters also reads the
 * Twitter-connected flag and returns the same object. Jackson calls handleUnknown for keys with no
 * matching property, and it captures "error-code". isUserLoggedIn derives login state from the
 * session key alone.
 */
package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFUser {
	/**
	 * Log tag used when handleUnknown reports a property Jackson could not map.
	 */
	private static final String TAG = CFUser.class.getSimpleName();
	private String avatar;
	/**
	 * Blocked users keyed by string; starts as an empty map, and getBlockedUser hands out this map
	 * itself, so changes made by callers land here.
	 */
	private Map<String,CFUserProfileBasicInfo> blockedUser;
	private String bio;
	private String date_joined;
	private String email;
	/**
	 * Stays 0 unless setError_code, or an "error-code" key seen by handleUnknown, stores another
	 * value.
	 */
	private int error_code;
	private String facebook_token;
	private String first_name;
	private ArrayList<Object> following;
	private ArrayList<Object> friends;
	private String homepage;
	private String id;
	private boolean is_activated;
	private boolean is_guest;
	private boolean is_twitter_authorized;
	private boolean isIWatchPost;
	private boolean isIWatchDoNotAsk;
	private String last_name;
	private String login;
	private Map<String, CFCommentRating> ratedComments;
	/**
	 * Keyed by show id when filled through addCurentlyRatedShow.
	 */
	private Map<String, CFShowRating> ratedShows;
	private String screen_name;
	private String sessionKey;
	private ChatSystemType systemType;
	private String twitter_access_token;
	/**
	 * Reset to "" by the default constructor; setParameters and printAll use the boolean
	 * is_twitter_authorized instead.
	 */
	@Deprecated
	private String twitter_authorized;
	private String twitter_id;
	private String twitter_token_secret;
	private String twitter_username;
	
	public Map<String, CFCommentRating> getRatedComments() {
		return ratedComments;
	}

	public void setRatedComments(Map<String, CFCommentRating> ratedComments) {
		this.ratedComments = ratedComments;
	}

	public Map<String, CFShowRating> getRatedShows() {
		return ratedShows;
	}

	public void setRatedShows(Map<String, CFShowRating> ratedShows) {
		this.ratedShows = ratedShows;
	}

	

	/**
	 * systemType starts as NONE, and setSystemType keeps that value when it is later given null or
	 * an empty string.
	 */
	public CFUser() {
		this.last_name = "";
		this.bio = "";
		this.is_twitter_authorized = false;
		this.screen_name = "";
		this.email = "";
		this.first_name = "";
		this.homepage = "";
		this.id = "";
		this.is_activated = false;
		this.login = "";
		this.sessionKey = "";
		this.systemType = ChatSystemType.NONE;
		this.twitter_access_token = "";
		this.twitter_id = "";
		this.twitter_username = "";
		this.ratedComments = new HashMap<String, CFCommentRating>();
		this.ratedShows = new HashMap<String,CFShowRating>();

		this.avatar = "";
		this.date_joined = "";
		this.facebook_token = "";
		this.following = new ArrayList<Object>();
		this.friends = new ArrayList<Object>();
		this.is_guest = false;
		this.isIWatchPost = false;
		this.isIWatchDoNotAsk = false;
		
		this.twitter_authorized = "";
		this.twitter_token_secret = "";
		
		this.error_code = 0;
		
		blockedUser = new HashMap<String, CFUserProfileBasicInfo>();
	}
	
	/**
	 * Runs the defaults first, but each setter below stores whatever the map holds, so a key
	 * missing from the map replaces the "" default with null. Only systemType is shielded, since
	 * setSystemType ignores null. Unlike setParameters, it does not read the Twitter-connected
	 * flag. A value that is not a String makes the cast throw ClassCastException, and a null map
	 * fails at the log call.
	 */
	public CFUser(Map<String, Object> userParameters) {
		this();

		//let's set all crucial parameters
		Log.d("CFUser - constructor", userParameters.keySet().toString());
		this.setAvatar((String) (userParameters.get("avatar")));
		this.setScreen_name((String) (userParameters.get(UserManager.USER_SCREEN_NAME)));
		this.setEmail((String) (userParameters.get(UserManager.USER_EMAIL)));
		this.setSessionKey((String) (userParameters.get(UserManager.USER_SESSION_ID)));
		this.setSystemType((String) (userParameters.get(UserManager.USER_SYSTEM)));
		this.setId((String) (userParameters.get(UserManager.USER_ID)));
	}

	/**
	 * Handler for deserializing Unknown Properties
	 * @param key Unknown key
	 * @param value Value
	 */
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		Log.d(TAG, "Unknown property : "+key);
		// Any other unknown key is only logged. The value must be an Integer; any other value type
		// makes the cast throw ClassCastException.
		if (key.equals("error-code"))
		{
			this.error_code = ((Integer) value).intValue();
		}
	}
	
	/**
	 * Overwrites the same fields as the map constructor on an existing object, with the same rule
	 * that a missing key stores null. It then returns this so calls can be chained.
	 */
	public CFUser setParameters(Map<String, Object> userParameters) {
		Log.d("CFUser - setParams", userParameters.keySet().toString());
		this.setAvatar((String) (userParameters.get("avatar")));
		this.setScreen_name((String) (userParameters
				.get(UserManager.USER_SCREEN_NAME)));
		this.setEmail((String) (userParameters.get(UserManager.USER_EMAIL)));
		this.setSessionKey((String) (userParameters
				.get(UserManager.USER_SESSION_ID)));
		this.setSystemType((String) (userParameters
				.get(UserManager.USER_SYSTEM)));

		// The null check keeps the previous flag when the key is absent; unboxing a null Boolean
		// would otherwise throw NullPointerException.
		if (userParameters.get(UserManager.USER_TWITTER_CONNECTED) != null) {
			this.setIs_twitter_authorized((Boolean) (userParameters
					.get(UserManager.USER_TWITTER_CONNECTED)));
		}

		
		this.setId((String) (userParameters.get(UserManager.USER_ID)));
		return this;
	}


	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDate_joined() {
		return date_joined;
	}

	public void setDate_joined(String date_joined) {
		this.date_joined = date_joined;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isIs_activated() {
		return is_activated;
	}

	public void setIs_activated(boolean is_activated) {
		this.is_activated = is_activated;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getTwitter_access_token() {
		return twitter_access_token;
	}

	public void setTwitter_access_token(String twitter_access_token) {
		this.twitter_access_token = twitter_access_token;
	}

	public String getTwitter_id() {
		return twitter_id;
	}

	public void setTwitter_id(String twitter_id) {
		this.twitter_id = twitter_id;
	}

	public String getTwitter_username() {
		return twitter_username;
	}

	public void setTwitter_username(String twitter_username) {
		this.twitter_username = twitter_username;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean isIWatchPost() {
		return isIWatchPost;
	}

	public void setIWatchPost(boolean isIWatchPost) {
		this.isIWatchPost = isIWatchPost;
	}

	public boolean isIWatchDoNotAsk() {
		return isIWatchDoNotAsk;
	}

	public void setIWatchDoNotAsk(boolean isIWatchDoNotAsk) {
		this.isIWatchDoNotAsk = isIWatchDoNotAsk;
	}

	public void printAll() {
		// the session key itself is not logged, only whether one is present
		Log.d("CFUser All info about user",
				"login=" + this.getLogin() + "\nemail=" + this.getEmail()
						+ "\nchatSystem=" + this.getSystemType()
						+ "\nsessionKey set=" + (this.getSessionKey() != null && this.getSessionKey().length() > 0)
						+ "\ntwitter "
						+ this.isIs_twitter_authorized() + "\nrated comments "
						+ this.getRatedComments());
	}

	public String getTwitter_authorized() {
		return twitter_authorized;
	}

	public void setTwitter_authorized(String twitter_authorized) {
		this.twitter_authorized = twitter_authorized;
	}

	public String getTwitter_token_secret() {
		return twitter_token_secret;
	}

	public void setTwitter_token_secret(String twitter_token_secret) {
		this.twitter_token_secret = twitter_token_secret;
	}

	public boolean isIs_guest() {
		return is_guest;
	}

	public void setIs_guest(boolean is_guest) {
		this.is_guest = is_guest;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getFacebook_token() {
		return facebook_token;
	}

	public void setFacebook_token(String facebook_token) {
		this.facebook_token = facebook_token;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public boolean isIs_twitter_authorized() {
		return is_twitter_authorized;
	}

	public void setIs_twitter_authorized(boolean is_twitter_authorized) {
		this.is_twitter_authorized = is_twitter_authorized;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public ChatSystemType getSystemType() {
		return systemType;
	}

	/**
	 * Null or "" keeps the current type. Any other string must match an enum constant name
	 * exactly, case included; anything else makes valueOf throw IllegalArgumentException, and the
	 * old type stays.
	 */
	public void setSystemType(String systemType) {
		if (systemType != null && systemType.length() != 0)
			this.systemType = ChatSystemType.valueOf(systemType);
	}

	/**
	 * A second rating for the same showId replaces the first. The map is the one made in the
	 * constructor unless setRatedShows swapped it; after setRatedShows(null) this call throws
	 * NullPointerException.
	 */
	public void addCurentlyRatedShow(String showId, CFShowRating rating) {
		this.ratedShows.put(showId, rating);
	}

	public Map<String,CFUserProfileBasicInfo> getBlockedUser() {
		return blockedUser;
	}

	public void setBlockedUser(Map<String,CFUserProfileBasicInfo> blockedUser) {
		this.blockedUser = blockedUser;
	}
	
	/**
	 * A user counts as logged in only when the session key is non-empty; a null key, stored for
	 * example by a parameter map without a session id, counts as logged out.
	 */
	public boolean isUserLoggedIn(){
		return sessionKey != null && sessionKey.length()>0;
	}
}
