package de.cyreno.android.backend.api;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRegistrationResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.cyreno.android.backend.ResponseReceiver;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Results are not returned; they are handed to the ResponseReceiver given with each call.
 */
public abstract class APIBackend {

	
	/**
	 * retrieve all comments on a show.
	 * 
	 * @param showId
	 * @param receiver
	 *            to receive the call.
	 */
	public abstract void retrieveShowComments(String showId, ResponseReceiver<List<CFComment>> receiver);

	/**
	 * Retrieve all comments of an show starting at the given date.
	 * 
	 * @param showId
	 * @param startDate
	 * @param receiver
	 */
	public abstract void retrieveShowComments(String showId, Date startDate,
			ResponseReceiver<List<CFComment>> receiver);

	
	/**
	 * Login the given user with his email and password at the api.
	 * 
	 * @param mEmail
	 * @param mPassword
	 * @param receiver
	 */
	public abstract void login(String mEmail, String mPassword, ResponseReceiver<BackendResponse> receiver);

	/**
	 * post a comment for a user with the given text for a show.
	 * 
	 * @param text
	 * @param showId
	 * @param receiver
	 */
	public abstract void postComment(String text, String showId, ResponseReceiver<CFPostCommentResponse> receiver);
	/**
	 * Each of these reports only through its receiver.
	 */
	public abstract void forgotPassword(String email, ResponseReceiver<BackendResponse> responseReceiver);
	public abstract void loginViaFacebook(String access_token, String profileID, ResponseReceiver<BackendResponse> receiver);
	public abstract void register(String email, String password,
			UserRegisterDataBundle additionalData, ResponseReceiver<CFRegistrationResponse> responseReceiver);
	/**
	 * The parameter is a receiver, despite its name.
	 */
	public abstract void logout(ResponseReceiver<BackendResponse> response);
	/**
	 * Broadcasts between startTime and endTime, limited to the given channel ids.
	 */
	public abstract void retrieveEPGBroadcasts(Date startTime, Date endTime, Set<String> channelIds, ResponseReceiver<Set<CFBroadcast>> receiver);
	public abstract void retrieveShows(Set<String> showsIds, ResponseReceiver<Set<CFShow>> receiver);
	public abstract void retrieveTvTipps(ResponseReceiver<Map<String, Set<CFShow>>> receiver);
	public abstract void retrievePaidContent(String showId, ResponseReceiver<List<CFPaidContent>> receiver);
	/**
	 * When final shut the backends down
	 */
    public abstract void shutDown();

}
