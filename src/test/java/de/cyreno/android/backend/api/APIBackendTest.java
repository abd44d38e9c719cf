/*
 * Drives the API backend end to end against the server that AppDriver.startServer brings up once
 * per class, covering account calls, comment posting with the persisted session, cached show, tip
 * and EPG lookups, and paid content. Each test builds its backend through newBackend, which shuts
 * down any earlier one, and the @After hook releases whatever is left. Answers come back through
 * the nested Answer receiver. Its get blocks for up to 20 seconds and fails the test on an
 * exception or a null response. Its answeredAtOnce shows whether the answer arrived synchronously
 * on the test thread, which the cache tests take as proof that the request never left memory.
 */
package de.cyreno.android.backend.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import de.cyreno.android.backend.ResponseReceiver;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFLoginResponse;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRegistrationResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.data.FBResponse;
import de.melvono.cyreno.ytitty.AppDriver;

/**
 * The second backend client as APIBackendFactory builds it, against the replacement server: each
 * call group, the session its cookie store keeps, and the in-memory cache.
 */
@RunWith(RobolectricTestRunner.class)
public class APIBackendTest {

	/**
	 * Show id under which commentsAndTheCookieSession posts and reads its comments; it is passed
	 * through as an opaque identifier.
	 */
	private static final String TALK = "AgBDa5x8hqiDFSWyHKGWK9TLFhEPV";
	private APIBackend backend;

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void shutDown() {
		if (backend != null) backend.shutDown();
	}

	/**
	 * Shutting the previous backend down first means only one backend runs at a time, even when a
	 * test calls this twice.
	 */
	private APIBackend newBackend() {
		if (backend != null) backend.shutDown();
		return backend = APIBackendFactory.createApiBackend(AppDriver.app());
	}

	@Test
	public void accountCalls() throws Exception {
		APIBackend b = newBackend();
		// nanoTime makes the address new on every run, so registering against a long-lived server
		// never meets an already registered account.
		String email = "b" + System.nanoTime() + "@mail.example";
		UserRegisterDataBundle data = new UserRegisterDataBundle();
		data.setSource("mk");
		data.setSubsource("ytitty");
		data.setDevice("android");
		data.setScreenName("Zweite Schicht");
		Answer<CFRegistrationResponse> registered = new Answer<CFRegistrationResponse>();
		b.register(email, "pass 1", data, registered);
		// An error code of 0 means success in every response these tests check; non-zero codes
		// carry the refusals seen further down.
		assertEquals(0, registered.get().getError_code());
		assertNotNull(registered.get().getNew_user());

		Answer<BackendResponse> login = new Answer<BackendResponse>();
		b.login(email, "pass 1", login);
		assertEquals(0, login.get().getError_code());
		// login hands back a plain BackendResponse, so the session key is only reachable after the
		// cast to CFLoginResponse.
		assertTrue(((CFLoginResponse) login.get()).getSession_key().length() > 0);
		// The password is sent in the body, so no logged request URL holds it.
		for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("API_CALL")) {
			// The check covers every message logged under that tag so far, so any earlier call in
			// this test that put the password into a URL would fail it too.
			assertFalse(call.msg, call.msg.contains("pass"));
		}

		Answer<BackendResponse> forgot = new Answer<BackendResponse>();
		b.forgotPassword(email, forgot);
		assertEquals(0, forgot.get().getError_code());

		Answer<BackendResponse> facebook = new Answer<BackendResponse>();
		// Both the token and the Facebook id are derived from unique values, so each run signs in
		// as a new Facebook user.
		b.loginViaFacebook("token-" + email, "fb" + System.nanoTime(), facebook);
		assertEquals(0, facebook.get().getError_code());
		assertTrue(((FBResponse) facebook.get()).isSuccess());

