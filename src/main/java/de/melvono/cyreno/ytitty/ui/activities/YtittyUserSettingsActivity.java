/*
 * Hosts a two-tab pager with a profile tab and a settings tab. Unlike the sibling activities, it
 * reads its parameters straight from the intent extras, not from a nested "params" bundle, yet it
 * saves them under "params" for recreation. "user_id" goes to the profile fragment wrapped in a
 * "params" bundle, and "user_email" goes to the settings fragment directly. An optional "tab"
 * extra picks the starting tab.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import de.melvono.cyreno.common_ui.ui.TabsNaviAdapter;
import de.melvono.cyreno.common_ui.ui.fragment.UserSettingsFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyProfileFragment;

public class YtittyUserSettingsActivity extends YtittyActivity
{
    /**
     * These tag values are also what the "tab" extra must hold to open a given tab.
     */
    public final static String TAB_PROFILE = "profile";
    public final static String TAB_SETTINGS = "settings";

    private Bundle mInitBundle;

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsNaviAdapter mTabsNaviAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the default window transition for a fade in and fade out when the screen opens.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.settingslogin);

        // On a fresh start the intent must have extras, because values are read from mInitBundle
        // right after.
        if (savedInstanceState != null)
        {
            //Variablen von Orientation change wiederherstellen
            mInitBundle = savedInstanceState.getBundle("params");

        } else
            //Intent-Bundle bekommen
            mInitBundle = getIntent().getExtras();

        //Parameter extrahieren
        String user_id = mInitBundle.getString("user_id");
        String user_email = mInitBundle.getString("user_email");
        String tab = mInitBundle.getString("tab");

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager) findViewById(R.id.settings_pager);

        // A TabHost found by id has to be set up before any tab is added, so this comes before the
        // adapter adds its tabs.
        mTabHost.setup();
        mTabsNaviAdapter = new TabsNaviAdapter(this, mTabHost, mViewPager);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);

        // The profile fragment gets the same nesting as in the other activities: arguments, then
        // "params", then "user_id".
        Bundle profileParameter = new Bundle();
        profileParameter.putBundle("params", bundle);

        Bundle settingsParameter = new Bundle();
        settingsParameter.putString("user_email", user_email);

        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(TAB_PROFILE),
                getString(R.string.settings_tab_info), YtittyProfileFragment.class,
                profileParameter);
        // The order of addTab sets the tab order, with profile at index 0 and settings at index 1.
        // With no "tab" extra the first tab, profile, stays selected.
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(TAB_SETTINGS),
                getString(R.string.settings_tab_settings), UserSettingsFragment.class,
                settingsParameter);

        //Tab manuell auswählen
        if(tab != null)
            mTabHost.setCurrentTabByTag(tab);

        getSupportActionBar().setTitle(R.string.menu_profil);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        CFTrackingHelper.logPageView(this, R.array.open_own_profile_settings, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Variablen bei Orientationschange merken.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

}
