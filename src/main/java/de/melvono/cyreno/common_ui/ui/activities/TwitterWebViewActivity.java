/*
 * Shows a Twitter web page whose URL comes in the intent extra "page", inside a WebView that is
 * added to a container at runtime. Loading starts only once the service is connected. The client
 * keeps all navigation inside the WebView and closes the activity when a URL containing
 * "api/twitterCallback" begins to load. Leaving with Back instead stores a not-connected Twitter
 * flag through the bound service.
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

public class TwitterWebViewActivity extends CFActivity 
{
    private WebView mWebView;
    private String htmlPage;
    private FrameLayout mWebViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      	super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);
		
		// The WebView uses the application context and is added to the container by code, which is
		// why onDestroy removes it from the container before destroying it.
		mWebView = new WebView(getApplicationContext());
		mWebViewContainer = (FrameLayout) findViewById(R.id.webView);
		mWebView.setWebViewClient(new MyWebViewClient());
		// This turns off the WebView's own offer to save passwords typed into the page.
		mWebView.getSettings().setSavePassword(false);
		mWebViewContainer.addView(mWebView);
        htmlPage = (String)getIntent().getExtras().get("page");
    }

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onResume() 
	{
        super.onResume();

        CFTrackingHelper.logPageView(this, R.array.open_twitter_webview_activity, null);
    }

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		setResult(RESULT_CANCELED);
	    mWebViewContainer.removeAllViews();
	    mWebView.destroy();
	}
	
	@Override
    public void onBackPressed() 
    {
		super.onBackPressed();
        // Only Back clears the connected flag; closing through the callback URL skips this step.
        mBoundService.putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, false);
    }

	@Override
	public void onActivityInitAfterServiceConnection() 
	{
		// The page waits for the service connection rather than loading in onCreate.
		mWebView.loadUrl(htmlPage);	
	}
	
    private class MyWebViewClient extends WebViewClient 
    {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) 
         {
             Log.d("LOG_TAG", "shouldOverrideUrlLoading "+url);
             // Loading the URL here and returning true keeps every link inside this WebView
             // instead of handing it to a browser.
             view.loadUrl(url);
             return true;
         }
         
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) 
         {
       	    Log.d("LOG_TAG", "onPageStarted" + url);
           	// The check runs when a page starts loading, so the activity closes before the
           	// callback page is shown.
           	if(url.contains("api/twitterCallback"))
           	{
           		Log.d("LOG_TAG", url);
           		TwitterWebViewActivity.this.finish();
           	}
         }
    }
}
