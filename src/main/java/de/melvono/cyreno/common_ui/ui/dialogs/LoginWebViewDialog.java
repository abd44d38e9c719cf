/*
 * Shows a login page in a WebView inside a dialog and reports the result to a CFDialogListener. A
 * FrameLayout holds a progress spinner, then the web view, then a close cross, stacked in that
 * order. The web view and cross stay hidden until a page finishes loading, and then the spinner is
 * removed. Each page start is checked against the Twitter and Google callback prefixes. On a
 * match, loading stops, the full URL goes to onComplete and the dialog dismisses. The cross and
 * the back key both report onCancel, and a load error is wrapped in a BackendResponse for onError.
 */
package de.melvono.cyreno.common_ui.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFRequestFactory;
import de.melvono.cyreno.core.data.BackendResponse;

public class LoginWebViewDialog extends Dialog {
    public static String LOG_TAG = LoginWebViewDialog.class.getSimpleName();
    private ImageView mCrossImage;
    private FrameLayout mContent;
    private String mUrl;
    private View mSpinner;

    private CFDialogListener mListener;
    private WebView mWebView;


    /**
     * Only stores the URL and listener; nothing loads until onCreate. The listener must be
     * non-null, because every outcome path calls it without a check.
     */
    public LoginWebViewDialog(Context context, String url, CFDialogListener listener) {
        super(context);
        mUrl = url;
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreated ");
        // The spinner is added first, so the web view and the cross added later draw above it.
        mSpinner = getLayoutInflater().inflate(R.layout.progress, null);
        mContent = new FrameLayout(getContext());
        mContent.setBackgroundColor(Color.TRANSPARENT);
        mContent.addView(mSpinner);
        // Window features must be requested before content is added, which here happens at the end
        // through addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must run before the next line, which reads the drawable that createCrossImage sets on
        // mCrossImage.
        createCrossImage();
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth / 2);
        setCanceledOnTouchOutside(false);
        // Added last, so the cross sits on top of the web view in the frame.
        mContent.addView(mCrossImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addContentView(mContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

    }


    private void setUpWebView(int margin) {
        // The web view is built on the application context, not the dialog's own context.
        mWebView = new WebView(getContext().getApplicationContext());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Kept invisible so the spinner is what shows until onPageFinished reveals the page.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);

        // With caching disabled, every load, including the callback redirect, goes to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        mWebView.setLayoutParams(webViewLayoutParams);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // Pressing or releasing on the web view gives it focus if it lacks it. Returning false
        // still lets the WebView handle the touch itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        mContent.addView(mWebView);
        // Loading starts inside onCreate, so client callbacks can arrive any time after the dialog
        // is created.
        mWebView.loadUrl(mUrl);
    }


    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        // Dismiss the dialog when user click on the 'x'
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onCancel();
                LoginWebViewDialog.this.dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);

        // Hidden until the first page has finished, so the dialog can only be closed with the back
        // key while the spinner shows.
        mCrossImage.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All key events are consumed; the back key additionally cancels the login
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mListener.onCancel();
            LoginWebViewDialog.this.dismiss();
        }
        // Returning true without calling super swallows the back key too, so back reports
        // cancel and then closes the dialog itself.
        return true;
    }


    private class MyWebViewClient extends WebViewClient {


        /**
         * Every navigation is loaded again in this same web view instead of leaving the dialog.
         * Returning true marks it as handled, and each new load still passes through
         * onPageStarted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_TAG, "shouldOverrideUrlLoading !!!  " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG_TAG, "onPageStarted !!! GWL    ================== " + url);
            super.onPageStarted(view, url, favicon);
            // Matching on the page start catches the redirect before its page loads. The whole
            // URL, for example the callback prefix followed by its query string, goes to
            // onComplete before dismissal.
            if (url.startsWith(CFRequestFactory.TWITTER_CALLBACK)  ) {
                Log.d(LOG_TAG, "TWITTER " + url);
                view.stopLoading();
                mListener.onComplete(url);
                LoginWebViewDialog.this.dismiss();
            }
            else if ( url.startsWith(CFRequestFactory.GOOGLE_CALLBACK) ) {
                Log.d(LOG_TAG, "GWL GOOGLE " + url);
                view.stopLoading();
                mListener.onComplete(url);
                LoginWebViewDialog.this.dismiss();
                }
        }

        /**
         * Runs after every finished page, not only the first; after the first time, setting these
         * same visibilities changes nothing.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
            mCrossImage.setVisibility(View.VISIBLE);
            mContent.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }


        /**
         * The WebView's error code and description become the response's error code and message.
         * The dialog closes, so no error page stays on screen.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BackendResponse r = new BackendResponse();
            r.setMessage(description);
            r.setError_code(errorCode);
            mListener.onError(r);
            LoginWebViewDialog.this.dismiss();
        }
    }


}
