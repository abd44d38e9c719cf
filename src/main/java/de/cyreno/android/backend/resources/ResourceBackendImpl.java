/*
 * Downloads images over HTTP or HTTPS and decodes them into bitmaps. retrieveImageResource returns
 * at once, because each request becomes an ImageRetrieving task on a cached thread pool. The task
 * runs the GET with one shared client, decodes the body and hands the bitmap to the receiver on
 * that worker thread. The finally block consumes the entity so its pooled connection is freed.
 */
package de.cyreno.android.backend.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.cyreno.android.backend.ResponseReceiver;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class ResourceBackendImpl extends ResourcesBackend {
    private HttpClient client;
    /**
     * A cached pool starts new threads on demand, so downloads are not queued behind each other;
     * the connection manager still limits them to 20 connections in total.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    public ResourceBackendImpl() {

        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 20);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe connection manager lets the single client be used from all pool threads
        // at once.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        client = new DefaultHttpClient(cm, params);

    }

    @Override
    public void retrieveImageResource(final String imageUrl, final ResponseReceiver<Bitmap> receiver) {
        final ImageRetrieving r = new ImageRetrieving();
        r.setImageUrl(imageUrl);
        r.setReceiver(receiver);
        executor.submit(r);
    }

    private class ImageRetrieving implements Runnable {
        private String imageUrl;
        private ResponseReceiver<Bitmap> receiver;

        @Override
        public void run() {
            Log.d("ImageRetrieving", "retrieve image " + imageUrl);
            HttpEntity entity = null;
            try {
                final HttpGet getImageMethod = new HttpGet(imageUrl);
                final HttpResponse response = client.execute(getImageMethod);
                entity = response.getEntity();

                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is passed on to the receiver unchanged.
                final Bitmap bm = BitmapFactory.decodeStream(entity.getContent());
                receiver.receiveResponse(bm);

            } catch (ClientProtocolException e) {
                // Network failures are only printed; receiver.onException is not called, so the
                // receiver gets no callback for this request.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The entity is null only when execute threw. Consuming it drains the body so the
                // connection goes back to the pool.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Both setters must be called before the task is submitted, since run uses the URL and the
         * receiver unchecked.
         */
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setReceiver(ResponseReceiver<Bitmap> receiver) {
            this.receiver = receiver;
        }
    }
}
