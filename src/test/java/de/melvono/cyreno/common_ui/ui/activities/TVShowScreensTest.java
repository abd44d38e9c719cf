/*
 * Drives the TV show screens under Robolectric against the replacement server through AppDriver.
 * Most tests search for a show, click the first result, and check the details page, the comments
 * tab, or the dialogs and screens these open. The server starts once for the class, and
 * AppDriver.close runs after each test so no background work reaches the next one. Helpers find
 * ViewPager pages by the tag FragmentPagerAdapter gives them. openCommon starts the common_ui
 * screens directly from the extras of the intent the app started. Each test that needs an account
 * registers a fresh user through login.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.common_ui.ui.fragment.IwatchOptionsDialog;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.ytitty.AppDriver;

/** The TV show screens of common_ui, opened from the show search as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class TVShowScreensTest {

	/**
	 * startServer only starts the server on its first call, so the other test classes that call it
	 * share this one server and its data.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/**
	 * Waits for background work, then closes the opened activities newest first, so a load started
	 * in one test cannot change the screens of the next.
	 */
	@After
	public void closeScreens() {
		AppDriver.close();
	}

	static Intent action(String simpleName) {
		// The action is the package name plus the activity's simple name, such as
		// "<package>.SearchActivity", and AppDriver.open resolves it through the manifest's intent
		// filters.
		return new Intent(AppDriver.app().getPackageName() + "." + simpleName);
	}

	/** Registers and logs in a new user through the app's business logic. */
	static GeneralBusinessLogicInterface login(String name) {
		GeneralBusinessLogicInterface bl = ((CFMainApplication) AppDriver.app()).getApiManager();
		// The server lives for the whole class, so the nanoTime suffix keeps every registration's
		// email unique across tests and runs.
		String email = name + System.nanoTime() + "@mail.example";
		// Error code 0 means success. The password is built from the name, so the login below uses
		// the same value.
		assertEquals(0, bl.register(email, "secret-" + name, name, null).getError_code());
		assertEquals(0, bl.loginUser(email, "secret-" + name).getError_code());
		return bl;
	}

	static Fragment page(FragmentActivity activity, int pagerId, int position) {
		// Returns null until the pager has created the page at that position, so callers must only
		// ask for pages that are already shown or adjacent.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/** Searches shows on the search screen and opens the first result's show screen. */
	static TVShowActivity openShow(String query) {
		SearchActivity search = AppDriver.open(action("SearchActivity"));
		((EditText) search.findViewById(R.id.searchField)).setText(query);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search waits for a typing pause
		// The search results are the list of the first search page's fragment.
		final ListView shows = (ListView) page(search, R.id.search_pager, 0).getView().findViewById(android.R.id.list);
		assertTrue(AppDriver.waitFor(() -> shows.getAdapter() != null && shows.getAdapter().getCount() > 1, 10000)); // results and the footer
		// Clicks position 0, the first show found, which makes the app start the show screen's
		// intent.
		shows.performItemClick(shows, 0, 0);
		// The app starts the show screen itself. The test takes that intent and opens it as
		// Android would.
		Intent intent = AppDriver.nextStarted(2000);
		assertNotNull(intent);
		return AppDriver.open(intent);
	}

	static TVShowDetailsFragmentViews details(TVShowActivity show) {
		// Page 0 of the details pager is the show's details fragment.
		return new TVShowDetailsFragmentViews(page(show, R.id.tv_show_details_pager, 0).getView());
	}

	/**
	 * Wraps the details page's root view. text and group cast the found view, so an id missing
	 * from the layout fails right there.
	 */
	static final class TVShowDetailsFragmentViews {
		final View root;
		TVShowDetailsFragmentViews(View root) { this.root = root; }
		String text(int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
		ViewGroup group(int id) { return (ViewGroup) root.findViewById(id); }
	}

	/** The comments tab of a show, once its stream is loaded. */
	static ListView comments(TVShowActivity show) {
		((TabHost) show.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching tabs lets the pager create the comments page at position 1 before it is looked
		// up.
		AppDriver.settle(100);
		ListView list = (ListView) page(show, R.id.tv_show_details_pager, 1).getView().findViewById(android.R.id.list);
		// The last row of the stream is its loading footer, so more than one row means comments
		// have arrived.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
		return list;
	}

	static boolean anyRow(ListView list, Predicate<Object> test) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer rows give a null item and are skipped, so the predicate only ever
			// sees list items.
			if (list.getItemAtPosition(i) != null && test.test(list.getItemAtPosition(i))) return true;
		}
		return false;
	}

	/** The common_ui screen for the started intent's extras (the Ytitty helper names its subclasses). */
	static <T extends Activity> T openCommon(Class<T> type) {
		Intent started = AppDriver.nextStarted(2000);
		assertNotNull(started);
		// The copied intent keeps the started intent's action and extras, but the explicit
		// component makes the requested common_ui class open instead of the one the manifest would
		// choose.
		T activity = AppDriver.setup(type, new Intent(started).setComponent(new ComponentName(AppDriver.app(), type))).get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showDetailsCastPaidContentAndProductPlacement() {
		TVShowActivity show = openShow("abendkrimi");
		final TVShowDetailsFragmentViews v = details(show);
		assertEquals("Der Abendkrimi", v.text(R.id.tv_hero_showtitle));
		assertEquals("\"Flut\"", v.text(R.id.tv_hero_episode_title));
		assertEquals(2, v.group(R.id.tv_show_persons_actor_list).getChildCount());
		assertEquals(2, v.group(R.id.tv_show_persons_others_list).getChildCount());
		// Paid content is loaded after the screen opens, so the test waits for both rows rather
		// than checking once.
		assertTrue(AppDriver.waitFor(() -> v.group(R.id.paidcontent_container).getChildCount() == 2, 10000));
		ViewGroup placements = v.group(R.id.product_placement_container);
		assertEquals(View.VISIBLE, placements.getVisibility());
		assertEquals(3, placements.getChildCount()); // heading, Mode, Technik
		assertEquals(0, v.group(R.id.ad_container).getChildCount());

		// Child 0 is the heading, so child 1 is the first placement section.
		placements.getChildAt(1).performClick();
		ProductPlacementActivity products = AppDriver.open(AppDriver.nextStarted(2000));
		ListView list = (ListView) ((ViewGroup) products.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		String section = products.getSupportActionBar().getTitle().toString();
		// Either section name is accepted, because the test does not fix which of the two sections
		// comes first.
		assertTrue(section.equals("Mode") || section.equals("Technik"));
	}

	@Test
	public void rateShow() {
		login("rater");
		TVShowActivity show = openShow("abendkrimi");
		TVShowDetailsFragmentViews v = details(show);
		String before = v.text(R.id.ratingText); // "Community: <average> (<n> Stimmen)"
		// Takes the number between '(' and " Stimmen". For "Community: 3.5 (12 Stimmen)" it gives
		// 12.
		int votes = Integer.parseInt(before.substring(before.indexOf('(') + 1, before.indexOf(" Stimmen")));
		v.root.findViewById(R.id.ratingbar_container).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
		// The text must come to show one more vote than before, for example 13 after 12.
		assertTrue(AppDriver.waitFor(() -> v.text(R.id.ratingText).endsWith("(" + (votes + 1) + " Stimmen)"), 10000));
		assertEquals(show.getString(R.string.rating_show_succes), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iWatchPostAfterAsking() {
		login("watcher");
		TVShowActivity show = openShow("abendkrimi");
		Button iWatch = (Button) details(show).root.findViewById(R.id.action_btn_iwatch);
		iWatch.performClick(); // asks first
		// The question appears as a dialog fragment tagged "iWatch", which may be added after the
		// click returns.
		assertTrue(AppDriver.waitFor(() -> show.getSupportFragmentManager().findFragmentByTag("iWatch") != null, 2000));
		DialogFragment ask = (DialogFragment) show.getSupportFragmentManager().findFragmentByTag("iWatch");
		// The fragment's dialog is created later than the fragment itself is added.
		AppDriver.waitFor(() -> ask.getDialog() != null, 2000);
		assertTrue(((TextView) ask.getDialog().findViewById(R.id.iwatchMessage)).getText().toString()
				.endsWith("wird sich heute Der Abendkrimi anschauen"));
		ask.getDialog().findViewById(R.id.postIwatchBtn).performClick();
		// After posting, the button shows the selected state and stops taking clicks.
		assertTrue(AppDriver.waitFor(() -> iWatch.isSelected(), 10000));
		assertFalse(iWatch.isClickable());
	}

	@Test
	public void iWatchOptionsDialogStopsTheQuestion() {
		login("options");
		TVShowActivity show = openShow("abendkrimi");
		// Shows the options dialog directly instead of opening it through the screen's menu.
		IwatchOptionsDialog options = new IwatchOptionsDialog();
		options.show(show.getSupportFragmentManager(), "options");
		AppDriver.waitFor(() -> options.getView() != null, 2000);
		ToggleButton doNotAsk = (ToggleButton) options.getView().findViewById(R.id.donotask);
		assertTrue(AppDriver.waitFor(() -> doNotAsk.isClickable(), 10000)); // after the user info is loaded
		assertFalse(doNotAsk.isChecked());
		// Turns "do not ask" on. This setting is what makes the later iWatch click post without
		// the question.
		doNotAsk.performClick();
		options.getView().findViewById(R.id.closeDialog).performClick();
		AppDriver.settle(100);

		Button iWatch = (Button) details(show).root.findViewById(R.id.action_btn_iwatch);
		iWatch.performClick(); // posts at once
		assertTrue(AppDriver.waitFor(() -> iWatch.isSelected(), 10000));
		// No question fragment was added, so the post went out at once.
		assertNull(show.getSupportFragmentManager().findFragmentByTag("iWatch"));
	}

	@Test
	public void iWatchWithoutLoginAsksToLogIn() {
		// There is no login in this test.
		TVShowActivity show = openShow("abendkrimi");
		Button iWatch = (Button) details(show).root.findViewById(R.id.action_btn_iwatch);
		iWatch.performClick();
		// The latest alert dialog is the login prompt that the click opened.
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gate.isShowing());
		AppDriver.settle(100);
		// Without a login, neither the question fragment nor a post happens.
		assertNull(show.getSupportFragmentManager().findFragmentByTag("iWatch"));
		assertFalse(iWatch.isSelected());
	}

	@Test
	public void showCommentsWithSourceFilter() throws Exception {
		TVShowActivity show = openShow("sommer");
		ListView list = comments(show);
		View comments = page(show, R.id.tv_show_details_pager, 1).getView();
		assertTrue(anyRow(list, row -> ((CFComment) row).getText().equals("Bestes Video bisher #ytitty")));

		comments.findViewById(R.id.action_btn_filter).performClick();
		assertEquals(View.VISIBLE, comments.findViewById(R.id.filter).getVisibility());
		// Gets the footer row's loading view from the last adapter position before the filter
		// changes the list.
		View loading = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loading_state);
		comments.findViewById(R.id.cffilter).performClick(); // Twitter only
		// One row means only the footer remains, and its loading view must be hidden once the load
		// has ended.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1 && loading.getVisibility() == View.GONE, 10000));

		// All sources, then at once Cyreno only: no load starts while one runs, no comment is listed twice.
		comments.findViewById(R.id.cffilter).performClick();
		comments.findViewById(R.id.twfilter).performClick();
		Thread.sleep(1000); // the main thread shows no result meanwhile, as when both loads run at once
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
		AppDriver.settle(500);
		// Set.add returns false for an id already seen, so anyRow finds any comment that is listed
		// twice.
		Set<String> ids = new HashSet<String>();
		assertFalse(anyRow(list, row -> !ids.add(((CFComment) row).getId())));
	}

	@Test
	public void commentDetailsLikeRatingsAndConversation() {
		login("liker");
		ListView list = comments(openShow("talk"));
		int welcome = 0;
		while (!"1".equals(((CFComment) list.getItemAtPosition(welcome)).getId())) welcome++;
		list.performItemClick(list.getChildAt(welcome), welcome, welcome);
		// The click starts an intent, which openCommon turns into the common_ui comment details
		// screen.
		CommentDetailsActivity details = openCommon(CommentDetailsActivity.class);
		View view = details.findViewById(R.id.comment_details_activity_container);
		TextView replies = (TextView) view.findViewById(R.id.comment_details_comment_replies_count);
		assertTrue(AppDriver.waitFor(() -> replies.getText().toString().startsWith("2 "), 10000)); // with the origin

		view.findViewById(R.id.action_btn_like).performClick();
		TextView likes = (TextView) view.findViewById(R.id.comment_details_comment_likes_count);
		// The like from the new user turns the like count into 1.
		assertTrue(AppDriver.waitFor(() -> likes.getText().toString().startsWith("1"), 10000));
		view.findViewById(R.id.comment_details_likes_container).performClick();
		CommentRatingsActivity ratings = openCommon(CommentRatingsActivity.class);
		ListView raters = (ListView) ratings.findViewById(android.R.id.list);
		// Exactly one rater is listed: the user who just liked the comment.
		assertTrue(AppDriver.waitFor(() -> raters.getAdapter() != null && raters.getAdapter().getCount() == 1, 10000));

		view.findViewById(R.id.comment_details_replies_container).performClick();
		CommentConversationActivity conversation = openCommon(CommentConversationActivity.class);
		ListView thread = (ListView) conversation.findViewById(android.R.id.list);
		// The conversation lists at least the comment and its reply.
		assertTrue(AppDriver.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getCount() >= 2, 10000));
	}
}
