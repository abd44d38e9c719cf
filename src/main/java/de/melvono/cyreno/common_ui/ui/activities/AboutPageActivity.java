package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CyreNoWebViewFragment;
import de.melvono.cyreno.core.CFTrackingHelper;

/**
 * 
 * Activity die eine WebSeite anzeigt und verbleibt dabei innerhalb 
 * des CyreNo Designs
 * 
 *
 */
public class AboutPageActivity extends CFActivity {


	private FragmentTransaction 	fragmentTransaction;
	private FragmentManager 		fragmentManager;


	/**
	 * getSupportFragmentManager() is called from the constructor, so the field is set before
	 * onCreate runs.
	 */
	public AboutPageActivity() {
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		// init webview fragment where to show about page
		CyreNoWebViewFragment webview = new CyreNoWebViewFragment();

		//führt das by default aus, sofern kein Intent Extra übergeben wurde
		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the intent has no extras. A fresh Bundle lets the defaults
		// below be written either way.
		if(extras == null)
			extras = new Bundle();
		String url = extras.getString("url");
		// A missing or empty "url" falls back to the default about page. A non-empty url from the
		// caller is kept.
		if(url == null || url.length() == 0)
			extras.putString("url", "http://static.tvcompanion.example/clients/clients/android/index.html");
		// Both flags are always set, replacing any value the caller passed.
		extras.putBoolean("isDisguised", true);
		extras.putBoolean("showControls", true);
		webview.setArguments(extras);

		//add webview fragment to holder
		fragmentTransaction =  fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.viewHolder, webview);
		fragmentTransaction.commit();

		getSupportActionBar().setTitle(R.string.menu_about);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}


	@Override
	public void onActivityInitAfterServiceConnection() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// log page view event
		CFTrackingHelper.logPageView(this, R.array.open_info_site, null);
	}
}
