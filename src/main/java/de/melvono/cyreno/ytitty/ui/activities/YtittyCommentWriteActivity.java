package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.melvono.cyreno.common_ui.ui.activities.CommentWriteActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyWriteFragment;

public class YtittyCommentWriteActivity extends CommentWriteActivity {

	@Override
	public void createWriteFragment(Bundle initBundle) {
		YtittyWriteFragment writeFragment = new YtittyWriteFragment();
		writeFragment.setArguments(initBundle);
		// The inherited mFragmentManager is assigned here, before it is used.
		mFragmentManager = getSupportFragmentManager();
		if (mFragmentManager.findFragmentByTag(CommentWriteFragmentTypes.WRITE.name()) != null) return;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The WRITE tag lets the fragment be found again by tag, so a restored one is kept.
		ft.add(android.R.id.content, writeFragment, CommentWriteFragmentTypes.WRITE.name());
		ft.commit();
	}
}
