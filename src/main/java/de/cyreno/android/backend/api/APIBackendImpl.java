/*
 * Builds one backend-method object per API call, gives it the shared server domain, HTTP client
 * and JSON mapper, sets that call's own parameters and receiver, and submits it to a single-thread
 * executor. Because that executor runs tasks one at a time in submission order, the cookie-store
 * setup queued in the constructor completes before any request, requests run strictly one after
 * another, and the shutdown task runs after all earlier requests. Callers get results only through
 * their receivers, from the executor thread, never as a return value.
 */
package de.cyreno.android.backend.api;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRegistrationResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.cyreno.android.backend.ResponseReceiver;
import de.cyreno.android.backend.api.cookies.CFCookiesStore;
import de.cyreno.android.backend.api.methods.AbstractBackendMethod;
import de.cyreno.android.backend.api.methods.BroadcastRetrieval;
import de.cyreno.android.backend.api.methods.CommentPosting;
import de.cyreno.android.backend.api.methods.ForgotPassword;
import de.cyreno.android.backend.api.methods.LoggingOut;
import de.cyreno.android.backend.api.methods.LoginMethod;
import de.cyreno.android.backend.api.methods.LoginViaFacebook;
import de.cyreno.android.backend.api.methods.PaidContentRetrieval;
import de.cyreno.android.backend.api.methods.ShowCommentsRetrieval;
import de.cyreno.android.backend.api.methods.ShowsRetrieval;
import de.cyreno.android.backend.api.methods.TvTippsRetrieval;
import de.cyreno.android.backend.api.methods.UserRegistration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * retrieves and manages all date from the api.
 * 
 *
 */
public class APIBackendImpl extends APIBackend {

	/**
	 * Read once when the class loads: the system property cyreno.server overrides the built-in
	 * default server address.
	 */
	private static final String API_DOMAIN = System.getProperty("cyreno.server", "https://api.sofaservice.example");
	
	/**
	 * A single client instance is shared by all requests, which run one at a time on the executor.
	 */
	private DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * One worker thread gives first-in, first-out order between setup, requests and shutdown; with
	 * more threads a request could run before the cookie store is attached to the client.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Assigned by the constructor's queued task on the executor thread, so it stays null until
	 * that task has run; only tasks on the executor read it.
	 */
	private CFCookiesStore cookiesStore;

