/*
 * Comment details screen that swaps in this app's details fragment and sets a fixed action bar
 * title. The home button closes the screen, and every other menu item is handled by the
 * application.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyCommentDetailsFragment;

public class CommentDetailsActivity extends
		de.melvono.cyreno.common_ui.ui.activities.CommentDetailsActivity {

	private YtittyApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (YtittyApplication) getApplication();
	}

	@Override
	public void initFragment() {
		// An existing fragment is kept and only its arguments are replaced from mInitBundle, so
		// repeated calls do not create a second fragment.
		if (mDetailsFragment == null) {
			mDetailsFragment = new YtittyCommentDetailsFragment();
		}
		mDetailsFragment.setArguments(mInitBundle);
	}

	@Override
	public void initActionBar() {
		getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void updateActionBar() {
		getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes this activity instead of starting a parent one. Other items go to the
		// application, which needs mApplication to have been set in onCreate.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return mApplication.onOptionsItemSelected(this, item);
	}
}
