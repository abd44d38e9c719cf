/*
 * Robolectric tests that drive the real activities against a local server started once per class,
 * with the data cache reset before each test and every screen closed after it. The connectivity
 * tests switch the shadow ConnectivityManager off and on through network() and send the
 * connectivity broadcast themselves. They then follow the app from the retry dialog to the
 * no-connection screen and back. The menu tests open the about and promotion screens and the web
 * view from the imprint link. They check that menu and Up entries on top-level screens send a home
 * intent (assertHome), while Up on a detail screen finishes it.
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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.ui.activities.CyrenoWebViewActivity;
import de.melvono.cyreno.common_ui.ui.activities.NoConnectionActivity;
import de.melvono.cyreno.ytitty.AppDriver;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.activities.YTittyCyrenoPromoActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyAboutActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyMainTabsActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyNewsDetailActivity;

/** Starting without a connection (J01), losing it (J02) and the menu's screens and ways home (J41-J43). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationJobsTest {

	/**
	 * Runs once before any test of the class, so every test shares one server.
	 */
	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	/**
	 * Closes what the test opened, so no activity or dialog from one test is still there when the
	 * next begins.
	 */
	@After
	public void closeScreens() {
		AppDriver.close();
	}

	/**
	 * Runs before each test, so data loaded by an earlier test is not reused.
	 */
	@Before
	public void freshDataCache() throws Exception {
		resetDataCache();
	}

	/** Switches the device's network off or back on. */
	public static void network(boolean on) {
		// The shadow of the app's ConnectivityManager is what the app reads when it asks for the
		// active network.
		ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Off sets a null active network, so getActiveNetworkInfo() gives null. On sets a
		// connected Wi-Fi network. No connectivity broadcast is sent here, which is why the tests
		// send CONNECTIVITY_ACTION themselves after switching back on.
		shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Checks that an intent goes home: its action is the package name followed by
	 * ".YtittyMainTabsActivity", and FLAG_ACTIVITY_CLEAR_TOP is set.
	 */
	static void assertHome(Intent intent) {
		assertEquals(AppDriver.app().getPackageName() + ".YtittyMainTabsActivity", intent.getAction());
		// The flag is tested with a bit mask, so other flags may be set as well.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void startWithoutConnectionShowsItsDialogAndTriesAgain() {
		network(false);
		// With the network already off, the splash's first check fails at once.
		Activity splash = AppDriver.open(launcher());
		// Polls until a dialog exists, with a limit of 20000; the assertion fails if none appears
		// in time.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keine Internetverbindung", shadowOf(dialog).getMessage());
		// The negative button is the retry and the positive one the settings button, as the clicks
		// below rely on.
		assertEquals("Erneut versuchen", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Einstellungen", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// the first failed ping's broadcast may have come before the splash listened for it
		while (AppDriver.nextStarted(0) != null) {
		}
		// Trying again while still offline: the failed ping opens the no-connection screen over the splash.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The retry's failed ping must open the no-connection screen.
		NoConnectionActivity noConnection = next(NoConnectionActivity.class);
		// Waits until the latest dialog is no longer the first one, that is, until the splash has
		// shown a new dialog.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 20000));
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pauses the splash by hand so it sits in the background while the connection comes back,
		// as it would behind the no-connection screen; it is resumed again further down.
		instrumentation.callActivityOnPause(splash);
		network(true);
		// Needed because network(true) only changes the shadow and does not tell listeners.
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once a ping succeeds, the no-connection screen closes itself.
		assertTrue(AppDriver.waitFor(noConnection::isFinishing, 20000));

		// Back in front, the splash goes on, and the main tabs open.
		instrumentation.callActivityOnResume(splash);
		// The dialog shown after the retry is still up on the resumed splash and is tapped again,
		// now with the network on.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The first activity started after this retry must be the main tabs, found by its action.
		assertEquals(AppDriver.app().getPackageName() + ".YtittyMainTabsActivity", AppDriver.nextStarted(20000).getAction());
	}

	@Test
	public void callFailingDuringUseOpensNoConnectionScreenWhichClosesOnceThePingSucceeds() {
		// The network is still on here, so the main tabs load normally before the connection is
		// cut.
		YtittyMainTabsActivity main = start();
		// Opening the third tab makes a call that now fails.
		network(false);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		NoConnectionActivity noConnection = next(NoConnectionActivity.class);
		// while the ping fails it stays, whether tapped or left with Back
		noConnection.findViewById(R.id.imageBackground).performClick();
		View progress = noConnection.findViewById(R.id.progress_bar);
		// The wait for the progress bar to become GONE lets the attempt started by the tap end
		// before Back is tried.
		assertTrue(AppDriver.waitFor(() -> progress.getVisibility() == View.GONE, 20000));
		noConnection.onBackPressed();
		// Back does not close the screen while offline.
		assertFalse(noConnection.isFinishing());

		network(true);
		// As in the first test, the broadcast is sent by hand after restoring the network.
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppDriver.waitFor(noConnection::isFinishing, 20000));
	}

	@Test
	public void aboutScreenOpensTheImprintInTheWebView() {
		// The shadow's clickMenuItem calls the options-item handler without a visible menu.
		shadowOf(start()).clickMenuItem(R.id.menu_about_ytitty);
		YtittyAboutActivity about = next(YtittyAboutActivity.class);
		about.findViewById(R.id.ytitty_about_impressum_link).performClick();
		CyrenoWebViewActivity web = next(CyrenoWebViewActivity.class);
		// The web view is started with a "params" bundle whose "zoomedIn" flag must be true for
		// the imprint.
		assertTrue(web.getIntent().getBundleExtra("params").getBoolean("zoomedIn"));
		assertEquals("http://www.vendor.example/info/clients/app-android/", loaded(web));
	}

	@Test
	public void promotionScreenShowsItsText() {
		shadowOf(start()).clickMenuItem(R.id.menu_cyreno_promo);
		YTittyCyrenoPromoActivity promo = next(YTittyCyrenoPromoActivity.class);
		assertEquals("cyreno entdecken", promo.getSupportActionBar().getTitle());
		// Relies on the layout: the first child of the content frame is a container whose first
		// child is the promotion text view. Another layout there breaks these casts.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(promo.getString(R.string.ytitty_cyreno_promo_text), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void menuAndUpReturnHomeWhileDetailScreensCloseOnUp() {
		YtittyMainTabsActivity main = start();
		shadowOf(main).clickMenuItem(R.id.menu_about_ytitty);
		Activity about = next(YtittyAboutActivity.class);
		// The menu entry for the main screen starts the main tabs with CLEAR_TOP instead of
		// finishing the about screen.
		shadowOf(about).clickMenuItem(R.id.menu_ytitty_main);
		assertHome(AppDriver.nextStarted(5000));
		// On the about screen, Up also sends the home intent.
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertHome(AppDriver.nextStarted(5000));

		// Waits for the news list on the first page to reach the row count passed in, before a row
		// is tapped.
		ListView news = waitForRows(page(main, 0), 10);
		click(news, 1);
		YtittyNewsDetailActivity detail = next(YtittyNewsDetailActivity.class);
		shadowOf(detail).clickMenuItem(android.R.id.home);
		// Up on a detail screen finishes it instead of starting the home screen.
		assertTrue(detail.isFinishing());
		// No intent may be started within 500 of the Up click.
		assertNull(AppDriver.nextStarted(500));
	}
}
