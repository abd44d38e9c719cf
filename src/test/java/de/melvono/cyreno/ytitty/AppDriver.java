package de.melvono.cyreno.ytitty;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * Runs the app under Robolectric against the replacement server: starts the server once (the
 * cyreno.server setting points the app at it), opens activities by their intents as Android would,
 * and waits while the app's background threads and the main looper work.
 */
public final class AppDriver {

	private static ReplacementServer server;

	/** The activities the test opened, oldest first, for close(). */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	private AppDriver() {
	}

	/** Starts the replacement server with its seed, once, and points the app at it. */
	public static synchronized String startServer() {
		if (server == null) {
			server = ReplacementServer.start(0, Paths.get("stubs/server/seed.json"));
			System.setProperty("cyreno.server", "http://127.0.0.1:" + server.port());
		}
		return System.getProperty("cyreno.server");
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background threads run meanwhile). */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Lets pending work finish for a while. */
	public static void settle(long ms) {
		waitFor(() -> false, ms);
	}

	/** The next activity intent the app started, waiting up to timeoutMs for one; null if none. */
	public static Intent nextStarted(long timeoutMs) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Opens the activity that Android resolves the intent to (manifest intent filters). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new IllegalStateException("no activity for " + intent);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
			T activity = setup(type, intent).get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates, starts and resumes the activity for the intent, as Android does, kept for close(). */
	public static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller;
	}

	/**
	 * Ends a test as Android ends the screens of an app: waits until the app's background work is
	 * done, pauses, stops and destroys the activities the test opened, newest first (their timers
	 * and polls stop, their windows go), and waits again. So no work of the test reaches the next.
	 */
	public static void close() {
		awaitQuiet();
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).close();
		}
		screens.clear();
		awaitQuiet();
	}

	/**
	 * Runs the main looper until nothing is due there and no other thread runs the app's code or an
	 * AsyncTask (whose result is posted to the main looper).
	 */
	private static void awaitQuiet() {
		if (!waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (thread.getKey() == Thread.currentThread()) {
					continue;
				}
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("de.") || frame.getClassName().startsWith("android.os.AsyncTask")) {
						return false;
					}
				}
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		}, 20000)) {
			throw new IllegalStateException("the app's background work did not end within 20 s");
		}
	}

	/** Saves a PNG of the activity's window to target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