		Answer<BackendResponse> logout = new Answer<BackendResponse>();
		b.logout(logout);
		assertEquals(0, logout.get().getError_code());
	}

	/** The login cookie is kept in SQLite, so a new backend on the same device still posts as the user. */
	@Test
	public void commentsAndTheCookieSession() throws Exception {
		APIBackend b = newBackend();
		Answer<BackendResponse> login = new Answer<BackendResponse>();
		b.login("anna@mail.example", "anna-secret", login);
		assertEquals(0, login.get().getError_code());
		// The current time is cut to a whole second and moved one second back, e.g. 1,234,567 ms
		// becomes 1,233,000 ms, so the comment posted afterwards is not stamped before it even if
		// created_at drops the milliseconds.
		Date before = new Date(System.currentTimeMillis() / 1000 * 1000 - 1000);

		// The second backend starts with no login call of its own, so the post below succeeds only
		// through the cookie the first backend stored.
		b = newBackend();
		String text = "Spannend bis zum Schluss " + System.nanoTime();
		Answer<CFPostCommentResponse> posted = new Answer<CFPostCommentResponse>();
		b.postComment(text, TALK, posted);
		assertEquals(0, posted.get().getError_code());

		Answer<List<CFComment>> all = new Answer<List<CFComment>>();
		b.retrieveShowComments(TALK, all);
		CFComment mine = find(all.get(), text);
		assertEquals(ChatSystemType.CC, mine.getSource());
		// The post is attributed to the server's id of the account that logged in on the first
		// backend.
		assertEquals("2", mine.getUser().getUser_id());
		assertTrue("older seed comments too", all.get().size() > 1);

		Answer<List<CFComment>> since = new Answer<List<CFComment>>();
		b.retrieveShowComments(TALK, before, since);
		find(since.get(), text);
		// The since-query must leave out every comment older than the cut-off, not just include
		// the new one.
		for (CFComment c : since.get()) assertFalse(c.getCreated_at().before(before));

		Answer<BackendResponse> logout = new Answer<BackendResponse>();
		b.logout(logout);
		assertEquals(0, logout.get().getError_code());
		Answer<CFPostCommentResponse> refused = new Answer<CFPostCommentResponse>();
		b.postComment("nach dem Abmelden", TALK, refused);
		// After logout the cookie no longer opens a session, and posting fails with code 1, the
		// same code as with no login at all.
		assertEquals(1, refused.get().getError_code());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		APIBackend b = newBackend();
		Answer<BackendResponse> login = new Answer<BackendResponse>();
		b.login("ben@mail.example", "falsch", login);
		// The server's refusal arrives as a normal answer with code 3 and its message, not through
		// onException, because get asserts that no error occurred.
		assertEquals(3, login.get().getError_code());
		assertEquals("wrong password", login.get().getMessage());
		assertNull(((CFLoginResponse) login.get()).getSession_key());

		Answer<CFPostCommentResponse> posted = new Answer<CFPostCommentResponse>();
		b.postComment("ohne Sitzung", "show-krimi", posted);
		assertEquals(1, posted.get().getError_code());
	}

	/** Shows, tips and EPG; a repeated request is answered from memory, at once, on the caller's thread. */
	@Test
	public void showsTippsAndEpgAreCached() throws Exception {
		APIBackend b = newBackend();
		Set<String> ids = new HashSet<String>(Arrays.asList("show-krimi", "show-quiz"));
		Answer<Set<CFShow>> shows = new Answer<Set<CFShow>>();
		b.retrieveShows(ids, shows);
		assertEquals(ids, showIds(shows.get()));
		Answer<Set<CFShow>> again = new Answer<Set<CFShow>>();
		// A subset of the ids already fetched is asked for, so the backend can answer it without
		// the server.
		b.retrieveShows(new HashSet<String>(Arrays.asList("show-quiz")), again);
		assertTrue(again.answeredAtOnce());
		assertTrue(shows.get().containsAll(again.get()));

		Answer<Map<String, Set<CFShow>>> tipps = new Answer<Map<String, Set<CFShow>>>();
		b.retrieveTvTipps(tipps);
		assertEquals(new HashSet<String>(Arrays.asList("show-quiz", "show-doku")), showIds(tipps.get().get("featured")));
		Answer<Map<String, Set<CFShow>>> tippsAgain = new Answer<Map<String, Set<CFShow>>>();
		b.retrieveTvTipps(tippsAgain);
		assertTrue(tippsAgain.answeredAtOnce());
		// assertSame shows the cache hands back the very map it stored instead of building a new
		// one.
		assertSame(tipps.get(), tippsAgain.get());

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Set<String> channels = new HashSet<String>(Arrays.asList("1", "2"));
		Answer<Set<CFBroadcast>> epg = new Answer<Set<CFBroadcast>>();
		b.retrieveEPGBroadcasts(f.parse("2025-06-02 20:00:00"), f.parse("2025-06-02 21:00:00"), channels, epg);
		// TreeSet gives both sides a sorted order, so a failure message lists the ids in order.
		assertEquals(new TreeSet<String>(Arrays.asList("b1", "b2", "b3")), broadcastIds(epg.get()));
		Answer<Set<CFBroadcast>> inside = new Answer<Set<CFBroadcast>>();
		// The inner window lies inside the hour already loaded, so it is answered from memory,
		// filtered down to the broadcasts the server data places in it.
		b.retrieveEPGBroadcasts(f.parse("2025-06-02 20:30:00"), f.parse("2025-06-02 20:50:00"), channels, inside);
		assertTrue(inside.answeredAtOnce());
		assertEquals(new TreeSet<String>(Arrays.asList("b2", "b3")), broadcastIds(inside.get()));
	}

	/** A request queued before shutDown is still answered. */
	@Test
	public void paidContentOfAShow() throws Exception {
		Answer<List<CFPaidContent>> paid = new Answer<List<CFPaidContent>>();
		newBackend().retrievePaidContent("show-krimi", paid);
		backend.shutDown();
		// Cleared so the @After hook does not shut the same backend down a second time.
		backend = null;
		assertFalse(paid.get().isEmpty());
		CFPaidContent first = paid.get().get(0);
		assertEquals(CFPaidContent.PaidContentTypes.paid_content.toString(), first.getSantaclass());
		assertEquals("Der Abendkrimi als Buch", first.getTitle());
		assertEquals("http://shop.example/abendkrimi-buch", first.getLinks().get(0).getUrl());
		// The image path from the server is made absolute against the server address in the
		// cyreno.server system property.
		assertTrue(first.getImage().startsWith(System.getProperty("cyreno.server") + "/img/"));
	}

	private static CFComment find(List<CFComment> comments, String text) {
		for (CFComment c : comments) if (text.equals(c.getText())) return c;
		// The error reports how many comments were searched, which helps tell an empty list from a
		// missing entry.
		throw new AssertionError("no comment " + text + " in " + comments.size());
	}

	private static Set<String> showIds(Set<CFShow> shows) {
		Set<String> ids = new HashSet<String>();
		for (CFShow s : shows) ids.add(s.getId());
		return ids;
	}

	private static Set<String> broadcastIds(Set<CFBroadcast> broadcasts) {
		Set<String> ids = new TreeSet<String>();
		for (CFBroadcast b : broadcasts) ids.add(b.getId());
		return ids;
	}

	/** Waits for the one answer a call hands to its receiver. */
	public static final class Answer<T> extends ResponseReceiver<T> {
		/**
		 * The count of one is released by whichever of receiveResponse or onException runs first,
		 * so get waits for exactly one answer.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Captured at construction, which is on the test thread since each Answer is created there
		 * right before its call.
		 */
		private final Thread caller = Thread.currentThread();
		private volatile T response;
		private volatile Exception error;
		private volatile boolean onCaller;

		@Override
		public void receiveResponse(T r) {
			response = r;
			// Recording the thread that delivered the answer is what lets answeredAtOnce tell a
			// cached answer from one that came off a worker thread.
			onCaller = Thread.currentThread() == caller;
			done.countDown();
		}

		@Override
		public void onException(Exception ex) {
			error = ex;
			done.countDown();
		}

		public T get() throws InterruptedException {
			// Twenty seconds bounds the wait, so a backend that never answers fails the test
			// instead of hanging it.
			assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
			assertNull(error);
			assertNotNull(response);
			return response;
		}

		public boolean answeredAtOnce() {
			// Called right after the retrieve call returns, this is true only if the answer has
			// already arrived and came on the test thread, i.e. it was delivered synchronously.
			return done.getCount() == 0 && onCaller;
		}
	}
}
