/*
 * Declares the comment-stream operations of the business-logic layer: fetching, deleting, rating
 * and posting comments, loading conversations and per-show comment streams, and reposting or
 * acting on comments through Facebook and Twitter. GeneralBusinessLogicInterface extends it, so
 * the mApi object held by the navigation helpers offers these methods as well.
 */
package de.melvono.cyreno.common_ui.bl;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFConversation;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRatingResponse;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.ExternalRepostResponse;
import de.melvono.cyreno.core.data.TwitterActionResponse;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.core.enums.TwitterActionsEnum;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CommentsStreamInterface {
    public CFComment getComment(String id);
    
    public BackendResponse deleteComment(String id);
    
    /**
     * Two overloads resolve the same conversation, either from a loaded comment or from a bare
     * conversation id.
     */
    public CFConversation getConversation(CFComment comment);

    public CFConversation getConversation(String conversationId);

    /**
     * The two flags choose which networks the comment is reposted to; the response object reports
     * the outcome.
     */
    public ExternalRepostResponse externalRepost(String commentId, boolean postToFacebook, boolean postToTwitter);

    public List<CFCommentRating> getCommentRatings(String commentId);

    /**
     * since and until bound the time window of the show's comments, and isUpdate is passed through
     * to tell a refresh apart from a plain load.
     */
    public List<CFComment> getShowComments(String showId, Date since, Date until, boolean isUpdate);

    /**
     * Retrieves show comments filtered by the given sources.
     * 
     * @param sources the source types whose comments are retrieved
     * @param firstLoad #true# if data are loaded for the first time
     * @return a list of comments filtered by source
     */
    public List<CFComment> getShowCommentsBySource(String id, Date since, Date until,
                                                       String[] sources, boolean firstLoad);

    public TwitterActionResponse doTwitterAction(TwitterActionsEnum action, String commentId);

    /**
     * type selects the kind of post, chatSystemTypes lists the systems it goes to, and imageID and
     * relatedUser attach an image and linked users.
     */
    public CFPostCommentResponse postComment(String text, PostCommentType type,
            List<ChatSystemType> chatSystemTypes, String contributionId, String imageID,
            List<CFRelatedUser> relatedUser);

    public CFRatingResponse rateComment(String itemId, int rating, List<ChatSystemType> chatSystemTypes);

    public CFUserProfileBasicInfo getUserByComment(String commentId);
    
    /**
     * Each chat system in the map is paired with a flag; the result is only a boolean success
     * value, with no response object.
     */
    public boolean replyToComment(CFComment comment, Map<ChatSystemType,Boolean> chatSystemTypes, String imageID);
}
