package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.CyreNoWebViewFragment;

/**
 * Shows a registration or legal page in the app's web view. Like AboutPageActivity it reads the
 * top-level extras "url" and "showControls", but has no default page.
 */
public class RegistrationWebViewActivity extends CFActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		// After recreation the fragment manager restores the web view fragment.
		if (savedInstanceState == null) {
			CyreNoWebViewFragment webview = new CyreNoWebViewFragment();
			webview.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.viewHolder, webview).commit();
		}
	}
}
