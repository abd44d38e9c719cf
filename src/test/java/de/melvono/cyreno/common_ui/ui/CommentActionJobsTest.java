/*
 * Follows the actions of comment details through real screens: answering with and without a quote,
 * answering a tweet after connecting Twitter, sharing to Twitter, and tapping hashtags, mentions
 * and links in the comment text. Each test posts a uniquely marked comment to TALK, opens its
 * details through CommentDetailsJobsTest.details, and checks the outcome on screen or through what
 * api reads back from the server. Screens started for a result get that result handed back by hand
 * with receiveResult, and AppDriver.close runs after each test.
 */
package de.melvono.cyreno.common_ui.ui;

import static de.melvono.cyreno.common_ui.ui.CommentDetailsJobsTest.connectTwitter;
import static de.melvono.cyreno.common_ui.ui.CommentDetailsJobsTest.details;
import static de.melvono.cyreno.common_ui.ui.CommentDetailsJobsTest.idOf;
import static de.melvono.cyreno.common_ui.ui.CommentDetailsJobsTest.text;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.TALK;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.api;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.dialog;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.login;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.next;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.postAs;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.row;
import static de.melvono.cyreno.common_ui.ui.CommentJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;


import de.melvono.cyreno.common_ui.ui.activities.TVShowActivity;
import de.melvono.cyreno.core.backend.CFRequestFactory;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;

