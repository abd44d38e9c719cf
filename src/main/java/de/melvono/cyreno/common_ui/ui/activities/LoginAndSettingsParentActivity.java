package de.melvono.cyreno.common_ui.ui.activities;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.Log;

/**
 * Base Activity for the activities that require use of the service.
 */
public abstract class LoginAndSettingsParentActivity extends CFActivity {

	/**
	 * Tag for this class's debug log output.
	 */
	private static final String TAG = LoginAndSettingsParentActivity.class.getSimpleName();
	
	/**
	 * Does nothing until the service is bound; the title then reflects whether the bound service
	 * reports a logged-in user.
	 */
	public void changeActionbarTitle() {
		if (mIsBound) {
			if (!mBoundService.isUserLoggedIn()) {
				getSupportActionBar().setTitle(R.string.menu_profile_alias_login);
			} else {
				getSupportActionBar().setTitle(R.string.menu_profil);
			}
		}
	}
	
	/**
	 * Updates the action bar title once the service is connected.
	 */
	@Override
	public void onActivityInitAfterServiceConnection() {
		Log.d(TAG, "OnActivityInitAfterServiceConnection");
		// The login state is only known once the service is connected, so the title is set here.
		changeActionbarTitle();
	}

}
