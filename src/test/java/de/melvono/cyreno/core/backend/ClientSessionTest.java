/*
 * Each test goes through the business-logic object from YtittyApplication, and the show test goes
 * through a CFNewAdapter over the app's server connector. The server is started once per class.
 * The session test registers a fresh email so it does not depend on earlier runs. The logout test
 * bypasses the client at the end to ask the server directly whether the old key still works.
 */
package de.melvono.cyreno.core.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.core.backend.adapters.CFNewAdapter;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFLoginResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.YtittyApplication;

/**
 * The app's own client as YtittyApplication creates it, against the replacement server: what a
 * caller sees of a refused login, the session a right one stores, sends and clears, and a
 * highlight show looked up by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSessionTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	private static GeneralBusinessLogicInterface api() {
		return ((YtittyApplication) AppDriver.app()).getApiManager();
	}

	@Test
	public void highlightShowIsFoundByItsId() {
		YtittyApplication app = (YtittyApplication) AppDriver.app();
		// The adapter is built over the same server connector the app uses.
		CFNewAdapter adapter = new CFNewAdapter(app.getServerConnector(), app);
		CFShow hero = adapter.getHeroShow();
		// Looking the hero up by its id must give back the same show and the same buzz value.
		assertEquals(hero.getTitle(), adapter.getShow(hero.getId()).getTitle());
		assertEquals(hero.getBuzz(), adapter.getBuzz(hero.getId()));
	}

	@Test
	public void wrongPasswordGivesTheServersErrorAndStoresNothing() {
		BackendResponse response = api().loginUser("ben@mail.example", "falsch");
		// Error code 3 and the message are the server's own response, passed through unchanged.
		assertEquals(3, response.getError_code());
		assertEquals("wrong password", response.getMessage());
		assertFalse(api().isUserLoggedIn());
		// The empty default shows that no session id was written to the current-user preferences.
		assertEquals("", AppDriver.app().getSharedPreferences(UserManager.CURRENT_USER, 0)
				.getString(UserManager.USER_SESSION_ID, ""));
	}

	@Test
	public void sessionIsStoredSentAndClearedOnLogout() {
		GeneralBusinessLogicInterface api = api();
		String email = "s" + System.nanoTime() + "@mail.example";
		assertEquals(0, api.register(email, "geheim", "Erste", "").getError_code());
		BackendResponse login = api.loginUser(email, "geheim");
		assertEquals(0, login.getError_code());
		// A successful login returns the CFLoginResponse subtype, which carries the session key.
		String key = ((CFLoginResponse) login).getSession_key();

		assertTrue(api.isUserLoggedIn());
		assertEquals(key, api.getCurrentUser().getSessionKey());
		assertEquals(email, api.getCurrentUser().getEmail());
		// calls after the login send the stored key
		assertEquals(0, api.updateUserInfo("Zweite", "", "", "").getError_code());
		// Fetching the user info again returns the changed name, which shows the update was sent
		// with the stored session key.
		assertEquals("Zweite", api.updateCurrentUserInfo().getScreen_name());

		assertTrue(api.logout());
		assertFalse(api.isUserLoggedIn());
		// Logging out clears the local session key to null.
		assertEquals(null, api.getCurrentUser().getSessionKey());
		// the server ended the session too
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionkey", key);
		CFUser stale = JSONUtils.parseJsonObject(
				((YtittyApplication) AppDriver.app()).getServerConnector().makeApiCall("getUserInfo", params), CFUser.class);
		// A raw call with the old key returns error code 1, so the server no longer accepts that
		// session.
		assertEquals(1, stale.getError_code());
	}
}
