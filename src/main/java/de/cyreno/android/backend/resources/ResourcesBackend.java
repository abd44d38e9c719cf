package de.cyreno.android.backend.resources;

import android.graphics.Bitmap;

import de.cyreno.android.backend.ResponseReceiver;

/**
 * Asynchronous image source: implementations hand the bitmap to the given receiver instead of
 * returning it.
 */
public abstract class ResourcesBackend {
    public abstract void retrieveImageResource(String imageUrl, ResponseReceiver<Bitmap> rr);
}
