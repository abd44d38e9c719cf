/*
 * Result of posting a comment: nested per-network result objects plus the status fields
 * facebooked, succeed and tw_succeed, each kept as the raw string the backend sent.
 */
package de.melvono.cyreno.core.data;

public class CFPostCommentResponse extends BackendResponse {


	private TwitterResult twitter_result;
   private FacebookResult facebook_result;
	private String facebooked;
	private String succeed;
	private String tw_succeed;


	public TwitterResult getTwitter_result() {
		return twitter_result;
	}

	public void setTwitter_result(TwitterResult twitter_result) {
		this.twitter_result = twitter_result;
	}

	public CFPostCommentResponse.FacebookResult getFacebook_result() {
		return facebook_result;
	}

	public void setFacebook_result(FacebookResult facebook_result) {
		this.facebook_result = facebook_result;
	}

	public String getFacebooked() {
		return facebooked;
	}

	public void setFacebooked(String facebooked) {
		this.facebooked = facebooked;
	}

	public String getSucceed() {
		return succeed;
	}

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public String getTw_succeed() {
		return tw_succeed;
	}

	public void setTw_succeed(String tw_succeed) {
		this.tw_succeed = tw_succeed;
	}

	/**
	 * A non-static inner class, so creating one directly needs an enclosing CFPostCommentResponse
	 * instance; success is false until it is set.
	 */
	public class TwitterResult extends BackendResponse{
		private boolean success;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

   /**
    * Built the same way as TwitterResult: inner to the response, and success defaults to false.
    */
   public class FacebookResult extends BackendResponse{
      private boolean success;

      public boolean isSuccess() {
         return success;
      }

      public void setSuccess(boolean success) {
         this.success = success;
      }
   }
}
