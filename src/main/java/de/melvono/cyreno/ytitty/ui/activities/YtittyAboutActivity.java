/*
 * About screen with one tappable impressum link. A tap builds a parameter bundle with the fixed
 * URL and view options and starts the shared web view activity with it. The home button is
 * enabled, and each resume logs a page view.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;

public class YtittyAboutActivity extends YtittyActivity {

    /**
     * Address that the web view is opened with.
     */
    public static final String mImpressumURL = "http://www.vendor.example/info/clients/app-android/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ytitty_about_activity);

        TextView impressumLink = (TextView) findViewById(R.id.ytitty_about_impressum_link);

        impressumLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These keys and flags are what the web view activity receives under "params":
                // controls shown, not disguised, zoomed in.
                Bundle webBundle = new Bundle();
                webBundle.putString("url", mImpressumURL);
                webBundle.putBoolean("showControls", true);
                webBundle.putBoolean("isDisguised", false);
                webBundle.putBoolean("zoomedIn", true);

                // The target activity is looked up through the intent helper rather than named
                // directly.
                Intent webViewIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), YtittyAboutActivity.this);

                webViewIntent.putExtra("params", webBundle);

                startActivity(webViewIntent);
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including a return from the web view, not only on first open.
        CFTrackingHelper.logPageView(this, R.array.open_ytitty_impressum, null);
    }

}
