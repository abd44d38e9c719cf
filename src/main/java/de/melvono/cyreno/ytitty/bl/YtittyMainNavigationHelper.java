/*
 * Serves the options-menu callbacks that activities forward to it. It inflates the main menu and
 * relabels the profile item as login when the inherited mApi reports no logged-in user. It also
 * turns each selected menu id into an activity start, using intents built by the application's
 * intent helper.
 */
package de.melvono.cyreno.ytitty.bl;

import android.app.Application;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFIntentHelper;
import de.melvono.cyreno.common_ui.bl.CFAbstractNavigationHelper;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;

/**
 * This helper class contains all the activity-overarching (principal) navigation functionality
 */
public class YtittyMainNavigationHelper extends CFAbstractNavigationHelper {

    /**
     * Constructor for Cyreno main navi.
     */
    public YtittyMainNavigationHelper(Application app, GeneralBusinessLogicInterface api, CFIntentHelper intentHelper) {
        super(app, api, intentHelper);
    }


    /**
     * Inflates main_menu into the given menu; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(SherlockFragmentActivity context, Menu menu, MenuInflater inflater) { // called by onCreateOptionsMenu() of the context (Activity-subclass)
        inflater.inflate(R.menu.main_menu, menu);
        return (true);
    }

    @Override
    public boolean onPrepareOptionsMenu(SherlockFragmentActivity context, Menu menu) { //called by onPrepareOptionsMenu() of the context (Activity-subclass)

        // The profile item doubles as the login entry. Its title is reset every time the menu is
        // prepared, so it follows login state changes.
        MenuItem loginItem = menu.findItem(R.id.menu_profile);
        if (!mApi.isUserLoggedIn()) {
            loginItem.setTitle(R.string.menu_profile_alias_login);
        } else {
            loginItem.setTitle(R.string.menu_profil);
        }

        return (true);
    }

    /**
     * Casts the application to YtittyApplication, so the activity must belong to that application.
     * Each known id starts the matching activity; the profile item instead runs the inherited
     * registered-users task.
     */
    @Override
    public boolean onOptionsItemSelected(SherlockFragmentActivity context, MenuItem item) { // called by onOptionsItemSelected() of the context (Activity-subclass)
        boolean result = true;
        YtittyApplication application = (YtittyApplication) context.getApplication();
        if (item.getItemId() == R.id.menu_ytitty_main) {
            final Intent naviIntent = application.getIntentHelper().getIntent(application.getIntentHelper().getYtittyMainTabsActivity(), context);
            // With FLAG_ACTIVITY_CLEAR_TOP, if the main tabs activity is already in the task, the
            // activities above it are closed instead of a new copy being stacked. The home button
            // does the same.
            naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(naviIntent);
        } else if (item.getItemId() == R.id.menu_profile) {
            startLoadRegisteredUsersTask(context);
        } else if (item.getItemId() == R.id.menu_cyreno_promo) {
            Intent naviIntent = application.getIntentHelper().getIntent(application.getIntentHelper().getYTITTY_CYRENO_PROMO_ACTIVITY(), context);
            context.startActivity(naviIntent);
        } else if (item.getItemId() == R.id.menu_ytitty_playlist) {
            final Intent naviIntent = application.getIntentHelper().getIntent(application.getIntentHelper().getYtittyPlaylistActivity(), context);
            context.startActivity(naviIntent);

        } else if (item.getItemId() == R.id.menu_about_ytitty) {
            final Intent naviIntent = application.getIntentHelper().getIntent(application.getIntentHelper().getYtittyAboutActivity(), context);
            context.startActivity(naviIntent);
        } else if (item.getItemId() == android.R.id.home) {
            final Intent naviIntent = application.getIntentHelper().getIntent(application.getIntentHelper().getYtittyMainTabsActivity(), context);
            naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(naviIntent);
        } else {
            // Returning false tells the caller the item was not handled here, so other handlers
            // may process it.
            result = false;
        }
        return result;
    }

    /**
     * Does no action bar setup and always returns false.
     */
    @Override
    public boolean onPrepareActionBar(SherlockFragmentActivity context) {
        return false;
    }

}
