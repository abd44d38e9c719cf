/*
 * Tests the common_ui search and user-profile screens under Robolectric against the local server
 * and its seed users, opening each screen the way the app chains them. A tap's started intent is
 * taken with AppDriver.nextStarted, rewritten by common() from the Ytitty screen actions to the
 * common_ui ones, and then opened with AppDriver.open. loaded() waits for the profile fragment to
 * show, tapInfo() finds a statistics entry by its text, and waitForRows() waits for list rows.
 * Page lookup, action intents, login and row matching come from TVShowScreensTest.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.common_ui.ui.UserProfileInfoItem;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.ytitty.AppDriver;

/** Search, the Cyreno and Twitter profiles and their lists, opened as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndProfileScreensTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	static ListView list(FragmentActivity activity, int pagerId, int page) {
		// Takes the ListFragment-style page of the given pager position and returns its
		// android.R.id.list view.
		return (ListView) TVShowScreensTest.page(activity, pagerId, page).getView().findViewById(android.R.id.list);
	}

	static SearchActivity search(String text) {
		SearchActivity search = AppDriver.open(TVShowScreensTest.action("SearchActivity"));
		((EditText) search.findViewById(R.id.searchField)).setText(text);
		// idleFor moves the main looper clock on by one second, so the delayed search actually
		// runs before the caller reads results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search waits for a typing pause
		return search;
	}

	static <T extends FragmentActivity> T openProfile(Bundle params) {
		return AppDriver.open(TVShowScreensTest.action("UserProfileActivity").putExtra("params", params));
	}

	static View loaded(FragmentActivity profile) {
		// The profile fragment must already be attached under the tag "profileFragment"; otherwise
		// getView is called on null. Twitter profiles use the same tag.
		final View view = profile.getSupportFragmentManager().findFragmentByTag("profileFragment").getView();
		// Waits up to 10000 ms for the profile container to become visible, which marks the end of
		// loading.
		assertTrue(AppDriver.waitFor(() -> view.findViewById(R.id.user_profile_container).getVisibility() == View.VISIBLE, 10000));
		return view;
	}

	/** Taps the statistics entry whose text holds the label and opens the screen it starts. */
	static <T extends FragmentActivity> T tapInfo(View profile, int containerId, String label) {
		ViewGroup items = (ViewGroup) profile.findViewById(containerId);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Every child of the container is cast to UserProfileInfoItem; the first whose text
			// contains the label is tapped. A leading space, as in " Kommentar", keeps the label
			// from matching inside another word.
			UserProfileInfoItem item = (UserProfileInfoItem) items.getChildAt(i);
			if (item.getInfoTextView().getText().toString().contains(label)) {
				item.performClick();
				// The started intent is awaited for up to 2000 ms and passed through common()
				// before it is opened.
				return AppDriver.open(common(AppDriver.nextStarted(2000)));
			}
		}
		// Reached only when no entry's text contains the label.
		throw new AssertionError("no entry " + label);
	}

	/**
	 * The Ytitty intent helper names its own profile screens; the common_ui screens answer their own
	 * actions with the same extras.
	 */
	static Intent common(Intent started) {
		assertNotNull(started);
		// For example, an action ending ".YtittyUserProfileActivity" becomes one ending
		// ".UserProfileActivity"; the copy constructor keeps the original extras such as "params".
		String action = started.getAction().replace(".YtittyUserProfileListItemActivity", ".UserProfileInfoItemListActivity");
		return new Intent(started).setAction(action.replace(".YtittyUserProfileActivity", ".UserProfileActivity"));
	}

	static ListView waitForRows(FragmentActivity activity, int rows) {
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The count must exceed rows, because the list also holds a footer: waitForRows(x, 1)
		// waits for at least two entries.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > rows, 10000)); // and the footer
		return list;
	}

	@Test
	public void searchPersonOpensCyrenoProfile() {
		SearchActivity search = search("anna");
		ListView people = list(search, R.id.search_pager, 1);
		// More than one entry means at least one person besides the footer.
		assertTrue(AppDriver.waitFor(() -> people.getAdapter().getCount() > 1, 10000));
		int anna = 0;
		while (!"2".equals(((CFUserProfileBasicInfo) people.getItemAtPosition(anna)).getUser_id())) anna++;
		people.performItemClick(people, anna, anna);
		Intent started = AppDriver.nextStarted(2000); // the Ytitty profile, by the app's intent helper
		assertEquals(AppDriver.app().getPackageName() + ".YtittyUserProfileActivity", started.getAction());
		Bundle params = started.getBundleExtra("params");
		assertEquals("2", params.getString("user_id"));
		assertEquals("cc", params.getString("user_source"));
		// Opened while logged out; the Ytitty profile must still show the name.
		final TextView ytittyName = (TextView) AppDriver.open(started).findViewById(R.id.profile_username); // logged out
		assertTrue(AppDriver.waitFor(() -> "Anna".equals(ytittyName.getText().toString()), 10000));
		// The same params bundle then opens the common_ui profile, which must show the same user.
		FragmentActivity profile = openProfile(params);
		View view = loaded(profile);
		assertEquals("Anna", ((TextView) view.findViewById(R.id.user_profile_username)).getText().toString());
	}

	@Test
	public void tooShortSearchDoesNotSearch() {
		SearchActivity search = search("Me"); // as searched, it would find "Meer und Küste"
		ListView shows = list(search, R.id.search_pager, 0);
		AppDriver.settle(1000);
		assertEquals(1, shows.getAdapter().getCount()); // the footer only: no search below 3 characters
	}

	/**
	 * Builds the profile params for a Cyreno user: the id plus the source "cc".
	 */
	static Bundle cyrenoUser(String id) {
		Bundle params = new Bundle();
		params.putString("user_id", id);
		params.putString("user_source", "cc");
		return params;
	}

	@Test
	public void cyrenoProfileListsCommentsAndFriends() {
		View anna = loaded(openProfile(cyrenoUser("2")));
		// The entries are found by the German labels the screens display, here the comment count.
		FragmentActivity comments = tapInfo(anna, R.id.user_profile_comment_statistics, " Kommentar");
		ListView rows = waitForRows(comments, 1);
		assertTrue(TVShowScreensTest.anyRow(rows, row -> ((CFComment) row).getText().equals("Ganz klar das Sommer-Special!")));

		View ben = loaded(openProfile(cyrenoUser("3")));
		// The label includes the count, so it only matches if user "3" follows exactly two users.
		// Row 1 then opens the profile of the second followed user.
		FragmentActivity following = tapInfo(ben, R.id.user_profile_friends, "2 Folgt");
		rows = waitForRows(following, 2);
		assertEquals("Ytitty", ((CFUserProfileBasicInfo) rows.getItemAtPosition(0)).getUser_screen_name());
		rows.performItemClick(rows, 1, 1);
		assertEquals("Anna", ((TextView) loaded(AppDriver.open(common(AppDriver.nextStarted(2000))))
				.findViewById(R.id.user_profile_username)).getText().toString());
	}

	@Test
	public void ratedShowsListFromOwnProfile() {
		// Rates four shows as the logged-in user so that the own profile has more rated shows than
		// it shows inline.
		GeneralBusinessLogicInterface bl = TVShowScreensTest.login("shows");
		for (String show : new String[] {"show-krimi", "show-quiz", "show-doku", "yt-show-101"}) {
			assertEquals(0, bl.rateShow(show, "4").getError_code());
		}
		View own = loaded(openProfile(cyrenoUser(bl.getCurrentUser().getId())));
		// The child at index 3 of the rated-shows container is the entry that opens the full list;
		// it must be visible after four ratings.
		View more = ((ViewGroup) own.findViewById(R.id.user_profile_rated_shows_item_container)).getChildAt(3);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		FragmentActivity rated = AppDriver.open(common(AppDriver.nextStarted(2000)));
		// Four rated shows plus the footer, so more than four rows are awaited.
		ListView rows = waitForRows(rated, 4);
		rows.performItemClick(rows, 0, 0); // the show's screen
		// Tapping a rated show starts the TV show screen, checked by the started action only.
		assertEquals(AppDriver.app().getPackageName() + ".TVShowActivity", AppDriver.nextStarted(2000).getAction());
	}

	@Test
	public void twitterProfileWithTweetsAndFollowers() {
		// Twitter data comes through the backend for a user connected to Twitter: Anna of the seed.
		assertEquals(0, ((CFMainApplication) AppDriver.app()).getApiManager().loginUser("anna@mail.example", "anna-secret").getError_code());
		View anna = loaded(openProfile(cyrenoUser("2")));
		// The social-media entry labelled with the Twitter handle opens a Twitter profile, which
		// loaded() also recognizes by the shared fragment tag.
		FragmentActivity twitter = tapInfo(anna, R.id.user_profile_sm_profiles, "@anna_tweets");
		View profile = loaded(twitter);
		assertEquals("Anna", ((TextView) profile.findViewById(R.id.user_profile_username)).getText().toString());
		FragmentActivity tweets = tapInfo(profile, R.id.user_profile_comment_statistics, " Tweet");
		ListView rows = waitForRows(tweets, 2);
		assertTrue(TVShowScreensTest.anyRow(rows, row -> ((CFTwitterComment) row).getText().equals("Der #Abendkrimi war wieder spannend")));

		// A label of "1 Follower" requires exactly one follower; tapping that row opens a Cyreno
		// profile again.
		FragmentActivity followers = tapInfo(profile, R.id.user_profile_friends, "1 Follower");
		rows = waitForRows(followers, 1);
		rows.performItemClick(rows, 0, 0);
		assertEquals("Ytitty", ((TextView) loaded(AppDriver.open(common(AppDriver.nextStarted(2000))))
				.findViewById(R.id.user_profile_username)).getText().toString());
	}

	@Test
	public void profileWithoutUserCloses() {
		// Without a user_id in the params, the profile screen finishes during creation.
		FragmentActivity profile = openProfile(new Bundle());
		assertTrue(profile.isFinishing());
	}
}
