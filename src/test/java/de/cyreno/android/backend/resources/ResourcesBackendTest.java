/*
 * Checks the image path of the resources backend. The first request downloads a 160x90 PNG. A
 * second request on the same backend gets the same Bitmap synchronously. A fresh backend reads the
 * file cache, and a backend whose CachingPolicy gives zero validity fetches from the server again.
 * The cache file is located as the external cache directory, or the internal one when there is
 * none, named by the URL's hashCode plus .png. NATIVE graphics mode makes Bitmap decoding and
 * compression real, so widths and heights can be checked.
 */
package de.cyreno.android.backend.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import de.cyreno.android.backend.api.APIBackendTest.Answer;
import de.melvono.cyreno.ytitty.AppDriver;

/**
 * Images through the chain ResourcesBackendFactory builds: fetched from the server, then served
 * from memory, then from the PNG file cache unless the CachingPolicy forbids it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesBackendTest {

	@BeforeClass
	public static void server() {
		AppDriver.startServer();
	}

	@Test
	public void imageFromServerThenMemoryThenDisk() throws Exception {
		final Context ctx = AppDriver.app();
		String url = System.getProperty("cyreno.server") + "/img/paid.png";
		ResourcesBackend first = new ResourcesBackendFactory(ctx).createBackend();
		Answer<Bitmap> loaded = new Answer<Bitmap>();
		first.retrieveImageResource(url, loaded);
		assertEquals(160, loaded.get().getWidth());
		assertEquals(90, loaded.get().getHeight());
		// memory and file cache are filled after the answer, the file last
		File dir = ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
		// hashCode can be negative, e.g. -123 gives the name -123.png.
		final File cached = new File(dir, url.hashCode() + ".png");
		// The file is written after the answer and may still be partial, so the test waits until
		// it fully decodes before relying on it.
		assertTrue(AppDriver.waitFor(() -> decodes(cached), 20000));
		Answer<Bitmap> again = new Answer<Bitmap>();
		first.retrieveImageResource(url, again);
		assertTrue(again.answeredAtOnce());
		assertSame(loaded.get(), again.get());

		// the file is swapped for a 7x5 image, which a backend with an empty memory reads
		FileOutputStream out = new FileOutputStream(cached);
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Answer<Bitmap> fromDisk = new Answer<Bitmap>();
		// A new backend has an empty memory cache, so a width of 7 proves the image came from the
		// swapped file, not the server.
		new ResourcesBackendFactory(ctx).createBackend().retrieveImageResource(url, fromDisk);
		assertEquals(7, fromDisk.get().getWidth());

		ResourcesBackendFactory noCache = new ResourcesBackendFactory(ctx);
		noCache.setCachingPolicy(new CachingPolicy() {
			@Override
			public long getCacheValidity(String resourceUri) {
				// A validity of 0 makes the stored file unusable, so the 160-wide server image is
				// fetched again despite the 7x5 file on disk.
				return 0;
			}
		});
		Answer<Bitmap> fetched = new Answer<Bitmap>();
		noCache.createBackend().retrieveImageResource(url, fetched);
		assertEquals(160, fetched.get().getWidth());
	}

	private static boolean decodes(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in) != null;
		} catch (IOException e) {
			return false;
		}
	}
}
