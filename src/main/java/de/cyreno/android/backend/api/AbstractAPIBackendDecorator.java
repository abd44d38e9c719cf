/*
 * Forwards every APIBackend call unchanged, with the same arguments and receiver, to the backend
 * given at construction. Subclasses override only the calls they want to change and inherit plain
 * forwarding for the rest, so decorators can be stacked, each holding the next backend in the
 * chain. shutDown travels down the chain in the same way.
 */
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
 * A decorator parent class such that the decorator class only need to override the methods they
 * need.
 * 
 * 
 */
public class AbstractAPIBackendDecorator extends APIBackend {

	/**
	 * Set once in the constructor and never reassigned; if it is null, every forwarded call fails
	 * with a NullPointerException.
	 */
	private APIBackend nextBackend;

	public AbstractAPIBackendDecorator(APIBackend nextBackend) {
		this.nextBackend = nextBackend;
	}

	@Override
	public void retrieveShowComments(String showId, Date startDate,
			ResponseReceiver<List<CFComment>> receiver) {
		// The receiver is passed on as given, so the wrapped backend reports straight to the
		// caller's receiver unless a subclass wraps it first.
		nextBackend.retrieveShowComments(showId, startDate, receiver);
	}

	@Override
	public void retrieveShowComments(String showId,
			ResponseReceiver<List<CFComment>> receiver) {
		nextBackend.retrieveShowComments(showId, receiver);
	}

	@Override
	public void login(String mEmail, String mPassword,
			ResponseReceiver<BackendResponse> receiver) {
		nextBackend.login(mEmail, mPassword, receiver);
	}

	@Override
	public void postComment(String text, String showId,
			ResponseReceiver<CFPostCommentResponse> receiver) {
		nextBackend.postComment(text, showId, receiver);
	}

	@Override
	public void register(String email, String password,
			UserRegisterDataBundle additionalData,
			ResponseReceiver<CFRegistrationResponse> responseReceiver) {
		nextBackend.register(email, password, additionalData,
				responseReceiver);
	}

	@Override
	public void forgotPassword(String email,
			ResponseReceiver<BackendResponse> responseReceiver) {
		nextBackend.forgotPassword(email, responseReceiver);
	}

	@Override
	public void loginViaFacebook(String access_token, String profileID,
			ResponseReceiver<BackendResponse> receiver) {
		nextBackend.loginViaFacebook(access_token, profileID, receiver);
	}

	@Override
	public void shutDown() {
		// Shutdown is forwarded so that the wrapped backend can release its resources even when
		// several decorators are stacked on top of it.
		nextBackend.shutDown();
	}

	@Override
	public void logout(ResponseReceiver<BackendResponse> response) {
		nextBackend.logout(response);
	}

	@Override
	public void retrieveEPGBroadcasts(Date startTime, Date endTime,
			Set<String> channelIds, ResponseReceiver<Set<CFBroadcast>> receiver) {
		nextBackend.retrieveEPGBroadcasts(startTime, endTime, channelIds,
				receiver);
	}

	@Override
	public void retrieveShows(Set<String> showsIds,
			ResponseReceiver<Set<CFShow>> receiver) {
		nextBackend.retrieveShows(showsIds, receiver);
	}

	@Override
	public void retrieveTvTipps(
			ResponseReceiver<Map<String, Set<CFShow>>> receiver) {
		nextBackend.retrieveTvTipps(receiver);
	}

	@Override
	public void retrievePaidContent(String showId,
			ResponseReceiver<List<CFPaidContent>> receiver) {
		// Like every method here, it adds no work of its own; a subclass override replaces this
		// forwarding entirely unless it calls super.
		nextBackend.retrievePaidContent(showId, receiver);
	}

}
