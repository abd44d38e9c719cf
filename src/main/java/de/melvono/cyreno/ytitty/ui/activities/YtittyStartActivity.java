/*
 * Shows a splash image sized to the display with a progress bar, and fills in the startup hooks of
 * the base start activity. appInit initializes the application's data manager. onStartupFinished
 * hides the progress bar and starts the main tabs activity as a new task.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.melvono.cyreno.common_ui.ui.activities.CyreNoStartActivity;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;

public class YtittyStartActivity extends CyreNoStartActivity
{
    private static final String TAG = YtittyStartActivity.class.getSimpleName();

    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before the superclass onCreate runs, so the splash layout is already
        // in place when the base class setup starts.
        setContentView(R.layout.main);

        super.onCreate(savedInstanceState);

        ImageView ytittySplash = (ImageView) findViewById(R.id.splashScreen);

        // determine screen size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The full pixel size of the display, for example 1080 by 1920, is the target size for the
        // decoded splash image.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        // decode a bitmap that fits on the screen
        Bitmap bm = ImageManager.decodeBitmapOfExactSizeFromResource(getResources(), R.drawable.splashscreen_bild, width, height);

        // set the bitmap to the image view
        ytittySplash.setImageBitmap(bm);

        // Kept in a field because onStartupFinished hides it later, so onCreate has to run before
        // that hook.
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);


    }

    @Override
    public void onStartupFinished() {

        // Hides the spinner. It then builds the main tabs intent through the application's intent
        // helper with the application context, and adds FLAG_ACTIVITY_NEW_TASK before starting it.
        // This activity is not finished here.
        mProgress.setVisibility(View.INVISIBLE);

        // create intent
        final Intent startingIntent = ((YtittyApplication)getApplication()).getIntentHelper()
                .getIntent(((YtittyApplication)getApplication()).getIntentHelper().getYtittyMainTabsActivity(), getApplicationContext());

        // set necessary flag
        startingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // start next activity
        startActivity(startingIntent);

    }

    @Override
    public void appInit() {
        ((YtittyApplication)getApplication()).getDataManager().initialize();
    }

}