/**
 * What comment details lead to (J17, J18, J22, J23), from the Talk stream of the app's start
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActionJobsTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	@Test
	public void replyQuotingTheCommentStandsUnderIt() {
		// unique marks the text so the comment can be told apart from seed comments and from
		// earlier runs.
		String text = unique("J17 Zitier mich");
		postAs(TALK, text);
		login();
		Activity details = details(text);
		String author = text(details, R.id.comment_details_username);

		details.findViewById(R.id.action_btn_answer).performClick();
		// The write screen is opened from the for-result request; the nextStarted call, waiting at
		// most 100 ms, takes what AppDriver recorded in the meantime so it is not picked up by a
		// later next().
		Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
		AppDriver.nextStarted(100);
		Activity write = AppDriver.open(new Intent(request));
		EditText reply = (EditText) write.findViewById(R.id.comment_write_comment_text);
		// The answer starts with the author as a mention followed by a space.
		assertEquals("@" + author + " ", reply.getText().toString());
		View quote = write.findViewById(R.id.comment_write_quote_button);
		quote.performClick();
		// After quoting, the button hides so the quote cannot be inserted twice.
		assertEquals(View.GONE, quote.getVisibility());
		// Clearing the whole text drops the quote, so it can be made again.
		reply.setText("");
		assertEquals(View.VISIBLE, quote.getVisibility());
		quote.performClick();
		reply.append("stimmt");
		// Worked example of the quoted form: the text in quotes, then via and the author's
		// mention, then what was typed, e.g. "abc" via @name stimmt.
		String quoted = "\"" + text + "\" via @" + author + " stimmt";
		assertEquals(quoted, reply.getText().toString());
		write.findViewById(R.id.comment_write_send_button).performClick();
		assertTrue(AppDriver.waitFor(write::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

		// Back on the details, as Android hands the result over and resumes the screen.
		shadowOf(details).receiveResult(request, Activity.RESULT_OK, shadowOf(write).getResultIntent());
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(details);
		// Pausing and resuming the details is what makes them reload and show the new reply count.
		instrumentation.callActivityOnResume(details);
		assertTrue(AppDriver.waitFor(() -> "2 Antworten".equals(text(details, R.id.comment_details_comment_replies_count)), 10000));
		List<CFComment> conversation = api().getConversation(idOf(text)).getComments();
		boolean found = false;
		for (CFComment c : conversation) {
			// The reply is found by its full quoted text and must carry exactly one related user.
			found |= quoted.equals(c.getText()) && c.getRelated_users().size() == 1;
		}
		assertTrue(found);

		// A reply to the seed's comment from Twitter (id 4) first asks to connect Twitter. It is
		// reached through the conversation of a reply to it, as the Talk stream leaves tweets out.
		String tweet = "Danke! Teil zwei ist schon in Arbeit.";
		String follow = unique("J17 Wann?");
		CommentDetailsJobsTest.reply("4", follow);
		details(follow).findViewById(R.id.comment_details_replies_container).performClick();
		ListView thread = (ListView) next().findViewById(android.R.id.list);
		assertTrue(AppDriver.waitFor(() -> row(thread, tweet) >= 0, 10000));
		int p = row(thread, tweet);
		// performItemClick needs the row's view, built here from the adapter at position p.
		thread.performItemClick(thread.getAdapter().getView(p, null, thread), p, p);
		Activity fromTwitter = next();
		assertTrue(AppDriver.waitFor(() -> tweet.equals(text(fromTwitter, R.id.comment_details_comment_text)), 10000));
		fromTwitter.findViewById(R.id.action_btn_answer).performClick();
		Activity toTwitter = AppDriver.open(new Intent(shadowOf(fromTwitter).getNextStartedActivityForResult().intent));
		// Opening the write screen for a tweet without Twitter connected first shows this check
		// dialog.
		assertEquals(details.getString(R.string.comment_write_initial_twitter_check_heading), shadowOf(dialog()).getTitle());
		// "Yes" signs in to Twitter, after which the reply is posted there too.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.signIn(CFRequestFactory.TWITTER_CALLBACK, "screen_name", "j17_replies");
		// Once the Twitter sign-in completes, posting to Twitter is preselected.
		assertTrue(toTwitter.findViewById(R.id.comment_write_post_to_twitter_chekbox).isSelected());
	}

	@Test
	public void shareToTwitterNeedsAChosenTargetAndTweetsTheComment() throws Exception {
		// Spaces are removed so the tag forms one hashtag that no earlier run has used.
		String tag = unique("#geteilt").replace(" ", "");
		String text = unique("J18 Teilt das " + tag);
		postAs(TALK, text);
		login();
		connectTwitter();
		Activity details = details(text);

		details.findViewById(R.id.action_btn_share).performClick();
		AlertDialog share = dialog();
		ToggleButton twitter = (ToggleButton) share.findViewById(R.id.share_twitter_button);
		// Undecided targets start on while Twitter is connected.
		assertTrue(twitter.isChecked());
		twitter.performClick();
		// With every target switched off the confirm button is disabled.
		assertFalse(share.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		twitter.performClick();
		assertTrue(share.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(details.getString(R.string.comment_share_success_to_tw), ShadowToast.getTextOfLatestToast());
		List<CFTwitterComment> tweets = api().getTwitterCommentsFromHashtag(tag);
		// Because the tag is new, exactly one tweet carries it: this shared comment.
		assertEquals(1, tweets.size());
		assertEquals(text, tweets.get(0).getText());
	}

	@Test
	public void connectingTwitterFromTheShareDialogEnablesItsConfirm() {
		String text = unique("J18 Erst verbinden");
		postAs(TALK, text);
		login();
		Activity details = details(text);

		details.findViewById(R.id.action_btn_share).performClick();
		AlertDialog share = dialog();
		// With Twitter not connected, no target is on at first, so confirm starts disabled.
		assertFalse(share.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		share.findViewById(R.id.share_twitter_button).performClick();
		// Tapping the Twitter target while disconnected asks to connect; yes leads to the web
		// sign-in.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.signIn(CFRequestFactory.TWITTER_CALLBACK, "screen_name", "j18_tweets");
		assertTrue(((ToggleButton) share.findViewById(R.id.share_twitter_button)).isChecked());
		assertTrue(share.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Only the tapped target is shared: the comment is tweeted, and no error follows.
		assertTrue(AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(details.getString(R.string.comment_share_success_to_tw), ShadowToast.getTextOfLatestToast());
		assertEquals(text, api().getTwitterCommentsFromHashtag(text).get(0).getText());
		// The latest dialog is the share dialog, which is closed after confirming.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the link, mention or hashtag in the comment text as a user would. */
	private static void tap(Activity details, String link) {
		TextView view = (TextView) details.findViewById(R.id.comment_details_comment_text);
		Spanned text = (Spanned) view.getText();
		int at = text.toString().indexOf(link);
		// The span is looked up over the link's whole range and the first clickable one is
		// clicked.
		text.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(view);
	}

	@Test
	public void hashtagInACommentOpensItsTwitterResults() {
		String text = unique("J22 Wer schaut mit? #Abendkrimi");
		postAs(TALK, text);
		Activity details = details(text);

		tap(details, "#Abendkrimi");
		Activity results = next();
		final ListView list = (ListView) results.findViewById(android.R.id.list);
		// The results list must hold more than one row before the first one is checked.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
		CFTwitterComment tweet = (CFTwitterComment) list.getAdapter().getItem(0);
		assertEquals("Der #Abendkrimi war wieder spannend", tweet.getText());

		// Up leads to the screen of the comment's show, with its stream.
		assertTrue(shadowOf(results).clickMenuItem(android.R.id.home));
		TVShowActivity show = next();
		((TabHost) show.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppDriver.settle(100);
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
		// position 1 finds the stream tab's fragment.
		final ListView stream = (ListView) show.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.tv_show_details_pager + ":1").getView().findViewById(android.R.id.list);
		assertTrue(AppDriver.waitFor(() -> row(stream, text) >= 0, 10000));
	}

	@Test
	public void mentionOfANameBeyondAsciiOpensTheProfile() {
		// Spaces are removed so the mention is one word, and the umlaut keeps the name beyond
		// ASCII.
		String name = unique("Jörn").replace(" ", "");
		String email = System.nanoTime() + "@mail.example";
		assertEquals(0, api().register(email, "pw-jörn", name, "").getError_code());
		assertEquals(0, api().loginUser(email, "pw-jörn").getError_code());
		String id = api().getCurrentUser().getId();
		String text = unique("J24 Hallo @" + name + ", schau mal");
		// The related user links the mention to the new account, so tapping it opens that profile.
		assertEquals(0, api().postComment(text, PostCommentType.NEW, new ArrayList<ChatSystemType>(), TALK, null,
				Arrays.asList(new CFRelatedUser("cc", id, name))).getError_code());
		// Logging out shows that the mention opens the profile without a session.
		assertTrue(api().logout());
		Activity details = details(text);

		tap(details, "@" + name);
		final Activity profile = next();
		assertTrue(AppDriver.waitFor(() -> name.equals(text(profile, R.id.profile_username)), 10000));
	}

	@Test
	public void linkInACommentOpensInTheWebView() {
		// The trailing period is not part of the link, and the tap below leaves it out.
		String text = unique("J23 Alles zum Nachlesen:") + " www.ytitty.example/talk.";
		postAs(TALK, text);
		Activity details = details(text);

		tap(details, "www.ytitty.example/talk");
		Activity web = next();
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.cfwebView)).getChildAt(0);
		assertEquals("http://www.ytitty.example/talk", shadowOf(view).getLastLoadedUrl());
	}
}
