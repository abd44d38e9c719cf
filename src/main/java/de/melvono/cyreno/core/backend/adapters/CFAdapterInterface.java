/*
 * Declares the full set of calls the app makes against its backend: login, registration and
 * account changes, session and current-user lookup, blocking and searching users, profile
 * activity, programme guide and show data, show comments with posting and rating, highlight and
 * category listings, image previews, and Twitter linkage. Actions return a BackendResponse, while
 * queries return typed data objects, lists or maps. Many calls that act for the signed-in user
 * take a session key string, usually as the last argument, so callers need a session before using
 * them.
 */
package de.melvono.cyreno.core.backend.adapters;

import android.graphics.Bitmap;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFChannel;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFConversation;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.ChallengeResponse;
import de.melvono.cyreno.core.data.SearchResult;
import de.melvono.cyreno.core.enums.CategoryType;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.core.enums.TwitterActionsEnum;
import de.melvono.cyreno.core.enums.UserProfileInfoType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No method here declares a checked exception, so implementations have to report failures through
 * their return values.
 */
public interface CFAdapterInterface {
    
    public List<CFChannel> getChannels(boolean onlineShowsOnly);
    
    public BackendResponse loginUser(String email, String password);
    public BackendResponse loginViaGoogle(String accessToken);
    public BackendResponse loginCallback(String code);
    public BackendResponse register(String email, String password, String name, String referralCode);
    public BackendResponse updateUserInfo(String email, String password, String name, String url, String location);
    public BackendResponse deleteAccount(String name, String password);
    public BackendResponse requestActivation(String email);
    public BackendResponse forgotPassword(String email);
    public BackendResponse changePassword(String currentPW, String newPw, String email);
    
    public BackendResponse getCurrentUserSession();
    public CFUser getCurrentUser(String sessionKey);
    public BackendResponse sendAvatar(Bitmap avatar, String sessionKey);
    public CFUserProfileBasicInfo blockUser(String subjectID, boolean block, String sessionKey);

    /**
     * Blocked users come back in a map keyed by a string, so a caller can check one user with a
     * lookup instead of scanning a list.
     */
    public HashMap<String, CFUserProfileBasicInfo> getAllBlockedUser(String sessionKey);
    public List<CFUserProfileBasicInfo> getRegisteredUsers();
    public List<CFUserProfileBasicInfo> searchUser(String query, int limit, int offset);
    
    /**
     * The declared result is Object, so callers must cast it to whatever type the implementation
     * returns for the given UserProfileInfoType.
     */
    public Object getUserProfile(String userid, UserProfileInfoType type, int countMax);
    public List<CFComment> getAllMentionsOfUser(String userid);
    public List<CFComment> getAllCommentsForUser(String userid);
    public List<CFCommentRating> getAllRatedCommentsFromUser(String userid, int pageToLoad, int ratingCounter);
    public List<CFShowRating> getShowRatingsFromUser(String id, int ratingCounter);
    public List<CFShowRating> getShowRatingsFromOwnUser(String sessionKey);

    public String getAbout();
    
    public List<CFBroadcast> getEpgBroadcasts(Date from, Date to, List<String> channelids);
    
    public boolean isServerAvailable();
    public boolean checkConnection();

    public List<CFComment> getShowComments(String showId, Date from, Date to, boolean latestFirst, String sessionkey);
    /**
     * Takes the same parameters as getShowComments plus an array of source names to filter by.
     */
    public List<CFComment> getShowCommentsBySource(String showId, Date from, Date to, String[] sources, boolean latestFirst, String sessionkey);
    public List<CFShow> getShowDetails(String showId);
    
    public CFComment getComment(String commentId);
    public BackendResponse postIWatch(String showid, List<ChatSystemType> chatSystems, String sessionKey, String subId);
    public BackendResponse postComment(String showid, PostCommentType type, List<ChatSystemType> chatSystems, String text, String subId, String sessionKey, List<CFRelatedUser> relatedUsers);
    public BackendResponse rateComment(String commentId, int rating, List<ChatSystemType> chatSystems, String sessionKey);
    /**
     * The show rating is passed as a String, unlike rateComment, which takes an int.
     */
    public BackendResponse rateShow(String showId, String rating, String sessionKey);
    public BackendResponse deleteComment(String id, String sessionKey);
    
    public CFConversation getConversation(String commentId, String sessionKey);
    /**
     * Overload that takes the comment object itself instead of its id.
     */
    public CFConversation getConversation(CFComment comment, String sessionKey);
    public List<CFCommentRating> getCommentRatings(String commentId);

    public Map<String, List<CFTvShowContainer>> getHighlightBroadcasts();
    public Map<String, List<CFShow>> getTvShowTipps();
    
    public Map<String, List<CFShow>> getHighlightShows();

    public List<CFShow> getShowForCategory(CategoryType type);
    public List<CFShow> searchShow(String query);

    public SearchResult search(String search);
    
    public CFShow getHeroShow();
    
    public Bitmap getImagePreview(String url);
    
    /**
     * Returns a HashMap keyed by CategoryType, whereas getHighlightShows returns a Map keyed by
     * String.
     */
    public HashMap<CategoryType, List<CFShow>> initHighlightShows();
        
    public CFShow getShow(String showId);
    
    public int getBuzz(String showId);

    public ChallengeResponse getChallenge();

    public boolean logout();
    
	/**
	 * Linking and unlinking Twitter both act on the session identified by sessionKey.
	 */
	public BackendResponse connectToTwitter(String sessionKey);
	public BackendResponse disconnectTwitter(String sessionKey);

	/**
	 * Unlike the other posting calls, this one takes no session key, only the origin channel, the
	 * text and two booleans named for Twitter and Facebook.
	 */
	public BackendResponse externalRepost(String originChannel, boolean twitter, boolean facebook, String text);

    /**
     * The action to perform is chosen by TwitterActionsEnum and applies to the item identified by
     * twID.
     */
    public BackendResponse doTwitterAction(TwitterActionsEnum action, String twID, String sessionKey);
}
