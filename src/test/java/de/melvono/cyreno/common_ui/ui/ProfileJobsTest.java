/*
 * Runs profile and account-settings flows through the app's real screens under Robolectric with
 * native graphics, against a local server started once for the class. Each test creates its own
 * user with newUser, logs in through api(), opens a screen, and then follows the intents that taps
 * start (next, nextStarted) or reads the latest dialog. The results are checked twice: once on the
 * widgets and once on the server-side state, read back through api(). The timeout, text lookup and
 * toast waiting come from AccountJobsTest, and AppDriver.close after each test shuts down the
 * screens that test opened.
 */
package de.melvono.cyreno.common_ui.ui;

import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.WAIT;
import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.api;
import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.newUser;
import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.next;
import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.screen;
import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.text;
import static de.melvono.cyreno.common_ui.ui.AccountJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.melvono.cyreno.core.backend.CFRequestFactory;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.activities.YtittyUserSettingsActivity;

/**
 * Profile jobs J24–J26 and J34–J40 from the app's screens against the replacement server: other
 * users' profiles and lists, blocking, and the own profile and settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

	/**
	 * Target identifier passed to postComment in j25, so both users' comments are written to the
	 * same target.
	 */
	private static final String TALK = "AgBDa5x8hqiDFSWyHKGWK9TLFhEPV";

	/**
	 * Runs once before any test of the class, so every test talks to the same server and sees data
	 * written by earlier tests.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		// Closes everything the finished test opened, so that next, nextStarted and latestDialog
		// in the next test only see that test's screens and dialogs.
		AppDriver.close();
	}

	/** Logs the user in and opens the settings screen from the menu, loaded. */
	private static ActivityController<YtittyUserSettingsActivity> settings(String[] user) {
		// Error code 0 means the login succeeded; the menu path below only reaches the settings
		// screen for a logged-in user.
		assertEquals(0, api().loginUser(user[0], user[1]).getError_code());
		Activity about = AppDriver.open(screen("YtittyAboutActivity"));
		// clickMenuItem returns false if the menu item was not handled, so a missing or disabled
		// profile entry fails here rather than at the next step.
		assertTrue(shadowOf(about).clickMenuItem(R.id.menu_profile));
		// The intent the menu tap started is set up through AppDriver.setup instead of open, so
		// the controller is returned and a test can pause the screen to make it save.
		Intent intent = AppDriver.nextStarted(WAIT);
		ActivityController<YtittyUserSettingsActivity> c = AppDriver.setup(YtittyUserSettingsActivity.class, intent);
		// An enabled logout button is used as the sign that the settings screen has finished
		// loading the user.
		assertTrue(AppDriver.waitFor(() -> c.get().findViewById(R.id.logoutBtn).isEnabled(), WAIT));
		return c;
	}

	private static Dialog latestDialog() {
		// Lets pending main-looper work run for 50 ms first, so a dialog shown by the preceding
		// click exists before the latest one is read.
		AppDriver.settle(50);
		return ShadowDialog.getLatestDialog();
	}

	private static boolean pref(String prefs, String name) {
		// Reads a boolean user preference by preferences name and key through the app's API
		// manager, i.e. the value the screens themselves wrote.
		return api().getUserPreference(prefs, name);
	}

	private static ListAdapter listOf(Activity a, String tag) {
		// One-element array, because the lambda cannot assign a local variable; it keeps the last
		// adapter seen while polling.
		ListAdapter[] adapter = new ListAdapter[1];
		// Polls until the fragment with this tag exists and its adapter has at least one row;
		// after WAIT the assertion fails instead of returning an empty list.
		assertTrue(AppDriver.waitFor(() -> {
			ListFragment f = (ListFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
			adapter[0] = f == null ? null : f.getListAdapter();
			return adapter[0] != null && adapter[0].getCount() > 0;
		}, WAIT));
		return adapter[0];
	}

	private static Activity profileOf(String userId) {
		Bundle params = new Bundle();
		params.putString("user_id", userId);
		// The profile screen takes its user id inside a "params" bundle extra, not as a top-level
		// extra.
		Activity profile = AppDriver.open(screen("YtittyUserProfileActivity").putExtra("params", params));
		// The profile content becoming visible marks the end of loading.
		assertTrue(AppDriver.waitFor(() -> profile.findViewById(R.id.profile_content).getVisibility() == View.VISIBLE, WAIT));
		return profile;
	}

	@Test
	public void j24ProfileFromCommentHeader() {
		Activity main = AppDriver.open(screen("YtittyMainTabsActivity"));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab3");
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
		// position 2 is the pager's third page.
		String tab = "android:switcher:" + R.id.maintabsview_pager + ":2";
		ListAdapter talk = listOf(main, tab);
		// The first Cyreno comment row (not a check-in) in the stream; others' tests may have written newer ones.
		int row = 0;
		while (!(talk.getItem(row) instanceof CFComment && "cc".equals(((CFComment) talk.getItem(row)).getUser().getSource())
				&& Arrays.asList(0, 1, 4, 5).contains(talk.getItemViewType(row)))) {
			row++;
		}
		String author = ((CFComment) talk.getItem(row)).getUser().getUser_screen_name();
		((ListFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tab)).getListView().performItemClick(null, row, row);
		Activity details = next();
		assertTrue(AppDriver.waitFor(() -> details.findViewById(R.id.comment_details_comment_header).isShown(), WAIT));
		// Tapping the comment's header opens the author's profile, which is compared by screen
		// name below.
		details.findViewById(R.id.comment_details_comment_header).performClick();

		Activity profile = next();
		assertTrue(AppDriver.waitFor(() -> author.equals(((TextView) profile.findViewById(R.id.profile_username)).getText().toString()), WAIT));
		View block = profile.findViewById(R.id.action_btn_block);
		assertTrue(block.isShown());
		// Logged out, blocking asks to log in first.
		block.performClick();
		// Nobody is logged in during this test, so the dialog's positive button must be the login
		// action rather than a block confirmation.
		AlertDialog gate = (AlertDialog) latestDialog();
		assertEquals(text(R.string.to_login_label), gate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void j25ListsOfCommentsMentionsAndRatings() {
		// The first user posts a comment, rates comment "1" up and comment "2" down, and logs out;
		// then a second user posts a comment that mentions the first one.
		String[] lena = newUser("Lena");
		api().loginUser(lena[0], lena[1]);
		String lenaId = api().getCurrentUser().getId();
		ArrayList<ChatSystemType> none = new ArrayList<ChatSystemType>();
		api().postComment("Lena war hier", PostCommentType.NEW, none, TALK, null, new ArrayList<CFRelatedUser>());
		// The ids "1" and "2" reappear below as the expected comment ids in the positive and
		// negative rating lists.
		api().rateComment("1", 1, none);
		api().rateComment("2", -1, none);
		api().logout();
		String[] mika = newUser("Mika");
		api().loginUser(mika[0], mika[1]);
		api().postComment("Hallo @Lena", PostCommentType.NEW, none, TALK, null, Arrays.asList(new CFRelatedUser("cc", lenaId, "Lena")));

		Activity profile = profileOf(lenaId);
		// Each row holds the profile entry to tap, the fragment tag of the list screen it opens,
		// and the expected comment text or rated comment id.
		Object[][] lists = {{R.id.profile_own_comments, "TOTAL_COMMENTS", "Lena war hier"}, {R.id.profile_own_mentions, "TOTAL_MENTIONS", "Hallo @Lena"},
				{R.id.profile_positive_votes, "TOTAL_POSITIVE_COMMENT_RATING", "1"}, {R.id.profile_negative_votes, "TOTAL_NEGATIVE_COMMENT_RATING", "2"}};
		for (Object[] list : lists) {
			profile.findViewById((Integer) list[0]).performClick();
			ListAdapter rows = listOf(next(), (String) list[1]);
			// The user is new, so each list must contain exactly the single comment, mention or
			// rating written above.
			assertEquals(1, rows.getCount());
			Object item = rows.getItem(0);
			// Comment and mention lists hold CFComment rows, compared by text; rating lists hold
			// CFCommentRating rows, compared by the id of the rated comment.
			assertEquals(list[2], item instanceof CFComment ? ((CFComment) item).getText() : ((CFCommentRating) item).getComment_dump().getId());
		}
	}

	@Test
	public void j26BlockWithConfirmThenUnblock() {
		String[] user = newUser("Blocker");
		api().loginUser(user[0], user[1]);
		// Opens the profile of the seeded user "3" while logged in, so blocking now asks for
		// confirmation instead of asking to log in (compare j24).
		Activity profile = profileOf("3");
		CFActionButton block = (CFActionButton) profile.findViewById(R.id.action_btn_block);
		block.performClick();
		AlertDialog confirm = (AlertDialog) latestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An active block button means the block is in effect; the server's blocked-user map,
		// keyed by user id, is checked as well.
		assertTrue(AppDriver.waitFor(block::isActionButtonActive, WAIT));
		assertTrue(api().updateCurrentUserInfo().getBlockedUser().containsKey("3"));

		// The second tap unblocks at once: no confirmation dialog is clicked before the state is
		// awaited.
		block.performClick();
		assertTrue(AppDriver.waitFor(() -> !block.isActionButtonActive(), WAIT));
		assertFalse(api().updateCurrentUserInfo().getBlockedUser().containsKey("3"));
	}

	@Test
	public void j34OwnProfileWithoutBlockButton() {
		Activity s = settings(newUser("Otto")).get();
		// The settings screen shows the user's own profile, and the block button is not shown on
		// it.
		assertTrue(AppDriver.waitFor(() -> "Otto".equals(((TextView) s.findViewById(R.id.profile_username)).getText().toString()), WAIT));
		assertFalse(s.findViewById(R.id.action_btn_block).isShown());
	}

	@Test
	public void j35EditNicknameBioAndAvatar() throws Exception {
		String[] user = newUser("Paula");
		ActivityController<YtittyUserSettingsActivity> c = settings(user);
		YtittyUserSettingsActivity s = c.get();
		((EditText) s.findViewById(R.id.nickname)).setText("Paulinchen");
		((EditText) s.findViewById(R.id.bio)).setText("Malt Avatare");

		// A crop app is on the device; the picture comes from a file.
		ComponentName crop = new ComponentName("de.example.crop", "de.example.crop.CropActivity");
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addDataType("image/*");
		shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(crop);
		shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(crop, filter);
		s.findViewById(R.id.quickContactBadge1).performClick();
		// Chooses item 1 in the avatar dialog, the entry that picks the picture from a file; the
		// app must answer with an ACTION_GET_CONTENT request.
		shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returns a file URI as the picked content; the app must then start the registered crop
		// activity for result with it.
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/images/user.png"))));
		IntentForResult cropping = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(crop, cropping.intent.getComponent());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.MAGENTA);
		// The crop result is a 200×200 magenta bitmap in the "data" extra, which the app is to
		// upload as the avatar.
		shadowOf(s).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// Pausing the screen saves the changes, which the saveChanges toast confirms.
		c.pause();
		assertTrue(waitToast(text(R.string.saveChanges)));
		CFUser[] me = new CFUser[1];
		// Polls the server until the avatar URL points into /avatars/; the array keeps the last
		// user read, so the later asserts use the same snapshot.
		assertTrue(AppDriver.waitFor(() -> (me[0] = api().updateCurrentUserInfo()).getAvatar().contains("/avatars/"), WAIT));
		assertEquals("Paulinchen", me[0].getScreen_name());
		assertEquals("Malt Avatare", me[0].getBio());
		InputStream in = new URL(me[0].getAvatar()).openStream();
		// FF D8 is the JPEG start-of-image marker, so the stored avatar is JPEG data.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
	}

	@Test
	public void j36ChangePasswordRefusesEmptyOrMismatchedNewPassword() {
		String[] user = newUser("Quentin");
		Activity s = settings(user).get();
		s.findViewById(R.id.changePswd).performClick();
		AlertDialog d = (AlertDialog) latestDialog();
		EditText repeat = (EditText) d.findViewById(R.id.newPswdW);
		((EditText) d.findViewById(R.id.oldPswd)).setText(user[1]);
		// Only the old password is filled in, so an empty new password must be refused with the
		// wrong-password toast.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitToast(text(R.string.password_wrong_msg)));
		((EditText) d.findViewById(R.id.newPswd)).setText("quentin-neu");
		repeat.setText("quentin-nue");
		// A repeat that differs from the new password clears the repeat field and keeps the dialog
		// open, so the same dialog can be reused below.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("", repeat.getText().toString());
		assertTrue(d.isShowing());

		repeat.setText("quentin-neu");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitToast(text(R.string.userPswdChangeSuccess)));
		// Logging in with the new password succeeding (error code 0) shows the change reached the
		// server.
		assertEquals(0, api().loginUser(user[0], "quentin-neu").getError_code());
	}

	/**
	 * Opens the delete-account dialog, enters the given password and confirms it; the callers
	 * check the outcome.
	 */
	private static void deleteWith(Activity settings, String password) {
		settings.findViewById(R.id.deleteAcc).performClick();
		AlertDialog d = (AlertDialog) latestDialog();
		((EditText) d.findViewById(R.id.pswd)).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void j37DeleteAccountRefusesWrongPassword() {
		String[] user = newUser("Rosa");
		Activity s = settings(user).get();
		deleteWith(s, "rosa-falsch");
		// A wrong password leaves the account and the login in place.
		assertTrue(waitToast("wrong password"));
		assertTrue(api().isUserLoggedIn());

		deleteWith(s, user[1]);
		// With the right password the screen finishes and starts the login screen, the user is
		// logged out, and the e-mail address is unknown to the server afterwards.
		assertTrue(AppDriver.waitFor(s::isFinishing, WAIT));
		assertEquals(screen("YtittyLoginActivity").getAction(), AppDriver.nextStarted(WAIT).getAction());
		assertFalse(api().isUserLoggedIn());
		assertEquals("unknown e-mail address", api().loginUser(user[0], user[1]).getMessage());
	}

	@Test
	public void j38Logout() throws Exception {
		String[] user = newUser("Sven");
		Activity s = settings(user).get();
		// The session key is saved before logout, so the server can be asked afterwards whether it
		// still accepts it.
		String session = api().getCurrentUser().getSessionKey();
		s.findViewById(R.id.logoutBtn).performClick();
		assertTrue(AppDriver.waitFor(s::isFinishing, WAIT));
		assertEquals(screen("YtittyLoginActivity").getAction(), AppDriver.nextStarted(WAIT).getAction());
		assertFalse(api().isUserLoggedIn());
		// After logout the app still remembers the previous user's e-mail address.
		assertEquals(user[0], api().getPreviousUser().getEmail());
		// The server has ended the session.
		Scanner answer = new Scanner(new URL(AppDriver.startServer() + "/api/getUserInfo?sessionkey=" + session).openStream(), "UTF-8");
		assertFalse(answer.useDelimiter("\\A").next().contains(user[0]));
		answer.close();
	}

	@Test
	public void j39ConnectAndDisconnectTwitter() {
		Activity s = settings(newUser("Tom")).get();
		s.findViewById(R.id.twsettings).performClick();
		Dialog options = latestDialog();
		ToggleButton connected = (ToggleButton) options.findViewById(R.id.twconnected);
		View favour = options.findViewById(R.id.settings_favour_tweets_setting);
		// The favour-tweets option stays hidden until Twitter is connected.
		assertEquals(View.GONE, favour.getVisibility());
		connected.performClick();
		// AccountJobsTest.signIn is given the Twitter callback and a screen_name value; after it
		// the toggle must be checked, the option shown, and the connected preference set.
		AccountJobsTest.signIn(CFRequestFactory.TWITTER_CALLBACK, "screen_name", "tom_tweets");
		assertTrue(connected.isChecked());
		assertEquals(View.VISIBLE, favour.getVisibility());
		assertTrue(pref(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED));
		options.findViewById(R.id.settings_favour_on_twitter_button).performClick();
		assertTrue(pref(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_FAVOUR_ON));

		// Tapping the toggle again disconnects; the preference is polled because the change is not
		// seen at once. The server must then report the user as not Twitter-authorized.
		connected.performClick();
		assertTrue(AppDriver.waitFor(() -> !pref(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED), WAIT));
		assertEquals(View.GONE, favour.getVisibility());
		assertFalse(api().updateCurrentUserInfo().isIs_twitter_authorized());
	}

	@Test
	public void j40IWatchOptionsAskToConnectTwitter() {
		Activity s = settings(newUser("Uwe")).get();
		s.findViewById(R.id.iWatchOptions).performClick();
		Dialog options = latestDialog();
		// The do-not-ask choice is stored in the iWatch preferences straight away.
		options.findViewById(R.id.donotask).performClick();
		assertTrue(pref(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK));
		ToggleButton repost = (ToggleButton) options.findViewById(R.id.postiwatch);
		repost.performClick();
		// Turning on reposting without a Twitter connection opens a second, separate dialog;
		// declining it turns the toggle back off and leaves the repost preference false.
		AlertDialog ask = (AlertDialog) latestDialog();
		assertTrue(ask != options);
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> !repost.isChecked(), WAIT));
		assertFalse(pref(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST));
	}
}
