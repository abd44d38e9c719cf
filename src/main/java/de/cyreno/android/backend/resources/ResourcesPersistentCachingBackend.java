/*
 * Keeps images on disk as PNG files named after the URL's hash code, in the external cache
 * directory or else the internal one. If a cached file counts as valid, it is decoded on a single
 * background thread. Otherwise the request goes to the wrapped backend, and CachingImageReceiver
 * passes the result to the caller before writing it to disk. setResourcesBackend must be called
 * before the first miss.
 */
package de.cyreno.android.backend.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.cyreno.android.backend.ResponseReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourcesPersistentCachingBackend extends ResourcesBackend {

    /**
     * One thread runs all cache-file reads, one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private CachingPolicy cachingPolicy;
    private ResourcesBackend resourcesBackend;
    private File cacheDir;

    public ResourcesPersistentCachingBackend(Context ctx) {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache directory is then used instead.
        this.cacheDir = ctx.getExternalCacheDir();
        if (cacheDir == null) cacheDir = ctx.getCacheDir();
    }

    @Override
    public void retrieveImageResource(String imageUrl, ResponseReceiver<Bitmap> rr) {
        if (cacheDir == null || !isCacheValid(imageUrl)) {
            resourcesBackend.retrieveImageResource(imageUrl, new CachingImageReceiver(imageUrl, rr));
        } else {
            Log.d("ChannelIcon", "task submitted");
            executor.submit(new BitmapReader(imageUrl, rr));
        }
    }

    private boolean isCacheValid(String resourceUrl) {
        // With no policy the value is -1, so any existing file is used. Only 0 turns caching off,
        // and other values are never compared with a time: a policy returning 3600 still only
        // leads to a check that the file exists.
        final long validUntil = cachingPolicy != null ? cachingPolicy.getCacheValidity(resourceUrl) : -1;
        if (cacheDir == null || validUntil == 0)
            return false;
        final File resFile = new File(cacheDir, getCachedResourceFileName(resourceUrl, "png"));
        return resFile.exists();

    }

    public ResourcesBackend getResourcesBackend() {
        return resourcesBackend;
    }

    public void setResourcesBackend(ResourcesBackend resourcesBackend) {
        this.resourcesBackend = resourcesBackend;
    }

    public CachingPolicy getCachingPolicy() {
        return cachingPolicy;
    }

    public void setCachingPolicy(CachingPolicy cachingPolicy) {
        this.cachingPolicy = cachingPolicy;
    }

    private class CachingImageReceiver extends ResponseReceiver<Bitmap> {
        private String imageUrl;
        private ResponseReceiver<Bitmap> receiver;

        public CachingImageReceiver(String imageUrl, ResponseReceiver<Bitmap> receiver) {
            this.imageUrl = imageUrl;
            this.receiver = receiver;
        }

        @Override
        public void receiveResponse(Bitmap response) {
            // The caller is told first, so showing the image does not wait for the disk write.
            receiver.receiveResponse(response);
            if (cacheDir != null) {
                try {
                    final File cacheFile = new File(cacheDir, getCachedResourceFileName(imageUrl, "png"));
                    final FileOutputStream fos = new FileOutputStream(cacheFile);
                    boolean written = false;
                    try {
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        written = response.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } finally {
                        fos.close();
                        // When compress reports failure the partial file is deleted, so
                        // isCacheValid cannot find it later and try to read a broken image.
                        if (!written) cacheFile.delete();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onException(Exception ex) {
            receiver.onException(ex);
        }
    }

    private class BitmapReader implements Runnable {
        private String imageUrl;
        private ResponseReceiver<Bitmap> receiver;

        public BitmapReader(String imageUrl, ResponseReceiver<Bitmap> receiver) {
            this.imageUrl = imageUrl;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            try {
                final File resFile = new File(cacheDir, getCachedResourceFileName(imageUrl, "png"));
                final FileInputStream fis = new FileInputStream(resFile);
                try {
                    // A corrupt file makes decodeStream return null, and that null reaches the
                    // receiver as a normal response.
                    receiver.receiveResponse(BitmapFactory.decodeStream(fis));
                } finally {
                    fis.close();
                }
                Log.d("ChannelIcon", "Response sent to the receiver");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Only a missing file, such as one deleted after isCacheValid checked it, reaches
                // the receiver's onException; a failure while closing the file is only printed.
                receiver.onException(e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getCachedResourceFileName(String resourceUri, String fileExtension) {
        // A URL whose hashCode is -12345 maps to "-12345.png"; distinct URLs with equal hash codes
        // share one file.
        return  String.valueOf(resourceUri.hashCode()) + "." + fileExtension;
    }
}
