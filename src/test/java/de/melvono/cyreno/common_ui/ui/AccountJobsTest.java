/*
 * Drives the account flows through real activities and dialogs under Robolectric, using helpers
 * that open screens from intents, take the next started intent, type into fields, tap views and
 * wait for toasts. Most tests begin at authorization, which goes from the launcher to the main
 * tabs' menu, the login page and then the login or register screen. Registration and the Facebook
 * and Google buttons first start an agreement screen, whose result acceptAgreement hands back to
 * the caller by hand. Web sign-ins are finished by signIn, which copies the state parameter from
 * the URL loaded in the LoginWebViewDialog into a callback URL for its WebViewClient. Login state
 * is read back through the application's business logic returned by api, and AppDriver.close runs
 * after each test.
 */
package de.melvono.cyreno.common_ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.common_ui.ui.dialogs.LoginWebViewDialog;
import de.melvono.cyreno.core.backend.CFRequestFactory;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.NavigationJobsTest;

/**
 * Account jobs J27–J33 from the app's screens against the replacement server: the menu route,
 * login, mail requests, registration with its agreement and term pages, Facebook and Google.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * Milliseconds to wait for a started screen, a toast, a finishing screen or a dialog.
	 */
	static final long WAIT = 15000;

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	static GeneralBusinessLogicInterface api() {
		return ((CFMainApplication) AppDriver.app()).getApiManager();
	}

	static Intent screen(String simpleName) {
		// Only the action of this intent is compared in the tests, built as the package name, a
		// dot and the screen's simple name.
		return new Intent(AppDriver.app().getPackageName() + "." + simpleName);
	}

	static String text(int id) {
		return AppDriver.app().getString(id);
	}

	/** A new account on the server, made through the app's own registration call: e-mail, password. */
	static String[] newUser(String name) {
		// nanoTime keeps the address new on every run; the password is the name followed by -pass,
		// e.g. Menu gives Menu-pass.
		String[] user = {name.toLowerCase() + System.nanoTime() + "@mail.example", name + "-pass"};
		assertEquals(0, api().register(user[0], user[1], name, "").getError_code());
		return user;
	}

	/** The next screen the app started, opened. */
	static <T extends Activity> T next() {
		// nextStarted gives null when nothing starts within WAIT, which this assertion turns into
		// a clear failure.
		Intent intent = AppDriver.nextStarted(WAIT);
		assertNotNull("no screen started", intent);
		return AppDriver.open(intent);
	}

	/** Taps the menu's login/profile entry and opens the screen it starts. */
	static <T extends Activity> T menuProfile(Activity from) {
		// clickMenuItem returns false when no menu item with this id is handled, so the assertion
		// catches a missing entry.
		assertTrue(shadowOf(from).clickMenuItem(R.id.menu_profile));
		return next();
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static boolean toast(String expected) {
		// With no toast shown yet the latest text is null, and equals then returns false instead
		// of throwing.
		return expected.equals(ShadowToast.getTextOfLatestToast());
	}

	static boolean waitToast(String expected) {
		return AppDriver.waitFor(() -> toast(expected), WAIT);
	}

	/**
	 * Depth-first, pre-order search from v: the first view of the type wins, and null means none
	 * in the whole tree.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the agreement the caller started, accepts it and hands the result back. */
	static void acceptAgreement(Activity caller) {
		Intent request = AppDriver.nextStarted(WAIT);
		// The agreement runs on a copy, and the request itself is left as it was for
		// receiveResult, which matches it against what the caller started for a result.
		Activity agreement = AppDriver.open(new Intent(request));
		agreement.findViewById(R.id.acceptbutton).performClick();
		assertTrue(agreement.isFinishing());
		// Robolectric does not pass results between activities by itself, so the agreement's
		// result code is delivered to the caller here.
		shadowOf(caller).receiveResult(request, shadowOf(agreement).getResultCode(), null);
	}

	/**
	 * The host's part of a web sign-in: the sign-in page the server's redirect opened in the
	 * dialog's WebView submits its form to the callback; that URL is handed to the dialog's
	 * WebViewClient as the WebView would.
	 */
	static void signIn(String callback, String field, String value) {
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginWebViewDialog, WAIT));
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		// Matches state after either ? or & and stops at the next &, e.g.
		// ...?client=x&state=abc&scope=y gives abc.
		Matcher state = Pattern.compile("[?&]state=([^&]+)").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(state.find());
		String url = callback + "?state=" + state.group(1) + "&" + field + "=" + value;
		// onPageStarted is where the dialog's client sees the callback URL, and it must close the
		// dialog, as the next line checks.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertFalse(dialog.isShowing());
	}

	/** The app from its launcher, the login page from the main tabs' logged-out menu, then its login or register button. */
	static Activity authorization(int button) {
		// Limiting the launcher intent to this package picks the app's own launcher screen.
		AppDriver.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppDriver.app().getPackageName()));
		// The launcher screen is the main tabs, whose menu leads to the login page while no one is
		// logged in.
		Activity loginPage = menuProfile(next());
		loginPage.findViewById(button).performClick();
		return next();
	}

	@Test
	public void j27MenuOpensLoginWhenLoggedOutAndSettingsWhenLoggedIn() {
		Activity about = AppDriver.open(screen("YtittyAboutActivity"));
		assertTrue(shadowOf(about).clickMenuItem(R.id.menu_profile));
		Intent login = AppDriver.nextStarted(WAIT);
		assertEquals(screen("YtittyLoginActivity").getAction(), login.getAction());
		// The login screen started from the menu carries a true action extra.
		assertTrue(login.getBooleanExtra("action", false));

		String[] user = newUser("Menu");
		// Logging in through the API without any screen is enough to switch the menu's target to
		// the settings screen.
		api().loginUser(user[0], user[1]);
		assertTrue(shadowOf(about).clickMenuItem(R.id.menu_profile));
		Intent settings = AppDriver.nextStarted(WAIT);
		assertEquals(screen("YtittyUserSettingsActivity").getAction(), settings.getAction());
		assertEquals(user[0], settings.getStringExtra("user_email"));
		assertEquals(api().getCurrentUser().getId(), settings.getStringExtra("user_id"));
	}

	@Test
	public void j28LoginWithEmailAndPassword() {
		Activity auth = authorization(R.id.loginbutton);
		type(auth, R.id.emaillogin, "ben@mail.example");
		type(auth, R.id.passwordlogin, "ben-secret");
		auth.findViewById(R.id.kontologin).performClick();

		// Login runs in the background, so the test waits for the screen to finish instead of
		// checking at once.
		assertTrue(AppDriver.waitFor(auth::isFinishing, WAIT));
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		CFUser user = api().getCurrentUser();
		assertEquals("Ben", user.getScreen_name());
		assertEquals(ChatSystemType.CC, user.getSystemType());
		assertFalse(user.getSessionKey().isEmpty());
		// After a successful login the settings screen is started next, and it fills in the e-mail
		// asynchronously.
		Activity settings = next();
		assertTrue(AppDriver.waitFor(() -> "ben@mail.example".equals(((TextView) settings.findViewById(R.id.email)).getText().toString()), WAIT));
	}

	@Test
	public void j28LoginMistakesEmptyPasswordAndWrongPassword() {
		Activity auth = authorization(R.id.loginbutton);
		type(auth, R.id.emaillogin, "anna@mail.example");
		auth.findViewById(R.id.kontologin).performClick();
		// No wait is needed: the empty-field check shows its toast synchronously, before any
		// request.
		assertTrue(toast(text(R.string.fillfields)));

		type(auth, R.id.passwordlogin, "not-annas");
		auth.findViewById(R.id.kontologin).performClick();
		// The server's refusal message is shown as a toast as it stands, and the screen stays
		// open.
		assertTrue(waitToast("wrong password"));
		assertFalse(auth.isFinishing());
		assertFalse(api().isUserLoggedIn());
	}

	@Test
	public void j29ForgotPasswordAndRequestActivation() {
		String[] user = newUser("Forgetful");
		Activity auth = authorization(R.id.loginbutton);
		type(auth, R.id.emaillogin, user[0]);
		auth.findViewById(R.id.forgotpassword).performClick();
		// The confirmation toast carries the address that was typed, as returned by the server.
		assertTrue(waitToast("a link to reset the password was sent to " + user[0]));

		// The server's answer is shown as it is, also when the account needs no activation.
		type(auth, R.id.emaillogin, "anna@mail.example");
		auth.findViewById(R.id.requestactivation).performClick();
		assertTrue(waitToast("the account is already activated"));
	}

	@Test
	public void j30RegisterThenLoggedIn() {
		Activity auth = authorization(R.id.registerbutton);
		String email = "clara" + System.nanoTime() + "@mail.example";
		type(auth, R.id.nameregister, "Clara");
		type(auth, R.id.emailregister, email);
		type(auth, R.id.passwordregister, "clara-pass");
		type(auth, R.id.passwordrepeat, "clara-pass");
		auth.findViewById(R.id.kontoregister).performClick();
		// The agreement only starts once every field passes the checks, and accepting it sends the
		// registration.
		acceptAgreement(auth);

		assertTrue(AppDriver.waitFor(auth::isFinishing, WAIT));
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals(email, api().getCurrentUser().getEmail());
		assertEquals("Clara", api().getCurrentUser().getScreen_name());
		Intent settings = AppDriver.nextStarted(WAIT);
		assertEquals(email, settings.getStringExtra("user_email"));
	}

	@Test
	public void j30RegisterMistakes() {
		Activity auth = authorization(R.id.registerbutton);
		View register = auth.findViewById(R.id.kontoregister);
		type(auth, R.id.emailregister, "dora@mail.example");
		register.performClick();
		// The checks run in order: empty fields first, then the e-mail form, then whether the
		// passwords match.
		assertTrue(toast(text(R.string.fillfields)));

		type(auth, R.id.nameregister, "Dora");
		type(auth, R.id.emailregister, "dora-at-mail.example");
		register.performClick();
		assertTrue(toast(text(R.string.wrongEmail)));

		type(auth, R.id.emailregister, "anna@mail.example");
		type(auth, R.id.passwordregister, "dora-pass");
		type(auth, R.id.passwordrepeat, "dora-pas");
		register.performClick();
		assertTrue(toast("Password does not match"));
		// A waiting time of 0 checks that no screen was started at all, i.e. the agreement is not
		// shown while the passwords differ.
		assertEquals(null, AppDriver.nextStarted(0));

		type(auth, R.id.passwordrepeat, "dora-pass");
		register.performClick();
		// Leaving the agreement with Back starts nothing.
		Intent request = AppDriver.nextStarted(WAIT);
		Activity agreement = AppDriver.open(new Intent(request));
		agreement.onBackPressed();
		shadowOf(auth).receiveResult(request, shadowOf(agreement).getResultCode(), null);
		// A cancelled agreement shows no dialog and sends no request.
		assertEquals(null, ShadowDialog.getLatestDialog());

		register.performClick();
		acceptAgreement(auth);
		// The duplicate address is only refused by the server, after the agreement has been
		// accepted.
		assertTrue(waitToast("this e-mail address is already registered"));
		assertFalse(auth.isFinishing());
		assertFalse(api().isUserLoggedIn());
	}

	@Test
	public void j31TermsAndPrivacyFromAgreement() {
		Activity auth = authorization(R.id.loginbutton);
		auth.findViewById(R.id.facebookbutton).performClick();
		Intent request = AppDriver.nextStarted(WAIT);
		// Opened directly: this test hands no result back, it only follows the agreement's links.
		Activity agreement = AppDriver.open(request);
		TextView text = (TextView) agreement.findViewById(R.id.agreement);
		// Each pair holds a link text in the agreement and the end the opened page's URL must
		// have.
		for (String[] link : new String[][] {{text(R.string.datenschutz), "#datenschutz"}, {text(R.string.nutzundsb), "#agb"}}) {
			Spanned spanned = (Spanned) text.getText();
			int at = spanned.toString().indexOf(link[0]);
			// The span is looked up at the first character of the link text and clicked as a tap
			// would click it.
			spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
			Intent page = AppDriver.nextStarted(WAIT);
			assertTrue(page.getStringExtra("url").endsWith(link[1]));
			Activity web = AppDriver.open(page);
			WebView view = find(web.getWindow().getDecorView(), WebView.class);
			assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		}
		agreement.onBackPressed();
		// Leaving with Back sets RESULT_CANCELED, which the login screen treats as not agreed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(agreement).getResultCode());
	}

	@Test
	public void j32LoginWithFacebook() {
		Activity auth = authorization(R.id.loginbutton);
		auth.findViewById(R.id.facebookbutton).performClick();
		acceptAgreement(auth);

		assertTrue(AppDriver.waitFor(auth::isFinishing, WAIT));
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		CFUser user = api().getCurrentUser();
		assertEquals(ChatSystemType.FB, user.getSystemType());
		assertTrue(user.getEmail().endsWith("@facebook.example"));
		Activity settings = next();
		// Facebook accounts can neither change their password nor delete the account here.
		assertTrue(AppDriver.waitFor(() -> settings.findViewById(R.id.deleteAcc).getVisibility() == View.GONE, WAIT));
		assertEquals(View.GONE, settings.findViewById(R.id.changePswd).getVisibility());
	}

	@Test
	public void j32FacebookLoginOfflineKeepsLoginScreen() {
		Activity auth = authorization(R.id.loginbutton);
		// Network access is turned off and always turned back on in finally, so a failure here
		// cannot leave later tests offline.
		NavigationJobsTest.network(false);
		try {
			auth.findViewById(R.id.facebookbutton).performClick();
			acceptAgreement(auth);
			// Offline, the Facebook login ends with the generic error toast, and the login screen
			// stays open.
			assertTrue(waitToast(text(R.string.errorSmth)));
			assertFalse(auth.isFinishing());
			assertFalse(api().isUserLoggedIn());
		} finally {
			NavigationJobsTest.network(true);
		}
	}

	@Test
	public void j33LoginWithGoogle() {
		Activity auth = authorization(R.id.loginbutton);
		auth.findViewById(R.id.googlebutton).performClick();
		acceptAgreement(auth);
		String email = "gina" + System.nanoTime() + "@gmail.example";
		signIn(CFRequestFactory.GOOGLE_CALLBACK, "email", email);

		assertTrue(auth.isFinishing());
		// Only the start of the toast is fixed; the rest of its text may vary.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google login success"));
		CFUser user = api().getCurrentUser();
		assertEquals(email, user.getEmail());
		assertEquals(ChatSystemType.GOOGLE, user.getSystemType());
		// The settings screen started after the Google login carries the new address.
		assertEquals(email, AppDriver.nextStarted(WAIT).getStringExtra("user_email"));
	}

	@Test
	public void j33GoogleCallbackRefusedKeepsLoginScreen() {
		Activity auth = authorization(R.id.loginbutton);
		auth.findViewById(R.id.googlebutton).performClick();
		acceptAgreement(auth);
		// The server refuses a callback whose e-mail is not an address, so the login fails.
		signIn(CFRequestFactory.GOOGLE_CALLBACK, "email", "no-address");

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google login failed"));
		assertFalse(auth.isFinishing());
		assertFalse(api().isUserLoggedIn());
	}

	@Test
	public void backClosesTheLoginPage() {
		Activity auth = authorization(R.id.loginbutton);
		auth.findViewById(R.id.googlebutton).performClick();
		acceptAgreement(auth);
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginWebViewDialog, WAIT));
		Dialog page = ShadowDialog.getLatestDialog();
		// The Back key closes the sign-in page, and the login screen underneath stays open.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isShowing());
		assertFalse(auth.isFinishing());
	}
}
