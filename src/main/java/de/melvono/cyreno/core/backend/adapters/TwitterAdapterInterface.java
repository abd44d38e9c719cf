/*
 * Contract for reading Twitter data: hashtag search, a user's timeline and favourites as
 * CFTwitterComment lists, a single profile, and friends and followers as app-level basic profiles.
 * Each call that targets a user takes both an id and a screen name, plus a Twitter session key.
 */
package de.melvono.cyreno.core.backend.adapters;

import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.TwitterUserProfile;

import java.util.List;

public interface TwitterAdapterInterface {

	
    /*** Twitter Call's */
	public List<CFTwitterComment> getTwitterCommentsForHashtag(String hashtag, String tw_session_key);

	public List<CFTwitterComment> getTwitterCommentsFavorites(String userid, String username, String tw_session_key);
	public List<CFTwitterComment> getTwitterCommentsUserTimeline(String userid, String username, String tw_session_key);
	
	public TwitterUserProfile getUserTwitterProfile(String userid, String username, String tw_session_key);
	
	public List<CFUserProfileBasicInfo> getFriends(String userid, String username, String tw_session_key);
	public List<CFUserProfileBasicInfo> getFollowers(String userid, String username, String tw_session_key);


}
