/*
 * Declares the Twitter lookups the UI layer calls: comments for a screen name filtered by a query
 * and a TwitterCommentsType, a profile found by screen name and id with an Activity, a friend list
 * selected by TwitterFriendsType, and the comments that carry a given hashtag.
 */
package de.melvono.cyreno.common_ui.bl;

import android.app.Activity;

import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.TwitterUserProfile;
import de.melvono.cyreno.core.enums.TwitterCommentsType;
import de.melvono.cyreno.core.enums.TwitterFriendsType;

import java.util.List;

public interface TwitterInterface {

    public List<CFTwitterComment> getTwitterUserComments(String twitterScreenName, String query, TwitterCommentsType type);

    public TwitterUserProfile getTwitterUserProfile(String twitterScreenName, String twitterId, Activity activity);

    public List<CFUserProfileBasicInfo> getTwitterUserFriends(String twitterScreenName, String twitterId, TwitterFriendsType friendsType);

    public List<CFTwitterComment> getTwitterCommentsFromHashtag(String hashtag);

}
