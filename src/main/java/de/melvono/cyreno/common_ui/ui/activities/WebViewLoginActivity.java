/*
 * Runs a web login page inside an in-app WebView and closes itself once the page heads to the
 * callback address. The URL comes from the "page" extra in onCreate but is loaded only after the
 * service connection hook runs. The WebView is detached and destroyed in onDestroy.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.UserManager;

public class WebViewLoginActivity extends CFActivity {

	private WebView mWebView;
	private FrameLayout mWebViewContainer;
	private String htmlPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mWebView = new WebView(getApplicationContext());
		mWebViewContainer = (FrameLayout) findViewById(R.id.webView);

		mWebView.setWebViewClient(new MyWebViewClient());
		// Keeps the WebView from offering to store typed credentials.
		mWebView.getSettings().setSavePassword(false);
		mWebViewContainer.addView(mWebView);

		// The "page" extra must be present, and its value is cast to String.
		htmlPage = (String) getIntent().getExtras().get("page");
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("LOG_TAG", "shouldOverrideUrlLoading " + url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("LOG_TAG", "onPageStarted" + url);
			// the login flow ends once the callback page is reached
			if (url.contains("api/twitterCallback")) {
				Log.d("LOG_TAG", url);
				finish();
			}
		}
	}
	
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        CFTrackingHelper.logPageView(this, R.array.open_webview_login_activity, null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
        // The view is removed from its container before destroy(), so the layout no longer holds a
        // destroyed WebView.
        mWebViewContainer.removeAllViews();
        mWebView.destroy();
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Backing out stores the Twitter-connected preference as false through the bound service.
		mBoundService.putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, false);
	}

	@Override
	public void onActivityInitAfterServiceConnection() {
		// The page load waits until this hook runs after the service connects, not in onCreate.
		mWebView.loadUrl(htmlPage);
	}

}