	/**
	 * Shared JSON mapper; its date format is set in the constructor before any method object is
	 * handed this instance.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	public APIBackendImpl(final Context ctx) {
		// Pattern for dates the mapper writes and reads: year-month-day, then hour on a 24-hour
		// clock, minutes and seconds.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mapper.setDateFormat(df);
		// the cookie store is created on the executor thread so that it is ready before any queued request runs

		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				cookiesStore = new CFCookiesStore(ctx);
				client.setCookieStore(cookiesStore);
			}
		});

	}

	@Override
	public void retrieveShowComments(String showId,
			ResponseReceiver<List<CFComment>> receiver) {
		ShowCommentsRetrieval retrieval = new ShowCommentsRetrieval();
		fillWithCommonInfo(retrieval);
		retrieval.setReceiver(receiver);
		retrieval.setShowId(showId);
		// Submission returns at once; the receiver is called later from the executor thread.
		executor.submit(retrieval);
	}

	@Override
	public void retrieveShowComments(String showId, Date startDate,
			ResponseReceiver<List<CFComment>> receiver) {
		ShowCommentsRetrieval retrieval = new ShowCommentsRetrieval();
		fillWithCommonInfo(retrieval);
		// Same request as the overload above, plus a start date from which comments are retrieved.
		retrieval.setStartDate(startDate);
		retrieval.setReceiver(receiver);
		retrieval.setShowId(showId);
		executor.submit(retrieval);
	}

	@Override
	public void login(String mEmail, String mPassword,
			ResponseReceiver<BackendResponse> receiver) {
		LoginMethod loginMethod = new LoginMethod();
		fillWithCommonInfo(loginMethod);
		loginMethod.setEmail(mEmail);
		loginMethod.setPassword(mPassword);
		loginMethod.setReceiver(receiver);
		// The credentials stay in the method object until the executor runs it.
		executor.submit(loginMethod);
	}

	@Override
	public void postComment(String text, String showId,
			ResponseReceiver<CFPostCommentResponse> receiver) {
		CommentPosting commentPosting = new CommentPosting();
		fillWithCommonInfo(commentPosting);
		commentPosting.setShowId(showId);
		commentPosting.setText(text);
		commentPosting.setReceiver(receiver);
		executor.submit(commentPosting);
	}

	@Override
	public void forgotPassword(String email,
			ResponseReceiver<BackendResponse> receiver) {
		ForgotPassword forgotPassword = new ForgotPassword();
		fillWithCommonInfo(forgotPassword);
		forgotPassword.setEmail(email);
		forgotPassword.setReceiver(receiver);
		executor.submit(forgotPassword);
	}

	@Override
	public void loginViaFacebook(final String access_token,
			final String profileId, ResponseReceiver<BackendResponse> receiver) {
		LoginViaFacebook loginViaFacebook = new LoginViaFacebook();
		fillWithCommonInfo(loginViaFacebook);
		loginViaFacebook.setAccessToken(access_token);
		loginViaFacebook.setProfileId(profileId);
		loginViaFacebook.setReceiver(receiver);
		executor.submit(loginViaFacebook);
	}
	
	@Override
	public void register(String email, String password, UserRegisterDataBundle additionalData, ResponseReceiver<CFRegistrationResponse> receiver) {
		
		UserRegistration userRegistration = new UserRegistration();
		
		fillWithCommonInfo(userRegistration);

		userRegistration.setEmail(email);
		userRegistration.setPassword(password);
		userRegistration.setAdditionDataBandle(additionalData);
		userRegistration.setReceiver(receiver);

		executor.submit(userRegistration);
		
	}

	@Override
	public void logout(ResponseReceiver<BackendResponse> receiver) {
		LoggingOut loggingOut = new LoggingOut();
		fillWithCommonInfo(loggingOut);
		// Only the common info is set; whatever session state exists lives in the cookie store of
		// the shared client.
		loggingOut.setReceiver(receiver);
		executor.submit(loggingOut);
	}

	@Override
	public void retrieveEPGBroadcasts(Date startTime, Date endTime, Set<String> channelIds,
			ResponseReceiver<Set<CFBroadcast>> receiver) {
		BroadcastRetrieval broadcastsRetrieval = new BroadcastRetrieval();
		fillWithCommonInfo(broadcastsRetrieval);

		broadcastsRetrieval.setStartDate(startTime);
		broadcastsRetrieval.setEndDate(endTime);
		broadcastsRetrieval.setChannelIds(channelIds);
		broadcastsRetrieval.setReceiver(receiver);

		executor.submit(broadcastsRetrieval);
	}

	@Override
	public void retrieveShows(Set<String> showsIds,
			ResponseReceiver<Set<CFShow>> receiver) {
		ShowsRetrieval broadcastsRetrieval = new ShowsRetrieval();
		fillWithCommonInfo(broadcastsRetrieval);

		broadcastsRetrieval.setShowIds(showsIds);
		broadcastsRetrieval.setReceiver(receiver);

		executor.submit(broadcastsRetrieval);
	}

	@Override
	public void retrieveTvTipps(
			ResponseReceiver<Map<String, Set<CFShow>>> receiver) {
		TvTippsRetrieval broadcastsRetrieval = new TvTippsRetrieval();
		fillWithCommonInfo(broadcastsRetrieval);

		broadcastsRetrieval.setReceiver(receiver);

		executor.submit(broadcastsRetrieval);
	}

	/**
	 * Fills the abstract backend method with common information, which is currently not dependant on
	 * the api methods.
	 * 
	 * @param method
	 *            to fill.
	 */
	private void fillWithCommonInfo(AbstractBackendMethod<?> method) {
		// Every method object gets the same client and mapper instances, so all requests share one
		// cookie store and one date format.
		method.setApiDomain(API_DOMAIN);
		method.setClient(client);
		method.setMapper(mapper);
	}

	
	/**
	 * The shutdown of the cookie store and connections is queued, so requests already submitted
	 * still run before they close.
	 */
	@Override
	public void shutDown() {
		// Queued rather than run directly so that earlier requests finish while the connections
		// are still open; the cookie store is shut down before the connection manager.
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				cookiesStore.shutDown();
				client.getConnectionManager().shutdown();
			}
		});
		// shutdown only stops new submissions; tasks already queued, including the closing task
		// above, still run. Any backend call after this is rejected by the executor.
		executor.shutdown();
	}

	@Override
	public void retrievePaidContent(String showId,
			ResponseReceiver<List<CFPaidContent>> receiver) {
		PaidContentRetrieval paidContentRetrieval = new PaidContentRetrieval();
		fillWithCommonInfo(paidContentRetrieval);

		paidContentRetrieval.setShowId(showId);
		paidContentRetrieval.setReceiver(receiver);

		// Submitted without waiting, like the other calls; the receiver gets the paid-content list
		// later.
		executor.submit(paidContentRetrieval);
	}


}
