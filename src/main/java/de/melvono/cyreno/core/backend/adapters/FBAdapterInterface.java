/*
 * Contract for Facebook-side operations: posting and replying to comments, posting that the user
 * watches a show, fetching show comments, and registering through a Facebook profile id and access
 * token.
 */
package de.melvono.cyreno.core.backend.adapters;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFComment;

import java.util.List;

public interface FBAdapterInterface {
	
	boolean postComment(CFComment comment);
	
	boolean replyToComment(CFComment comment, String comment_id);
	
	boolean postIWatch(String show_id);
	
	List<CFComment> getShowCommentsBySource(String show_id);
	
	BackendResponse registerViaFacebook(String profile_id, String accessToken);

}
