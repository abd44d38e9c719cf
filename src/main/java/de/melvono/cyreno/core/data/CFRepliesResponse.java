/*
 * Backend response holding a list of reply comments and a second list, reply_sources; both are
 * package-visible and stay null until set.
 */
package de.melvono.cyreno.core.data;

import java.util.List;

public class CFRepliesResponse extends BackendResponse {
	List<CFComment> replies;
	List<CFComment> reply_sources;

	public List<CFComment> getReply_sources() {
		return reply_sources;
	}

	public void setReply_sources(List<CFComment> reply_sources) {
		this.reply_sources = reply_sources;
	}

	public List<CFComment> getReplies() {
		return replies;
	}

	public void setReplies(List<CFComment> replies) {
		this.replies = replies;
	}
}
