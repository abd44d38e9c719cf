/*
 * Robolectric tests for the comment details screen, each opened by tapping a comment in the Talk
 * stream of the freshly launched app, against a server started once for the class. Each test first
 * builds its data through the business-logic API: helper users are registered, post, reply or
 * rate, and log out again. The user logged in last is the one the app acts for when the screen
 * opens. Texts come from unique(), so each lookup by text finds the comment of the running test.
 * Closing all screens after each test means the next test launches the app again.
 */
package de.melvono.cyreno.common_ui.ui;

import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.TALK;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.api;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.dialog;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.login;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.next;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.post;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.postAs;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.row;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.talk;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.ui.CFRatingButton;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.core.enums.TwitterCommentsType;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;

/**
 * The comment details jobs (J15, J16, J19, J20, J21), each opened from the Talk stream of the
 * app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDetailsJobsTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	/** The id of the newest Talk comment with the text, as the app reads the stream. */
	static String idOf(String text) {
		// Walks the comments in the order the API returns them and takes the first with an equal
		// text; the same fixed dates and the three source codes are passed on every lookup.
		for (CFComment c : api().getShowCommentsBySource(TALK, new Date(0), new Date(0), new String[] {"tw", "fb", "yt"}, true)) {
			if (text.equals(c.getText())) {
				return c.getId();
			}
		}
		// Throwing instead of returning null makes a missing comment fail the test here rather
		// than in a later call.
		throw new AssertionError("not in the Talk: " + text);
	}

	static void reply(String id, String text) {
		// Posts as whoever is logged in, with the given id as the parent and no chat systems or
		// related users; a non-zero error code fails the test.
		assertEquals(0, api().postComment(text, PostCommentType.REPLY, new ArrayList<ChatSystemType>(), TALK, id,
				new ArrayList<CFRelatedUser>()).getError_code());
	}

	/** Taps the comment in the Talk stream and waits until its details are loaded. */
	static Activity details(String text) {
		ListView list = talk();
		int p = row(list, text);
		assertTrue(p >= 0);
		// A fresh row view from the adapter stands in for the tapped view, and the position
		// doubles as the row id.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		final Activity details = next();
		// The description scroller turning visible is the sign that the details have loaded; if
		// that takes more than 10 s, the test fails.
		assertTrue(AppDriver.waitFor(() -> details.findViewById(R.id.show_description_scroller).getVisibility() == View.VISIBLE, 10000));
		return details;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Connects the logged-in user to Twitter through the server's sign-in pages, as J39 does. */
	static void connectTwitter() throws Exception {
		// The session key ties the sign-in to the logged-in user. The regex, with (?s) so that it
		// spans lines, keeps only the value after "state=" up to a quote or ampersand. If nothing
		// matches, replaceAll leaves the whole page as the state.
		String auth = get("/api/twitterAuth?sessionkey=" + api().getCurrentUser().getSessionKey());
		get("/api/twitterCallback?state=" + auth.replaceAll("(?s).*state=([^\"&]+).*", "$1"));
		// Reloads the user so the app sees the new Twitter connection.
		api().updateCurrentUserInfo();
	}

	private static String get(String path) throws Exception {
		// Whatever startServer returns is used as the base URL, with the path appended to it.
		InputStream in = new URL(AppDriver.startServer() + path).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	@Test
	public void detailsShowAuthorTextRatingsAndReplies() {
		String text = unique("J15 Was meint ihr?");
		// Posted by one helper user; a second replies, and a third, logged in last, dislikes and
		// then views the comment.
		String author = postAs(TALK, text);
		login();
		reply(idOf(text), unique("J15 Antwort"));
		assertTrue(api().logout());
		login();
		// A rating of -1 is the dislike, given by the viewer so that their own dislike button
		// shows as active.
		assertEquals(0, api().rateComment(idOf(text), -1, new ArrayList<ChatSystemType>()).getError_code());

		Activity details = details(text);
		assertEquals(text, text(details, R.id.comment_details_comment_text));
		assertEquals(author, text(details, R.id.comment_details_username));
		// Only the dislike counts here, since the reply is no rating.
		assertEquals("1 Bewertungen", text(details, R.id.comment_details_comment_likes_count));
		// The conversation counts the comment and its reply.
		assertEquals("2 Antworten", text(details, R.id.comment_details_comment_replies_count));
		// Another's comment: answer, rate and share, with the own dislike shown; no delete.
		assertNotNull(details.findViewById(R.id.action_btn_answer));
		assertNull(details.findViewById(R.id.action_btn_delete));
		assertTrue(((CFRatingButton) details.findViewById(R.id.action_btn_dislike)).isActionButtonActive());
		// Recreated, as on rotation, the screen keeps one details page.
		Activity again = AppDriver.setup(details.getClass(), details.getIntent()).recreate().get();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.comment_details_activity_container)).getChildCount());
	}

	@Test
	public void likeDislikeAndWithdrawMoveTheCounts() {
		String text = unique("J16 Bewertet mich");
		postAs(TALK, text);
		login();
		Activity details = details(text);
		CFRatingButton like = (CFRatingButton) details.findViewById(R.id.action_btn_like);
		CFRatingButton dislike = (CFRatingButton) details.findViewById(R.id.action_btn_dislike);

		like.performClick();
		assertTrue(like.isActionButtonActive());
		// The button's counter changes at once on the tap. The waits below then poll until the
		// app's record of the user's rating catches up.
		assertEquals("1", value(like));
		assertTrue(AppDriver.waitFor(() -> own(text) != null && own(text).isLikes(), 10000));
		// After the wait the server holds exactly one rating for the comment, so index 0 is the
		// viewer's own.
		assertTrue(ratings(text).get(0).isLikes());
		assertEquals("1 Bewertungen", text(details, R.id.comment_details_comment_likes_count));

		dislike.performClick();
		assertFalse(like.isActionButtonActive());
		assertTrue(dislike.isActionButtonActive());
		// Switching direction moves the single vote, so the like count goes from 1 to 0 and the
		// dislike count from 0 to 1.
		assertEquals("0", value(like));
		assertEquals("1", value(dislike));
		assertTrue(AppDriver.waitFor(() -> !own(text).isLikes(), 10000));
		assertFalse(ratings(text).get(0).isLikes());

		// Tapping the active direction again withdraws the rating.
		dislike.performClick();
		assertFalse(dislike.isActionButtonActive());
		// own() returns null once the map of rated comments has no entry for this id, which is
		// what a withdrawn rating looks like.
		assertTrue(AppDriver.waitFor(() -> own(text) == null, 10000));
		assertTrue(ratings(text).isEmpty());
		assertEquals("0 Bewertungen", text(details, R.id.comment_details_comment_likes_count));
	}

	private static String value(CFRatingButton button) {
		return ((TextView) button.findViewById(12)).getText().toString(); // the button's own counter
	}

	/** The own rating as the app keeps it for the logged-in user. */
	private static CFCommentRating own(String text) {
		// The app's map of rated comments is keyed by comment id. Each call also asks the server
		// for that id through idOf.
		return ((YtittyApplication) AppDriver.app()).getCurrentlyActiveUser().getRatedComments().get(idOf(text));
	}

	private static List<CFCommentRating> ratings(String text) {
		return api().getCommentRatings(idOf(text));
	}

	@Test
	public void likingACommentAlsoOnTwitterOffersToFavourIt() throws Exception {
		String text = unique("J16 Auch getwittert");
		login();
		// Both the author and the liker have Twitter connected, so that the like can also be
		// offered as a Twitter favourite.
		connectTwitter();
		post(TALK, text, ChatSystemType.TW);
		assertTrue(api().logout());
		String liker = login();
		connectTwitter();
		Activity details = details(text);

		details.findViewById(R.id.action_btn_like).performClick();
		AlertDialog favour = dialog();
		favour.findViewById(R.id.favour_on_twitter_button).performClick();
		// Tapping the favour option inside the dialog only picks it; nothing is rated until the
		// positive button is pressed.
		assertTrue(ratings(text).isEmpty());
		favour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> ratings(text).size() == 1, 10000));
		// The backend (crossrate=twitter) made the comment's tweet one of the liker's favourites.
		List<CFTwitterComment> favourites = api().getTwitterUserComments(null, liker, TwitterCommentsType.FAVOURITES);
		assertEquals(text, favourites.get(0).getText());
	}

	@Test
	public void ratingWhileLoggedOutOffersTheLoginAndRatesNothing() {
		String text = unique("J16 Ohne Anmeldung");
		postAs(TALK, text);
		Activity details = details(text);
		CFRatingButton like = (CFRatingButton) details.findViewById(R.id.action_btn_like);
		like.performClick();
		// Compared with the string resource rather than a literal, so the check holds in any
		// language.
		assertEquals(details.getString(R.string.to_login_label), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Gives any pending work half a second, so that a rating sent by mistake would show in the
		// checks below.
		AppDriver.settle(500);
		assertFalse(like.isActionButtonActive());
		assertTrue(ratings(text).isEmpty());
	}

	@Test
	public void ownCommentIsDeletedAfterTheConfirm() {
		String text = unique("J19 Weg damit");
		login();
		post(TALK, text);
		String id = idOf(text);
		Activity details = details(text);
		// The user's own comment offers delete instead of rating.
		assertNull(details.findViewById(R.id.action_btn_like));

		details.findViewById(R.id.action_btn_delete).performClick();
		assertFalse(details.isFinishing());
		AlertDialog confirm = dialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the confirm's handler before the second tap.
		ShadowLooper.idleMainLooper();
		// Further taps after the confirm ask no more.
		details.findViewById(R.id.action_btn_delete).performClick();
		// The latest dialog is still the confirm, so the second tap opened none.
		assertSame(confirm, dialog());
		assertTrue(AppDriver.waitFor(details::isFinishing, 10000));
		String gone = api().getComment(id).getId();
		// Once the comment is deleted, the server returns a comment whose id is null or empty.
		assertTrue(gone == null || gone.isEmpty());
	}

	@Test
	public void failedDeleteShowsTheCommentAgain() {
		String text = unique("J19 Schon weg");
		login();
		post(TALK, text);
		String id = idOf(text);
		Activity details = details(text);
		// Deleting on the server while the screen is open makes the app's own delete fail.
		assertEquals(0, api().deleteComment(id).getError_code());

		details.findViewById(R.id.action_btn_delete).performClick();
		AlertDialog confirm = dialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failure shows again as the visible description, with the loading indicator hidden.
		assertTrue(AppDriver.waitFor(() -> details.findViewById(R.id.show_description_scroller).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, details.findViewById(R.id.loading_indicator).getVisibility());
		assertFalse(details.isFinishing());
		// Delete can be tried again.
		details.findViewById(R.id.action_btn_delete).performClick();
		// A new confirm dialog proves that the failure reset the guard against repeated taps.
		assertNotSame(confirm, dialog());
	}

	@Test
	public void detailsOfACommentDeletedMeanwhileClose() {
		String text = unique("J15 Gleich weg");
		login();
		post(TALK, text);
		String id = idOf(text);
		ListView list = talk();
		assertEquals(0, api().deleteComment(id).getError_code());
		// The stream was loaded before the delete, so the row is still there to tap.
		int p = row(list, text);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		Activity details = next();
		// The details screen finds the comment gone and closes itself.
		assertTrue(AppDriver.waitFor(details::isFinishing, 10000));
	}

	@Test
	public void ratingsListShowsWhoRated() {
		String text = unique("J20 Wer mag das?");
		postAs(TALK, text);
		String rater = login();
		// A rating of 1 is a like, which the check on the rating list expects.
		assertEquals(0, api().rateComment(idOf(text), 1, new ArrayList<ChatSystemType>()).getError_code());
		assertTrue(api().logout());
		login();
		Activity details = details(text);

		details.findViewById(R.id.comment_details_likes_container).performClick();
		Activity ratings = next();
		final ListView list = (ListView) ratings.findViewById(android.R.id.list);
		// The ratings arrive after the screen opens, so the test waits for a filled adapter.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		CFCommentRating rating = (CFCommentRating) list.getAdapter().getItem(0);
		assertEquals(rater, rating.getUserprofile().getUser_screen_name());
		assertTrue(rating.isLikes());
	}

	@Test
	public void conversationListsTheRepliesAndOpensThem() {
		String text = unique("J21 Wer antwortet?");
		String answer = unique("J21 Ich");
		postAs(TALK, text);
		login();
		reply(idOf(text), answer);
		assertTrue(api().logout());
		login();
		Activity details = details(text);

		details.findViewById(R.id.comment_details_replies_container).performClick();
		Activity conversation = next();
		final ListView list = (ListView) conversation.findViewById(android.R.id.list);
		assertTrue(AppDriver.waitFor(() -> row(list, answer) >= 0, 10000));
		// The conversation holds the original comment as well as the reply; the wait above has
		// already filled the list.
		assertTrue(row(list, text) >= 0);

		int p = row(list, answer);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		final Activity replyDetails = next();
		// The reply's own details screen loads, showing the reply's text.
		assertTrue(AppDriver.waitFor(() -> answer.equals(text(replyDetails, R.id.comment_details_comment_text)), 10000));
	}
}
