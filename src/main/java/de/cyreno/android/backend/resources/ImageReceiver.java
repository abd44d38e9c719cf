/*
 * Shows a delivered bitmap in one ImageView. The update is posted with runOnUiThread because the
 * backends call receivers from worker threads. The view's context must be an Activity, or the cast
 * throws ClassCastException. Exceptions are ignored.
 */
package de.cyreno.android.backend.resources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import de.cyreno.android.backend.ResponseReceiver;

public class ImageReceiver extends ResponseReceiver<Bitmap> {
    private ImageView imageView;

    public ImageReceiver(ImageView iv) {
        imageView = iv;
    }

    @Override
    public void receiveResponse(final Bitmap response) {
        ((Activity)imageView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(response);
            }
        });

    }

    @Override
    public void onException(Exception ex) {
    }
}
