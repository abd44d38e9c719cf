package de.melvono.cyreno.ytitty;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's start (README): the replacement server with its seed, then the app from its
 * launcher intent, following each activity that is started; prints each activity's name and
 * saves a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void server() {
		System.out.println("replacement server: " + AppDriver.startServer());
	}

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppDriver.app().getPackageName());
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			Activity activity = AppDriver.open(intent);
			AppDriver.settle(1500);
			String name = activity.getClass().getSimpleName();
			System.out.println("started " + activity.getClass().getName() + ", screen "
					+ AppDriver.screenshot(activity, screen + "_" + name));
			intent = AppDriver.nextStarted(5000);
		}
	}
}
