/*
 * Front cache that returns a bitmap already held in memory for the URL. On a miss it asks the next
 * backend and wraps the caller's receiver in an InMemoryCacheResponseReceiver, which is given the
 * same hash key and cache map.
 */
package de.cyreno.android.backend.resources;

import android.graphics.Bitmap;
import android.util.SparseArray;

import de.cyreno.android.backend.InMemoryCacheResponseReceiver;
import de.cyreno.android.backend.ResponseReceiver;

import java.lang.ref.SoftReference;

public class InMemoryCachingBackend extends ResourcesBackend {
    private ResourcesBackend nextBackend;
    /**
     * Entries are keyed by the URL's hashCode, so two URLs with equal hashes share one slot. Soft
     * references let the garbage collector reclaim bitmaps when memory runs low.
     */
    private SparseArray<SoftReference<Bitmap>> picturesCache = new SparseArray<SoftReference<Bitmap>>();

    public InMemoryCachingBackend(ResourcesBackend child) {
        nextBackend = child;
    }

    @Override
    public void retrieveImageResource(String imageUrl, ResponseReceiver<Bitmap> rr) {
        SoftReference<Bitmap> cachedRef = picturesCache.get(imageUrl.hashCode());
        // A reference the collector has cleared counts as a miss and falls through to the next
        // backend.
        Bitmap cached = cachedRef != null ? cachedRef.get() : null;
        if (cached != null)
            rr.receiveResponse(cached);
        else
            nextBackend.retrieveImageResource(imageUrl, new InMemoryCacheResponseReceiver<Bitmap>(rr, imageUrl.hashCode(), picturesCache));
    }
}
