package de.melvono.cyreno.common_ui.bl;

import android.app.Activity;
import android.graphics.Bitmap;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.data.CFUserProfile;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.CFUserProfileStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Interface definition for the embedded mobile communication backend (for user related tasks). For use in the cyreno
 * app.
 * 
 */
public interface ProfileInterface {

	/**
	 * The outcome of the login is returned as a BackendResponse rather than as a boolean.
	 */
	public BackendResponse loginUser(String username, String password);

	public BackendResponse register(String username, String password, String firstname,
			String lastname);

	public BackendResponse requestActivation(String email);

	public BackendResponse forgotPassword(String emailoruser);

	public BackendResponse changePassword(String oldpw, String newpw);

	public BackendResponse deleteAccount(String password);

	public BackendResponse sendAvatar(Bitmap image);

	public BackendResponse updateUserInfo(String firstname, String lastname, String email,
			String password);

	public boolean isUserLoggedIn();

	/**
	 * Overload of isUserLoggedIn() that also receives the calling CFActivity.
	 */
	public boolean isUserLoggedIn(CFActivity activity);

	public boolean logout();

	public CFUser getCurrentUser();

	/**
	 * Returns the previous user.
	 * 
	 * @return CFUser object with user data
	 */
	public CFUser getPreviousUser();

	/**
	 * Identifies the user by name, whereas most lookups below take a user id; n caps the number of
	 * ratings.
	 */
	public List<CFShowRating> getShowRatingsForUser(String userName, int n);

	/**
	 * Maps a String key to the basic profile info of each blocked user.
	 */
	public HashMap<String, CFUserProfileBasicInfo> getAllBlockedUser();

	public List<CFShow> getCommentedShows(String username, int maxCount);

	public List<CFCommentRating> getAllRatedCommentsFromUser(String userId);

	public List<CFCommentRating> getAllUpRatedCommentsFromUser(String userId);

	public List<CFComment> getAllCommentsForUser(String userId);

	public List<CFCommentRating> getAllDownRatedCommentsFromUser(String userId);

	public List<CFComment> getLastCheckins(String userId, int maxCount);

	public CFUser updateCurrentUserInfo();

	public List<CFComment> getAllMentionsOfUser(String userId);

	public CFUserProfile getCompleteUserProfile(String userId);

	public CFUserProfileBasicInfo getBasicInfoUserProfile(String userId);

	/**
	 * The boolean selects whether the user is blocked or unblocked.
	 */
	public CFUserProfileBasicInfo blockUser(String userId, boolean value);

	/**
	 * Stores a user preference
	 * 
	 * @param categoryId
	 *            is the category name in which the key is stored
	 * @param key
	 *            is the name of the preference
	 * @param value
	 *            is the new value of the user preference
	 */
	public void putUserPreference(String categoryId, String key, boolean value);

	/**
	 * Returns the preference value as a boolean depending on the key and category name.
	 * 
	 * @param categoryId
	 *            is the category name in which the key is stored
	 * @param key
	 *            is the name of the value
	 * @return the value of that user preference key as a boolean
	 */
	public boolean getUserPreference(String categoryId, String key);

	/**
	 * Sharing preferences hold int values keyed by a key and a service id, unlike the boolean
	 * preferences above, which are keyed by category.
	 */
	public void putUserSharingPreference(String key, String serviceId, int value);

	public int getUserSharingPreference(String key, String serviceId);

	/**
	 * Returns nothing; the result is delivered through the LoginActionListener.
	 */
	public void connectToTwitter(Activity activity, LoginActionListener loginActionListener);

	public BackendResponse disconnectTwitter();

	public void loginViaGoogle(Activity activity, LoginActionListener l);

	/**
	 * Read and written as a whole list; writeUserHashtagStack takes the full list, not a single
	 * tag.
	 */
	public ArrayList<String> getUserHashtagStack();

	public void writeUserHashtagStack(ArrayList<String> list);

	public CFUserProfileStatistics getStatisticsForUserProfile(String userID);

	/**
	 * Like getShowRatingsForUser, this looks the user up by name and takes n as the limit.
	 */
	public List<CFShow> getShowHistory(String userName, int n);

}
