/*
 * Conversation screen that supplies this app's conversation fragment, sets a fixed title with
 * home-as-up on the action bar, and closes on the home button. Every other menu item is handled by
 * the application.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.activities.CommentConversationActivity;
import de.melvono.cyreno.common_ui.ui.fragment.CommentConversationFragment;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyConversationFragment;

public class YtittyCommentConversationActivity extends CommentConversationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only defers to the superclass.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected CommentConversationFragment getConversationFragment() {
		// A new fragment instance is returned on each call.
		return new YtittyConversationFragment();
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

		// The application is looked up on each call instead of being cached.
		return ((YtittyApplication) getApplication()).onOptionsItemSelected(this, item);
	}
}
