/*
 * Ratings screen that sets the comment-details title with home-as-up on the action bar. Home
 * finishes the activity, and every other menu item is handled by the application.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.activities.CommentRatingsActivity;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;

public class YtittyCommentRatingsActivity extends CommentRatingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initActionBar() {
		getSupportActionBar().setTitle(R.string.actionbar_comment_details_title);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Non-home items are handled by the application, looked up and cast on each call.
		return ((YtittyApplication) getApplication()).onOptionsItemSelected(this, item);
	}
}
