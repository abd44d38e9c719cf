package de.melvono.cyreno.ytitty.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.LinkifiedTextView;
import de.melvono.cyreno.common_ui.ui.interfaces.LinkifiedTextClickListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.bl.YtittyHelper;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;

import java.util.ArrayList;
import java.util.List;

public class YtittyVideoInfoActivity extends YtittyActivity implements LinkifiedTextClickListener {

    private Bundle mInitBundle;
    private CFYoutubeVideo mVideo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            //Variablen von Orientation change wiederherstellen
            mInitBundle = savedInstanceState.getBundle("params");

        } else {
            //Intent-Bundle bekommen
            mInitBundle = getIntent().getExtras().getBundle("params");

        }

        // The params bundle must hold a "video" parcelable, because its title is read right below.
        mVideo = mInitBundle.getParcelable("video");

        // The layout is set only after the bundle is read, but before any findViewById call, which
        // needs it.
        setContentView(R.layout.ytitty_video_info_activity);

        // Titel
        TextView videoTitle = (TextView) findViewById(R.id.video_title);
        videoTitle.setText(mVideo.getTitle());

        getSupportActionBar().setTitle(mVideo.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Linkifying happens in onResume, so the description text and its click listener are set
        // again each time the activity comes back to the foreground.
        LinkifiedTextView videoDescription = (LinkifiedTextView) findViewById(R.id.video_description);
        linkifyText(videoDescription);

        CFTrackingHelper.logPageView(this, R.array.open_video_info_details, null);
    }

    private void linkifyText(LinkifiedTextView textview) {

        // Only HYPERLINKS goes into the list, so the description is linkified for web links alone.
        List<LinkifiedTextView.LinkifyItemTypes> linkifyTypes = new ArrayList<LinkifiedTextView.LinkifyItemTypes>();


        // only hyperlinks are linkified in the description
        linkifyTypes.add(LinkifiedTextView.LinkifyItemTypes.HYPERLINKS);

        textview.linkifyText(mVideo.getDescription(), linkifyTypes);
        textview.setOnLikifiedTextClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Variablen bei Orientationschange merken.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        // Menü-Events anhand ihrer ID erkennen
        if(item.getItemId() == android.R.id.home) {
            //Ins Home-Fragment zurückkehren
            finish();
            b = true;
        } else {
            b = mApp.onOptionsItemSelected(this, item);
        }
        return b;
    }


    @Override
    public void onLikifiedTextClick(View textView, String clickedText) {

        if (clickedText.startsWith("http") || clickedText.startsWith("www.") ) {
            String id = CFUtils.extractYoutubeIDFromURL(clickedText);

            // An empty id means the link is not treated as a YouTube video and falls through to
            // the web view branch.
            if (id.length() >0){
                YtittyHelper.playYoutubeVideoViaIntent(this, id);
            } else {
                // The web view options are the URL, with showControls and isDisguised both true.
                // They go into the intent under "params", the same nesting the other activities
                // read.
                Bundle extras = new Bundle();

                extras.putString("url", clickedText);
                extras.putBoolean("showControls", true);
                extras.putBoolean("isDisguised", true);

                //Intent starten
                Intent pushIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), this);
                pushIntent.putExtra("params", extras);

                startActivity(pushIntent);
            }
        }
    }
}
