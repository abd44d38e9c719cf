/*
 * Login page activity whose pager pages each show one string resource, chosen by page index. Home
 * finishes the activity, and other menu items go to the application.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.activities.NewLoginPageActivity;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;

public class YtittyLoginActivity extends NewLoginPageActivity {
	
	@Override
	public Fragment getFragmentForViewPager(int i) {
		// Any index other than 0, 1 or 2 falls through the switch and gets a page with an empty
		// string.
		String string = "";
		switch (i) {
		case 0:
			string = getResources().getString(R.string.loginPage1);
			break;
		case 1:
			string = getResources().getString(R.string.loginPage2);
			break;
		case 2:
			string = getResources().getString(R.string.loginPage3);
			break;
		}
		// Every page, whatever its index, is the same fragment type and differs only in its text.
		Fragment fragment = NewLoginPageActivity.DemoObjectFragment.newInstance(string);
		return fragment;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return ((YtittyApplication) getApplication()).onOptionsItemSelected(this, item);
	}
}
