/*
 * Opens the common_ui settings, login start page, about page and web-login screens directly by
 * their action intents (via TVShowScreensTest.action). It checks action-bar titles, pager state,
 * activity results and WebView URLs. start() resolves the activity class from the intent and keeps
 * the ActivityController, so a test can pause a screen to make it save. webView() searches a view
 * tree depth-first for the first WebView. The web-login tests call the WebView client's
 * onPageStarted themselves to see when a screen closes.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.ytitty.AppDriver;

/** Settings, the login start page, the about page and the Twitter web login screens of common_ui. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLoginScreensTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	static GeneralBusinessLogicInterface bl() {
		// This is the application's own API manager, so preferences and login state set here are
		// the ones the screens read.
		return ((CFMainApplication) AppDriver.app()).getApiManager();
	}

	static Intent action(String simpleName) {
		return TVShowScreensTest.action(simpleName);
	}

	/** Like AppDriver.open, keeping the controller to pause the screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		// Resolves the activity class named by the intent through the package manager; the cast to
		// T is unchecked, and a class that cannot be loaded throws ClassNotFoundException.
		Class<T> type = (Class<T>) Class.forName(AppDriver.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<T> controller = AppDriver.setup(type, intent);
		// Runs pending main-looper tasks so the work the screen posted during setup is done before
		// the test uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static WebView webView(View root) {
		// Depth-first in child order: returns the first WebView found, the root itself if it is
		// one, or null if the tree has none.
		if (root instanceof WebView) return (WebView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) root).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void userSettingsShowProfileAndSaveNickname() throws Exception {
		GeneralBusinessLogicInterface bl = TVShowScreensTest.login("nick");
		String email = bl.getCurrentUser().getEmail();
		// Passing user_id, user_email and tab "settings" opens the screen as the logged-in user's
		// profile.
		ActivityController<UserSettingsActivity> controller = start(action("UserSettingsActivity")
				.putExtra("user_id", bl.getCurrentUser().getId()).putExtra("user_email", email).putExtra("tab", "settings"));
		UserSettingsActivity settings = controller.get();
		assertEquals(settings.getString(R.string.menu_profil), settings.getSupportActionBar().getTitle());
		// Page 0 of the settings pager is the profile and page 1 the settings form, whose email
		// field must show the user's address.
		View profile = TVShowScreensTest.page(settings, R.id.settings_pager, 0).getView();
		assertTrue(AppDriver.waitFor(() -> ((TextView) profile.findViewById(R.id.user_profile_username)).getText().toString().equals("nick"), 10000));

		View page = TVShowScreensTest.page(settings, R.id.settings_pager, 1).getView();
		assertTrue(AppDriver.waitFor(() -> ((TextView) page.findViewById(R.id.email)).getText().toString().equals(email), 10000));
		((EditText) page.findViewById(R.id.nickname)).setText("Nick Neu");
		// Pausing saves the edited nickname; the server is polled until it returns the new screen
		// name.
		controller.pause();
		assertTrue(AppDriver.waitFor(() -> "Nick Neu".equals(bl.updateCurrentUserInfo().getScreen_name()), 10000));
	}

	@Test
	public void settingsWithoutLoginOfferLogin() {
		// An empty user_email opens the screen as the login alias, with the matching title.
		UserSettingsActivity settings = AppDriver.open(action("UserSettingsActivity").putExtra("user_email", ""));
		assertEquals(settings.getString(R.string.menu_profile_alias_login), settings.getSupportActionBar().getTitle());
	}

	@Test
	public void loginPagePagesAndOpensLogin() {
		NewLoginPageActivity page = AppDriver.open(action("NewLoginPageActivity").putExtra("action", true));
		View first = page.findViewById(R.id.btn1), third = page.findViewById(R.id.btn3);
		// The pressed state of the indicator buttons follows the current page: the first button at
		// page 0 and the third after switching to page 2.
		assertTrue(first.isPressed());
		((android.support.v4.view.ViewPager) page.findViewById(R.id.pager)).setCurrentItem(2);
		// Lets the page-change callbacks run before the button states are read.
		AppDriver.settle(100);
		assertTrue(third.isPressed());
		assertFalse(first.isPressed());

		page.findViewById(R.id.loginbutton).performClick();
		// The login button starts AuthorizationActivity for result, with type LOGIN and the
		// incoming "action" flag inside its params.
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(AppDriver.app().getPackageName() + ".AuthorizationActivity", login.getAction());
		assertEquals(NewLoginPageActivity.LOGIN, login.getBundleExtra("params").getInt("type"));
		assertTrue(login.getBundleExtra("params").getBoolean("action"));
		shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null); // back from the login: stays
		assertFalse(page.isFinishing());
		// Only an OK result from the login finishes the start page.
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aboutPageShowsTheInfoSite() {
		AboutPageActivity about = AppDriver.open(action("AboutPageActivity"));
		WebView web = webView(about.findViewById(R.id.viewHolder));
		// The shadow records the last URL the WebView was asked to load, which must be the info
		// site.
		assertEquals("http://static.tvcompanion.example/clients/clients/android/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(about.getString(R.string.menu_about), about.getSupportActionBar().getTitle());
	}

	@Test
	public void twitterWebViewClosesAtTheCallback() {
		String page = AppDriver.startServer() + "/api/fake/twitter/authorize?state=web1";
		TwitterWebViewActivity twitter = AppDriver.open(action("TwitterWebViewActivity").putExtra("page", page));
		WebView web = webView(twitter.findViewById(R.id.webView));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// A page start on the server's callback path with the same state makes the screen finish.
		shadowOf(web).getWebViewClient().onPageStarted(web, AppDriver.startServer() + "/api/twitterCallback?state=web1", null);
		assertTrue(twitter.isFinishing());
	}

	@Test
	public void webViewLoginClosesAtTheCallbackAndBackDisconnects() {
		// The connected preference is set first, so clearing it by the back press can be observed.
		bl().putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, true);
		String page = AppDriver.startServer() + "/api/fake/twitter/authorize?state=web2";
		WebViewLoginActivity login = AppDriver.open(action("WebViewLoginActivity").putExtra("page", page));
		WebView web = webView(login.findViewById(R.id.webView));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// A page start that is not the callback keeps the screen open.
		shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
		assertFalse(login.isFinishing());
		// Going back before the callback finishes the screen and sets the Twitter-connected
		// preference to false.
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertFalse(bl().getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED));

		WebViewLoginActivity again = AppDriver.open(action("WebViewLoginActivity").putExtra("page", page));
		WebView web2 = webView(again.findViewById(R.id.webView));
		// A fresh screen reaching the callback with its own state finishes as well.
		shadowOf(web2).getWebViewClient().onPageStarted(web2, AppDriver.startServer() + "/api/twitterCallback?state=web2", null);
		assertTrue(again.isFinishing());
	}
}
