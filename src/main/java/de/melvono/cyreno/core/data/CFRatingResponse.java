/*
 * Backend response pairing a comment with a rating record; both stay null until they are set.
 */
package de.melvono.cyreno.core.data;

public class CFRatingResponse extends BackendResponse {
	private CFComment comment;
	private CFCommentRating rating;

	public CFComment getComment() {
		return comment;
	}

	public void setComment(CFComment comment) {
		this.comment = comment;
	}

	public CFCommentRating getRating() {
		return rating;
	}

	public void setRating(CFCommentRating rating) {
		this.rating = rating;
	}
}
