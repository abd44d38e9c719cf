package de.melvono.cyreno.ytitty.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.ui.activities.CyrenoWebViewActivity;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.bl.YtittyDataManager;
import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.ui.activities.YtittyMainTabsActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyNewsDetailActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyStartActivity;

/**
 * The start (J01) and the news jobs (J03-J06) against the replacement server and its seed; the
 * helpers are shared with the other job tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingJobsTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	/** Robolectric makes a new Application per test; the app's data cache would outlive it. */
	@Before
	public void freshDataCache() throws Exception {
		resetDataCache();
	}

	static void resetDataCache() throws Exception {
		Field instance = YtittyDataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppDriver.app().getPackageName());
	}

	static YtittyMainTabsActivity start() {
		AppDriver.open(launcher());
		return next(YtittyMainTabsActivity.class);
	}

	/** Opens the next activity the app started; it must be of the given class. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = AppDriver.nextStarted(20000);
		assertNotNull("nothing started", intent);
		Activity activity = AppDriver.open(intent);
		assertEquals(type, activity.getClass());
		return type.cast(activity);
	}

	/** The list of the main tabs' page (0 news, 1 videos, 2 talk), created once its tab was near. */
	static ListView page(YtittyMainTabsActivity main, int index) {
		int pager = main.findViewById(R.id.maintabsview_pager).getId();
		return ((ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager + ":" + index)).getListView();
	}

	/** The items of the list's rows, without headers and footers. */
	static List<Object> itemsOf(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) != null) {
				items.add(list.getItemAtPosition(i));
			}
		}
		return items;
	}

	/** The texts of the comments in a stream. */
	static List<String> comments(ListView stream) {
		List<String> texts = new ArrayList<String>();
		for (Object item : itemsOf(stream)) {
			texts.add(((CFComment) item).getText());
		}
		return texts;
	}

	static int items(ListView list) {
		return itemsOf(list).size();
	}

	/** Lays the screen out as a 480 x 800 display would, e.g. after a scroll. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static ListView waitForRows(ListView list, int rows) {
		assertTrue("rows: " + items(list), AppDriver.waitFor(() -> items(list) >= rows, 20000));
		return list;
	}

	/** The list of a screen whose content is one list fragment. */
	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	static int newsPosition(ListView list, int newsId) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CFNews && ((CFNews) list.getItemAtPosition(i)).getCyrenoNewsId() == newsId) {
				return i;
			}
		}
		return -1;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the linkified text's link that starts with the given text. */
	static void tapLink(TextView view, String link) {
		Spanned text = (Spanned) view.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().startsWith(link)) {
				span.onClick(view);
				return;
			}
		}
		fail("no link " + link + " in " + text);
	}

	/** The URL the in-app web view loaded. */
	static String loaded(CyrenoWebViewActivity web) {
		return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.cfwebView)).getChildAt(0)).getLastLoadedUrl();
	}

	/** Opens the news item with the given id from the news tab. */
	static YtittyNewsDetailActivity openNews(int newsId) {
		ListView news = waitForRows(page(start(), 0), 10);
		click(news, newsPosition(news, newsId));
		return next(YtittyNewsDetailActivity.class);
	}

	/** The chooser's text/plain intent, after checking the chooser's title and the subject. */
	static String shared(String chooserTitle, String subject) {
		Intent chooser = AppDriver.nextStarted(5000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void startChecksTheServerAndFillsTheMainTabs() {
		YtittyStartActivity splash = AppDriver.open(launcher());
		Intent main = AppDriver.nextStarted(20000);
		assertEquals(splash.getPackageName() + ".YtittyMainTabsActivity", main.getAction());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.progress_bar).getVisibility());

		YtittyMainTabsActivity tabs = AppDriver.open(main);
		TabWidget widget = ((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget();
		String[] labels = { "News", "Videos", "Talk" };
		layout(tabs);
		for (int i = 0; i < 3; i++) {
			TextView label = (TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], label.getText().toString());
			assertTrue(label.isShown() && label.getWidth() > 0);
		}
		// the news: the first hero on top, not again among the other news
		ListView news = waitForRows(page(tabs, 0), 10);
		assertEquals(0, newsPosition(news, 1));
		assertEquals("Ytitty Talk ist gestartet", text(row(news, 0), R.id.ytitty_article_news_title));
		for (int i = 1; i < items(news); i++) {
			assertNotEquals(1, ((CFNews) news.getItemAtPosition(i)).getCyrenoNewsId());
		}
		assertEquals(3, items(waitForRows(page(tabs, 1), 3)));
		// the talk tab's stream of the fixed show
		widget.getChildTabViewAt(2).performClick();
		waitForRows(page(tabs, 2), 2);
	}

	@Test
	public void newsFeedShowsEachKindInItsOwnRowAndLoadsOlderNewsAtTheEnd() {
		YtittyMainTabsActivity main = start();
		// the ten newest, and the page older than them that the empty list asked for at its end
		ListView news = waitForRows(page(main, 0), 19);
		assertEquals("Am Set des nächsten Videos", text(row(news, newsPosition(news, 2)), R.id.ytitty_facebook_news_body));
		assertEquals("Heute Abend um 18 Uhr sind wir live im #ytitty Talk!",
				text(row(news, newsPosition(news, 3)), R.id.ytitty_twitter_news_body));
		assertEquals("Ein Blick hinter die Kulissen", text(row(news, newsPosition(news, 4)), R.id.ytitty_article_news_title));
		View video = row(news, newsPosition(news, 103));
		assertEquals("7:01 min", text(video, R.id.ytitty_video_runtime));
		assertEquals("5230", text(video, R.id.ytitty_video_youtube_view_count));
		assertEquals("30.05.2025", text(video, R.id.ytitty_video_date));
		assertEquals(-1, newsPosition(news, 21));

		// the user scrolls down to the list's end
		layout(main);
		for (int i = 0; i < 50 && news.getLastVisiblePosition() < news.getCount() - 1; i++) {
			news.scrollListBy(news.getHeight() / 2);
		}
		assertTrue(AppDriver.waitFor(() -> newsPosition(news, 21) > 0, 20000));
		assertEquals(24, items(news));
		assertEquals(23, newsPosition(news, 21));
	}

	@Test
	public void newsItemOpensWithItsDiscussion() {
		YtittyNewsDetailActivity detail = openNews(2);
		assertEquals("Facebook-News", detail.getSupportActionBar().getTitle());
		ListView stream = list(detail);
		View header = row(stream, 0);
		assertEquals("Am Set des nächsten Videos", text(header, R.id.ytitty_facebook_news_body));
		assertEquals(View.VISIBLE, header.findViewById(R.id.ytitty_facebook_news_photo_full).getVisibility());
		assertTrue(comments(waitForRows(stream, 2)).contains("Willkommen im Ytitty Talk! Was war euer Lieblingsvideo diese Woche?"));
	}

	@Test
	public void linkInANewsItemOpensInTheWebViewAndYoutubeLinksInTheYoutubeApp() {
		YtittyNewsDetailActivity detail = openNews(6);
		TextView body = (TextView) row(list(detail), 0).findViewById(R.id.ytitty_article_news_body);
		tapLink(body, "http://www.youtube");
		Intent youtube = AppDriver.nextStarted(5000);
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("vnd.youtube://ytS1sommer0", youtube.getDataString());

		tapLink(body, "http://ytitty.example/sommer");
		CyrenoWebViewActivity web = next(CyrenoWebViewActivity.class);
		assertEquals("http://ytitty.example/sommer", loaded(web));
	}

	@Test
	public void newsItemIsSharedThroughTheChooser() {
		YtittyNewsDetailActivity detail = openNews(3);
		detail.findViewById(R.id.action_btn_share).performClick();
		assertEquals("Gefunden bei Ytitty:\nHeute Abend um 18 Uhr sind wir live im #ytitty Talk!\nhttp://news-share.example/6_3",
				shared("News teilen über", "Ytitty-News"));
	}

	@Test
	public void sharedNewsTeaserIsCutToFitTheMessageInto140Characters() {
		YtittyNewsDetailActivity detail = openNews(7);
		detail.findViewById(R.id.action_btn_share).performClick();
		String message = shared("News teilen über", "Ytitty-News");
		// 140 - (29 URL + 5 + 20 prefix) = 86 characters of the tweet, then "..."
		assertEquals("Gefunden bei Ytitty:\nDanke für über 50.000 Aufrufe beim Sommer-Special! Wir lesen jeden Kommentar und samme...\n"
				+ "http://news-share.example/6_7", message);
	}
}
