/*
 * Robolectric tests of the video screens against the local server and its seed data, with one
 * server per class, a fresh data cache before each test and closed screens after it. Most tests
 * reach a video through openVideo, which opens the videos tab and taps the row whose video has the
 * given title. They then work on the header row of the detail list through header(). Playback is
 * checked with Robolectric's activity checking turned on. A view intent for the "vnd.youtube"
 * scheme either reaches a registered handler or, with none installed, leads to the app's error
 * dialog. The other tests cover the playlist screen, the info screen, whose description link opens
 * the in-app web view, and sharing.
 */
package de.melvono.cyreno.ytitty.ui;

import static de.melvono.cyreno.ytitty.ui.BrowsingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.ui.activities.CyrenoWebViewActivity;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.activities.YtittyMainTabsActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyPlaylistActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyVideoDetailActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyVideoInfoActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyVideoListActivity;

/** The video jobs J07-J11 against the replacement server and its seed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@After
	public void closeScreens() {
		AppDriver.close();
	}

	@Before
	public void freshDataCache() throws Exception {
		resetDataCache();
	}

	/**
	 * Scans the adapter items in order and gives the position of the first video whose title
	 * equals the given one exactly (case matters). Non-video items are skipped but still count as
	 * positions. It gives -1 if no video matches. Example: for items [header, video "A", video
	 * "B"] and title "B", the result is 2.
	 */
	static int videoPosition(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			// The instanceof check keeps the cast safe from rows of other types.
			if (list.getItemAtPosition(i) instanceof CFYoutubeVideo
					&& ((CFYoutubeVideo) list.getItemAtPosition(i)).getTitle().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the video with the given title from the videos tab. */
	static YtittyVideoDetailActivity openVideo(String title) {
		// Each call starts a fresh main tabs screen.
		YtittyMainTabsActivity main = start();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Waits for the videos list to reach the row count passed in, so the title search runs
		// over loaded data.
		ListView videos = waitForRows(page(main, 1), 3);
		click(videos, videoPosition(videos, title));
		// The tap must start the video detail screen, which is returned for the test to inspect.
		return next(YtittyVideoDetailActivity.class);
	}

	/**
	 * The first row of the detail screen's list is the video header holding the title, runtime,
	 * view count, date, preview image and info button.
	 */
	static View header(YtittyVideoDetailActivity detail) {
		return row(list(detail), 0);
	}

	@Test
	public void videoOpensFromTheVideosTabWithItsDiscussion() {
		YtittyVideoDetailActivity detail = openVideo("Das Sommer-Special");
		assertEquals("Das Sommer-Special", detail.getSupportActionBar().getTitle());
		View header = header(detail);
		// The title view's text is trimmed before the comparison, so surrounding whitespace does
		// not count.
		assertEquals("Das Sommer-Special", text(header, R.id.first_title_row).trim());
		assertEquals("10:12 min", text(header, R.id.ytitty_video_runtime));
		assertEquals("48112", text(header, R.id.ytitty_video_youtube_view_count));
		assertEquals("16.05.2025", text(header, R.id.ytitty_video_date));
		assertEquals(View.VISIBLE, header.findViewById(R.id.ytitty_video_item_play_overlay).getVisibility());
		// Waits for the list to reach the row count passed in, then looks for the seeded comment
		// among the listed comments.
		assertTrue(comments(waitForRows(list(detail), 1)).contains("Bestes Video bisher #ytitty"));
	}

	@Test
	public void playlistScreenListsThePlaylistsAndOpensOnesVideos() {
		YtittyMainTabsActivity main = start();
		shadowOf(main).clickMenuItem(R.id.menu_ytitty_playlist);
		YtittyPlaylistActivity playlists = next(YtittyPlaylistActivity.class);
		// The two seeded playlists are expected in this order.
		ListView list = waitForRows(list(playlists), 2);
		assertEquals("Best of", ((CFYoutubePlaylist) list.getItemAtPosition(0)).getTitle());
		assertEquals("Making-of", ((CFYoutubePlaylist) list.getItemAtPosition(1)).getTitle());

		// Tapping the second playlist opens its own video list, titled with the playlist's name.
		click(list, 1);
		YtittyVideoListActivity videos = next(YtittyVideoListActivity.class);
		assertEquals("Making-of", videos.getSupportActionBar().getTitle());
		ListView making = waitForRows(list(videos), 1);
		// That playlist holds exactly one video.
		assertEquals(1, items(making));
		assertEquals("Hinter den Kulissen", ((CFYoutubeVideo) making.getItemAtPosition(0)).getTitle());
	}

	@Test
	public void tappingThePreviewPlaysTheVideoInTheYoutubeApp() {
		ShadowPackageManager packages = shadowOf(AppDriver.app().getPackageManager());
		// A made-up activity stands in for the video player. Registering it with a VIEW filter for
		// the "vnd.youtube" scheme lets the intent resolve.
		ComponentName player = new ComponentName("player.example", "player.example.Play");
		packages.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents only match filters that list CATEGORY_DEFAULT, so without it the player
		// would not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("vnd.youtube");
		packages.addIntentFilterForActivity(player, filter);
		// With checking on, Robolectric throws ActivityNotFoundException when a started intent
		// resolves to no activity, as it would on a device.
		shadowOf(AppDriver.app()).checkActivities(true);

		header(openVideo("Zuschauerfragen")).findViewById(R.id.ytitty_video_list_preview_img).performClick();
		Intent play = AppDriver.nextStarted(5000);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("vnd.youtube://ytQ3fragen0", play.getDataString());
		// No error dialog may appear when the player resolves.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutAYoutubeAppTheErrorDialogShows() {
		// No player is registered, so the start fails under activity checking, and the app must
		// answer with its dialog.
		shadowOf(AppDriver.app()).checkActivities(true);
		YtittyVideoDetailActivity detail = openVideo("Hinter den Kulissen");
		header(detail).findViewById(R.id.ytitty_video_list_preview_img).performClick();
		// The dialog is read right after the click, with no wait.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("YouTube nicht gefunden", shadowOf(dialog).getTitle());
		assertEquals("Zum Abspielen wird die YouTube-App benötigt.", shadowOf(dialog).getMessage());
	}

	@Test
	public void videoInfoShowsTitleAndDescriptionWhoseLinkOpensInTheWebView() {
		YtittyVideoDetailActivity detail = openVideo("Zuschauerfragen");
		// The info button sits in the header row and opens the info screen for the same video.
		header(detail).findViewById(R.id.video_info).performClick();
		YtittyVideoInfoActivity info = next(YtittyVideoInfoActivity.class);
		assertEquals("Zuschauerfragen", info.getSupportActionBar().getTitle());
		// The title is looked up in the whole window through the decor view.
		assertEquals("Zuschauerfragen", text(info.getWindow().getDecorView(), R.id.video_title));
		TextView description = (TextView) info.findViewById(R.id.video_description);
		assertEquals("Eure Fragen, unsere Antworten. Mehr auf http://ytitty.example/fragen", description.getText().toString());
		// Taps the link span within the description text whose target is the given address.
		tapLink(description, "http://ytitty.example/fragen");
		assertEquals("http://ytitty.example/fragen", loaded(next(CyrenoWebViewActivity.class)));
	}

	@Test
	public void videoIsSharedThroughTheChooser() {
		// The share button is on the detail screen itself, not in the header row.
		openVideo("Das Sommer-Special").findViewById(R.id.action_btn_share).performClick();
		// The shared text is the video's title, a newline and the video's link. The two other
		// arguments name the chooser's title and the share subject the helper expects.
		assertEquals("Das Sommer-Special\nhttp://videos.example/3_101", shared("Video teilen über", "Ytitty-Video"));
	}
}
