/*
 * Builds its page in code: a padded text inside a scroll view, with an up button in the action
 * bar.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;

/**
 * Static page that presents the Cyreno app.
 */
public class YTittyCyrenoPromoActivity extends YtittyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView promo = new TextView(this);
        // Converts 16 dp to pixels, e.g. 32 px on a screen with density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        promo.setPadding(padding, padding, padding, padding);
        promo.setText(R.string.ytitty_cyreno_promo_text);
        // The scroll view keeps a text longer than the screen readable.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(promo);
        setContentView(scroll);

        getSupportActionBar().setTitle(R.string.menu_cyreno_promo);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
