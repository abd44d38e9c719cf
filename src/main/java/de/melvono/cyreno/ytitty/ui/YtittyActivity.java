/*
 * Base activity for the app's screens. onCreate caches the application object and its intent
 * helper, and the three options-menu callbacks hand the menu work to the application together with
 * this activity.
 */
package de.melvono.cyreno.ytitty.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.YtittyIntentHelper;

public abstract class YtittyActivity extends CFActivity {

	protected YtittyApplication mApp;
	protected YtittyIntentHelper mYtittyIntentHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the running application class to be YtittyApplication; otherwise it
		// throws ClassCastException. mApp stays null until this line has run.
		mApp = (YtittyApplication) getApplication();
		mYtittyIntentHelper = mApp.getIntentHelper();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mApp.onCreateOptionsMenu(this, menu, getSupportMenuInflater());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mApp.onPrepareOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mApp.onOptionsItemSelected(this, item);
	}
}
