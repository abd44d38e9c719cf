/*
 * Shows one news item with its comment stream in a single fragment. onCreate reads the "params"
 * bundle from saved state or from the intent, turns its show id, news type and news item into
 * fragment arguments, and adds the fragment only when the content area is empty. The same bundle
 * is saved again in onSaveInstanceState, so recreation rebuilds from it. The news type is also
 * sent with the page view logged on each resume.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.ui.interfaces.OnNewCommentsAddedListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.CategoryType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyNewsDetailFragment;

import java.util.HashMap;

public class YtittyNewsDetailActivity extends YtittyActivity implements
		OnNewCommentsAddedListener {
	/**
	 * Holds the "params" bundle, which is read on creation and written back on save.
	 */
	private Bundle mInitBundle;
	private String mNewsType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// Saved state takes priority over the intent, so a recreated activity keeps the data it
		// was started with.
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
		} else {
			// The intent must carry extras with a "params" bundle; otherwise the following reads
			// throw NullPointerException.
			mInitBundle = getIntent().getExtras().getBundle("params");
		}

		String showId = mInitBundle.getString("show_id");
		// The show is rebuilt from its id alone.
		CFShow show = new CFShow();
		show.setId(showId);

		Bundle streamBundle = new Bundle();
		mNewsType = mInitBundle.getString("news_type");
		streamBundle.putParcelable("show", show);
		streamBundle.putString("news_type", mNewsType);
		streamBundle.putParcelable("news", mInitBundle.getParcelable("news"));
		streamBundle.putString("categoryType",
				CategoryType.CUSTOM_DISCUSSION.name());

		// After recreation the fragment manager has already restored the fragment, so this check
		// stops a second copy being added.
		if (fm.findFragmentById(android.R.id.content) == null) {
			YtittyNewsDetailFragment detailFragment = new YtittyNewsDetailFragment();
			detailFragment.setArguments(streamBundle);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, detailFragment).commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		HashMap<String, String> params = new HashMap<String, String>();
		// news_type is passed as found in the bundle, including null when it is absent.
		params.put("news_type", mNewsType);

		CFTrackingHelper.logPageView(this, R.array.open_news_detail, params);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return mApp.onOptionsItemSelected(this, item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Not used in this class
	 */
	@Override
	public void onActivityInitAfterServiceConnection() {
	}

	/**
	 * This screen has no tabs, so both listener callbacks do nothing.
	 */
	@Override
	public void onNewCommentsAdded() {
	}

	@Override
	public void clearFadingAnimationOnTab() {
	}
}
