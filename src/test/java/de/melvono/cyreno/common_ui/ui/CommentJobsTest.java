package de.melvono.cyreno.common_ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.activities.YtittyCommentWriteActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyMainTabsActivity;

/**
 * The comment jobs of the Talk stream and the writing screen (J12–J14), from the app's start
 * against the replacement server. Comment details and what follows from them: CommentDetailsJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentJobsTest {

	static final String TALK = "AgBDa5x8hqiDFSWyHKGWK9TLFhEPV";
	private static final AtomicInteger SEQ = new AtomicInteger();

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	static GeneralBusinessLogicInterface api() {
		return ((YtittyApplication) AppDriver.app()).getApiManager();
	}

	/** A text no other test writes. */
	static String unique(String text) {
		return text + " " + Long.toString(System.nanoTime() % 1000000000L, 36) + SEQ.incrementAndGet();
	}

	/** Registers a unique user and logs in as them through the app's business logic. */
	static String login() {
		String name = unique("u").replace(" ", "");
		assertEquals(0, api().register(name + "@mail.example", "pw-" + name, name, "").getError_code());
		assertEquals(0, api().loginUser(name + "@mail.example", "pw-" + name).getError_code());
		return name;
	}

	static void post(String show, String text, ChatSystemType... to) {
		assertEquals(0, api().postComment(text, PostCommentType.NEW, new ArrayList<ChatSystemType>(Arrays.asList(to)),
				show, null, new ArrayList<CFRelatedUser>()).getError_code());
	}

	/** Another user writes the texts to the show; the app is logged out again afterwards. */
	static String postAs(String show, String... texts) {
		String author = login();
		for (String text : texts) {
			post(show, text);
		}
		assertTrue(api().logout());
		return author;
	}

	/** The app from its launcher intent to the main tabs, with the Talk tab's stream loaded. */
	static ListView talk() {
		final ListView list = tab(2);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 2, 10000));
		return list;
	}

	/** The app from its launcher intent to the main tabs, showing the tab's list. */
	static ListView tab(int index) {
		AppDriver.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppDriver.app().getPackageName()));
		YtittyMainTabsActivity main = AppDriver.open(AppDriver.nextStarted(10000));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Fragment f = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.maintabsview_pager + ":" + index);
		return (ListView) f.getView().findViewById(android.R.id.list);
	}

	/** The stream's row with the text, or -1. */
	static int row(ListView list, String text) {
		return row(list, text, 0);
	}

	static int row(ListView list, String text, int from) {
		for (int i = from; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof CFComment && text.equals(((CFComment) o).getText())) {
				return i;
			}
		}
		return -1;
	}

	/** Lets the stream's 30 s poll run once and waits until the text stands in it. */
	static int poll(final ListView list, final String text) {
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(AppDriver.waitFor(() -> row(list, text) >= 0, 10000));
		return row(list, text);
	}

	/** Opens the screen the app starts next, failing if it starts none. */
	static <T extends Activity> T next() {
		Intent intent = AppDriver.nextStarted(10000);
		assertNotNull(intent);
		return AppDriver.open(intent);
	}

	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static Activity write(ListView list) {
		list.getRootView().findViewById(R.id.action_btn_write).performClick();
		return next();
	}

	static void waitFinished(final Activity activity) {
		assertTrue(AppDriver.waitFor(activity::isFinishing, 10000));
	}

	@Test
	public void talkShowsNewestFirstLoadsOlderAtTheEndAndAnnouncesNew() {
		String[] texts = new String[21];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = unique("J12 Nummer " + i);
		}
		login();
		// The stream pages by the seconds of created_at: the oldest, then one alone in the next
		// second, then the rest, so that the second page reaches the oldest.
		for (int i = 0; i < texts.length; i++) {
			if (i < 3) {
				long second = System.currentTimeMillis() / 1000;
				AppDriver.waitFor(() -> System.currentTimeMillis() / 1000 > second, 2000);
			}
			post(TALK, texts[i]);
		}
		assertTrue(api().logout());

		ListView list = talk();
		assertEquals(0, row(list, texts[20]));
		assertEquals(1, row(list, texts[19]));
		assertEquals(19, row(list, texts[1]));
		assertEquals(-1, row(list, texts[0]));
		// Talk rows show no posted-to icons, and a comment without replies no conversation icon.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, first.findViewById(R.id.tw).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.conversation).getVisibility());

		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(AppDriver.waitFor(() -> row(list, texts[0]) == 20, 10000));
		// The seed's older comments follow this page, so the footer does not say there are no more.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.GONE, footer.findViewById(R.id.nomorecomments_state).getVisibility());
		assertTrue(list.getFirstVisiblePosition() > 0);

		String news = unique("J12 neu");
		postAs(TALK, news);
		assertEquals(0, poll(list, news));
		assertEquals("1 neue Kommentare", ShadowToast.getTextOfLatestToast());
		View talkTab = ((TabHost) list.getRootView().findViewById(android.R.id.tabhost)).getCurrentTabView();
		assertNotNull(talkTab.getAnimation());

		// Touching the blinking Talk tab stops it and scrolls the stream to the top.
		talkTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(talkTab.getAnimation());
		assertTrue(AppDriver.waitFor(() -> list.getFirstVisiblePosition() == 0, 5000));
	}

	@Test
	public void streamUnderAVideoShowsTheCommentsOfItsShow() {
		String text = unique("J12 Zum Video");
		postAs("yt-show-102", text);
		final ListView videos = tab(1);
		assertTrue(AppDriver.waitFor(() -> videos.getAdapter().getCount() > 2, 10000));
		int p = 0;
		while (!(videos.getItemAtPosition(p) instanceof CFYoutubeVideo)
				|| !"yt-show-102".equals(((CFYoutubeVideo) videos.getItemAtPosition(p)).getShow().getId())) {
			p++;
		}
		videos.performItemClick(videos.getAdapter().getView(p, null, videos), p, p);
		final ListView stream = (ListView) next().findViewById(android.R.id.list);
		assertTrue(AppDriver.waitFor(() -> row(stream, text) >= 0, 10000));
	}

	@Test
	public void writtenCommentStandsInTheTalk() {
		login();
		ListView list = talk();
		list.getRootView().findViewById(R.id.action_btn_write).performClick();
		// Turning the device rebuilds the writing screen, which keeps its one form.
		Activity write = AppDriver.setup(YtittyCommentWriteActivity.class, AppDriver.nextStarted(10000)).recreate().get();
		assertEquals(1, ((ViewGroup) write.findViewById(android.R.id.content)).getChildCount());
		String text = unique("J13 Mein Kommentar");
		((EditText) write.findViewById(R.id.comment_write_comment_text)).setText(text);
		write.findViewById(R.id.comment_write_send_button).performClick();
		write.findViewById(R.id.comment_write_send_button).performClick();
		waitFinished(write);
		assertEquals(0, poll(list, text));
		// The second tap on Send posted nothing more.
		assertEquals(-1, row(list, text, 1));
		CFComment posted = (CFComment) list.getAdapter().getItem(0);
		assertEquals(api().getCurrentUser().getId(), posted.getUser().getUser_id());
	}

	@Test
	public void sendIsDisabledForAnEmptyOrTooLongTextAndTheCounterMarksTheTwitterLimit() throws Exception {
		String name = login();
		Activity write = write(talk());
		assertEquals("von " + name, ((TextView) write.findViewById(R.id.comment_write_header_username)).getText().toString());
		EditText text = (EditText) write.findViewById(R.id.comment_write_comment_text);
		TextView counter = (TextView) write.findViewById(R.id.comment_write_charcounter);
		View send = write.findViewById(R.id.comment_write_send_button);
		assertFalse(send.isEnabled());
		int background = background(write, counter);

		text.setText("a");
		assertReadable(counter.getCurrentTextColor(), background);
		text.setText(new String(new char[141]).replace('\0', 'a'));
		assertTrue(send.isEnabled());
		assertEquals("141 / 500", counter.getText().toString());
		assertEquals(write.getResources().getColor(R.color.twitter_msg_to_long), counterColor(counter));
		assertReadable(counterColor(counter), background);

		text.append(new String(new char[360]).replace('\0', 'b'));
		assertFalse(send.isEnabled());
		assertEquals("501 / 500", counter.getText().toString());
		assertEquals(0xFFFF0000, counterColor(counter));
		assertReadable(counterColor(counter), background);

		text.setText("");
		assertEquals("0 / 500", counter.getText().toString());
		assertFalse(send.isEnabled());
		send.performClick();
		assertFalse(write.isFinishing());
	}

	private static int counterColor(TextView counter) {
		Spanned s = (Spanned) counter.getText();
		return s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	/** The screen's colour at the view's top left corner, as drawn. */
	private static int background(Activity activity, View view) throws Exception {
		AppDriver.screenshot(activity, "J13-write"); // lays the window out, 480 x 800
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(screen));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return screen.getPixel(at[0] + 1, at[1] + 1);
	}

	/** At least the contrast WCAG asks of small text, 4.5:1. */
	private static void assertReadable(int color, int background) {
		double a = luminance(color) + 0.05, b = luminance(background) + 0.05;
		assertTrue(Integer.toHexString(color) + " on " + Integer.toHexString(background), Math.max(a, b) / Math.min(a, b) >= 4.5);
	}

	private static double luminance(int color) {
		double[] weight = {0.0722, 0.7152, 0.2126};
		double l = 0;
		for (int i = 0; i < 3; i++) {
			double c = (color >> (8 * i) & 0xFF) / 255.0;
			l += weight[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return l;
	}

	@Test
	public void writingWhileLoggedOutOffersTheLogin() {
		ListView list = talk();
		list.getRootView().findViewById(R.id.action_btn_write).performClick();
		assertNull(AppDriver.nextStarted(500));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = AppDriver.nextStarted(5000);
		assertEquals(AppDriver.app().getPackageName() + ".YtittyLoginActivity", login.getAction());
	}

	@Test
	public void hashtagIsPickedFromTheOwnHistory() {
		login();
		Activity write = write(talk());
		EditText text = (EditText) write.findViewById(R.id.comment_write_comment_text);
		text.setText("Heute ");
		text.setSelection(6);
		String tag = unique("#tag").replace(" ", "");

		// Typed with a trailing space: returned and stored in the history.
		Activity hashtags = hashtags(write);
		((EditText) hashtags.findViewById(R.id.hashtag_dialog_edit_text)).setText(tag + " ");
		deliver(write, hashtags);
		assertEquals("Heute " + tag + " ", text.getText().toString());

		// A "#" alone is returned but not stored.
		hashtags = hashtags(write);
		((EditText) hashtags.findViewById(R.id.hashtag_dialog_edit_text)).setText("# ");
		deliver(write, hashtags);
		assertEquals("Heute " + tag + " #", text.getText().toString());

		text.setSelection(0);
		hashtags = hashtags(write);
		final ListView history = (ListView) hashtags.findViewById(R.id.hashtag_dialog_list);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(tag, history.getAdapter().getItem(0));
		history.performItemClick(null, 0, 0);
		deliver(write, hashtags);
		assertTrue(text.getText().toString().startsWith(tag + " Heute"));
	}

	/** The writing screen's request for the hashtag screen. */
	private static Intent request;

	private static Activity hashtags(Activity write) {
		write.findViewById(R.id.comment_write_hashtag_button).performClick();
		request = shadowOf(write).getNextStartedActivityForResult().intent;
		AppDriver.nextStarted(100);
		Activity hashtags = AppDriver.open(new Intent(request));
		// The history is loaded when the list gets its adapter.
		final ListView history = (ListView) hashtags.findViewById(R.id.hashtag_dialog_list);
		assertTrue(AppDriver.waitFor(() -> history.getAdapter() != null, 5000));
		return hashtags;
	}

	/** Hands the hashtag screen's result back to the writing screen, as Android does. */
	private static void deliver(Activity write, Activity hashtags) {
		waitFinished(hashtags);
		shadowOf(write).receiveResult(request, shadowOf(hashtags).getResultCode(), shadowOf(hashtags).getResultIntent());
	}
}
