/*
 * Wraps the list of comments that form a conversation and reports a count for it.
 */
package de.melvono.cyreno.core.data;

import java.util.List;

public class CFConversation {

	private List<CFComment> comments;

	public CFConversation(List<CFComment> comments) {
		this.comments = comments;
	}

	public List<CFComment> getComments() {
		return comments;
	}

	public void setComments(List<CFComment> comments) {
		this.comments = comments;
	}

	/**
	 * Reports 0 for a null, empty or one-item list and the full size otherwise: 1 comment gives 0,
	 * 3 give 3.
	 */
	public int getConversationCount() {
		int count = 0;
		if(comments != null) {
			if (comments.size() > 1) {
				count = comments.size();
			} else if (comments.size() == 1) {
				count = 0;
			}
		}
		return count;
	}
}
