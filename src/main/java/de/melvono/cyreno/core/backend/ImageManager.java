package de.melvono.cyreno.core.backend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.cyreno.android.backend.ResponseReceiver;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

/**
 * Loads images into ImageViews through one cached ResourcesBackend for the whole app, and decodes
 * large drawables at screen size.
 */
public class ImageManager {

	private static ImageManager instance;

	private ResourcesBackend backend;

	private ImageManager(Context context) {
		backend = new ResourcesBackendFactory(context).createBackend();
	}

	/**
	 * The backend is built on the application context, so any context may be passed.
	 */
	public static synchronized ImageManager getInstance(Context context) {
		if (instance == null) instance = new ImageManager(context.getApplicationContext());
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		backend.retrieveImageResource(url, new ImageReceiver(imageView));
	}

	/**
	 * Like displayImage, but the bitmap is scaled to the view's width, keeping its aspect ratio.
	 */
	public void displayImageResized(String url, final ImageView imageView) {
		backend.retrieveImageResource(url, new ResponseReceiver<Bitmap>() {
			@Override
			public void receiveResponse(final Bitmap response) {
				imageView.post(new Runnable() {
					@Override
					public void run() {
						int width = imageView.getWidth();
						if (response == null || width <= 0 || response.getWidth() <= 0) {
							imageView.setImageBitmap(response);
						} else {
							int height = response.getHeight() * width / response.getWidth();
							imageView.setImageBitmap(Bitmap.createScaledBitmap(response, width, Math.max(1, height), true));
						}
					}
				});
			}

			@Override
			public void onException(Exception ex) {
			}
		});
	}

	/**
	 * Decodes the drawable with the largest power-of-two subsampling that still leaves it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes the drawable scaled to exactly width x height.
	 */
	public static Bitmap decodeBitmapOfExactSizeFromResource(Resources res, int resId, int width, int height) {
		Bitmap sampled = decodeSampledBitmapFromResource(res, resId, width, height);
		return sampled == null ? null : Bitmap.createScaledBitmap(sampled, width, height, true);
	}
}
