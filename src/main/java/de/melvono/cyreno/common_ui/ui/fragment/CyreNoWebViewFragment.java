package de.melvono.cyreno.common_ui.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.core.Log;

import java.util.Locale;

public class CyreNoWebViewFragment extends CFFragment implements View.OnClickListener {
    private static final String TAG  = CyreNoWebViewFragment.class.getSimpleName();
    /**
     * Used only when the fragment has no arguments bundle.
     */
    private              String mUrl = "http://google.com";

    private CFActionButton mBackBtn;
    private CFActionButton mForwardBtn;
    private CFActionButton mReloadBtn;
    private CFActionButton mCloseBtn;
    private FrameLayout    mWebViewHolder;
    private TextView       mWebviewTitle;
    private WebView        mWebView;
    /**
     * Boxed but always assigned in onCreate, since putBoolean in onSaveInstanceState unboxes them.
     */
    private Boolean        mIsDisguised;
    private Boolean        mShowUrlField;
    private Boolean        mShowControls;
    private Boolean        mZoomedIn;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url Url to the page, which should be loaded.
     * @return A new instance of fragment CyreNoWebViewFragment.
     */
    public static CyreNoWebViewFragment newInstanse(String url) {
        // Only "url" is set; the flags are read from the same bundle in onCreate.
        final CyreNoWebViewFragment f = new CyreNoWebViewFragment();

        final Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", mUrl);
        outState.putBoolean("isDisguised", mIsDisguised);
        outState.putBoolean("showUrlField", mShowUrlField);
        outState.putBoolean("showControls", mShowControls);
        outState.putBoolean("zoomedIn", mZoomedIn);
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
            mShowUrlField = savedInstanceState.getBoolean("showUrlField");
            mIsDisguised = savedInstanceState.getBoolean("isDisguised");
            mShowControls = savedInstanceState.getBoolean("showControls");
            mZoomedIn = savedInstanceState.getBoolean("zoomedIn");
        } else {
            // getBoolean returns false for missing keys, so a fragment from newInstanse has all
            // four flags false and its controls hidden; the true defaults apply only when there is
            // no arguments bundle.
            mUrl = (getArguments() != null) ? getArguments().getString("url") : "http://google.com";
            mIsDisguised = (getArguments() != null) ? getArguments().getBoolean("isDisguised") : false;
            mShowUrlField = (getArguments() != null) ? getArguments().getBoolean("showUrlField") : false;
            mShowControls = (getArguments() != null) ? getArguments().getBoolean("showControls") : true;
            mZoomedIn = (getArguments() != null) ? getArguments().getBoolean("zoomedIn") : true;
        }

        // check if it's just a link without http prefix
        if (mUrl.toLowerCase().startsWith("www")) {
            mUrl = "http://" + mUrl;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cyreno_webview, container, false);

        // A WebView left from an earlier view of this fragment is detached and destroyed first.
        if (mWebView != null) {
            mWebViewHolder.removeAllViews();
            mWebView.destroy();
        }

        mWebViewHolder = (FrameLayout) v.findViewById(R.id.cfwebView);
        mWebviewTitle = (TextView) v.findViewById(R.id.webview_heading);
        // A fresh WebView is made on each view creation and added to the holder from the new
        // layout.
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebViewClient(new CFWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // When not zoomed in, the page opens scaled to fit the screen width.
        if (!mZoomedIn) {
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
        }
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebViewHolder.addView(mWebView);

        // A fixed mobile user agent string replaces the default only when disguised.
        if (mIsDisguised)
            mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");

        mWebView.loadUrl(mUrl);

        mBackBtn = (CFActionButton) v.findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        mForwardBtn = (CFActionButton) v.findViewById(R.id.forward);
        mForwardBtn.setOnClickListener(this);

        mReloadBtn = (CFActionButton) v.findViewById(R.id.reload);
        mReloadBtn.setOnClickListener(this);

        mCloseBtn = (CFActionButton) v.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(this);

        // Hides the whole button bar; the buttons stay wired either way.
        if (!mShowControls) {
            v.findViewById(R.id.webcontrols_container).setVisibility(View.GONE);
        }

        return v;
    }

    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    private void goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            goBack();
        } else if (v.getId() == R.id.forward) {
            goForward();
        } else if (v.getId() == R.id.reload) {
            mWebView.reload();
        } else if (v.getId() == R.id.close) {
            getActivity().finish();
        } else if (v.getId() == R.id.cfwebView) {

        }
    }

    private class CFWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            if (!url.toLowerCase(Locale.ENGLISH).startsWith("http") && !url.toLowerCase(Locale.ENGLISH).startsWith("www.")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                    return false;
                }

            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mWebviewTitle.setText("Lade...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Passes mWebView to the superclass rather than the view argument.
            super.onPageFinished(mWebView, url);
            mWebviewTitle.setText(view.getTitle());
            // Back and forward are enabled from the history after each finished load.
            mBackBtn.setEnabled(view.canGoBack());
            mForwardBtn.setEnabled(view.canGoForward());
        }
    }


    @Override
    public void onFragmentInitAfterServiceConnection() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its holder before destroying it.
        mWebViewHolder.removeAllViews();
        mWebView.destroy();
    }
}
