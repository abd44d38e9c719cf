/*
 * Hosts a user's profile and settings as two swipeable tabs. onCreate reads "user_id",
 * "user_email" and an optional "tab" from the intent extras, or from the copy saved under
 * "params". It registers one fragment per tab with a TabsNaviAdapter that ties the TabHost to the
 * ViewPager. onAttachFragment keeps hold of the settings fragment instance whenever one is
 * attached.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.TabsNaviAdapter;
import de.melvono.cyreno.common_ui.ui.fragment.UserProfileForCyrenoFragment;
import de.melvono.cyreno.common_ui.ui.fragment.UserSettingsFragment;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;

public class UserSettingsActivity extends LoginAndSettingsParentActivity {

    public static final String TAG = UserSettingsActivity.class.getSimpleName();
    private Bundle mInitBundle;
    private UserSettingsFragment userFr;
    /**
     * Tab tags. A "tab" extra equal to one of these selects that tab on start.
     */
    public static final String TAB_PROFILE = "profile";
    public static final String TAB_SETTINGS = "settings";
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsNaviAdapter mTabsNaviAdapter;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Catches the settings fragment each time it is attached, including after recreation,
        // instead of keeping one from when the tab was added.
        if (fragment instanceof UserSettingsFragment) {
            userFr = (UserSettingsFragment) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.settingslogin);

        if (savedInstanceState != null) {
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            // Unlike the list screens, the extras themselves are the parameter bundle, and
            // onSaveInstanceState stores that whole bundle under "params".
            mInitBundle = getIntent().getExtras();
        }

        String userId = mInitBundle.getString("user_id");
        String userEmail = mInitBundle.getString("user_email");
        String tab = mInitBundle.getString("tab");

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mViewPager = (ViewPager) findViewById(R.id.settings_pager);

        // setup() must run before tabs are added when the TabHost is found with findViewById, as
        // it is here.
        mTabHost.setup();
        mTabsNaviAdapter = new TabsNaviAdapter(this, mTabHost, mViewPager);
        mTabsNaviAdapter.setTabDevider(R.drawable.cf_list_divider_holo_dark);

        // The profile fragment gets its user id nested under "params", while the settings fragment
        // gets the email as a top-level argument.
        Bundle bundleProfile = new Bundle();
        bundleProfile.putString("user_id", userId);

        Bundle initBundleProfile = new Bundle();
        initBundleProfile.putBundle("params", bundleProfile);
        Bundle initBundleSettings = new Bundle();
        initBundleSettings.putString("user_email", userEmail);

        mTabsNaviAdapter.addTab(
                mTabHost.newTabSpec(TAB_PROFILE),
                getString(R.string.settings_tab_info),
                UserProfileForCyrenoFragment.class, initBundleProfile);

        mTabsNaviAdapter.addTab(
                mTabHost.newTabSpec(TAB_SETTINGS),
                getString(R.string.settings_tab_settings),
                UserSettingsFragment.class, initBundleSettings);

        // Without a "tab" extra the host stays on its default tab.
        if (tab != null) {
            mTabHost.setCurrentTabByTag(tab);
        }

        getSupportActionBar().setTitle(R.string.menu_profil);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Logged with no extra parameters on each resume.
        CFTrackingHelper.logPageView(this, R.array.open_own_profile_settings, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

}
