/*
 * Main screen with three swipeable tabs, news, videos and talk, joined to a pager by
 * TabsNaviAdapter. Only the talk tab gets a show (an id only) and the custom discussion category.
 * Through OnNewCommentsAddedListener the talk tab blinks when new comments arrive. Touching that
 * tab stops the blink and scrolls its stream to the top. The selected tab is saved and restored by
 * tag, and update and crash checks are registered in onCreate and unregistered in onDestroy.
 */
package de.melvono.cyreno.ytitty.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TabHost;

import de.melvono.cyreno.common_ui.ui.TabsNaviAdapter;
import de.melvono.cyreno.common_ui.ui.fragment.CommentStreamFragment;
import de.melvono.cyreno.common_ui.ui.interfaces.OnNewCommentsAddedListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.CategoryType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyNewsFragment;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyTalkFragment;
import de.melvono.cyreno.ytitty.ui.fragments.YtittyVideoListFragment;

public class YtittyMainTabsActivity extends YtittyActivity implements
		OnNewCommentsAddedListener {

	/**
	 * Fixed id of the show given to the talk tab.
	 */
	private final String YTITTY_SHOW_ID = "AgBDa5x8hqiDFSWyHKGWK9TLFhEPV";

	private ViewPager mViewPager;
	private TabsNaviAdapter mTabsNaviAdapter;
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ytitty_main_tabs_activity);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.maintabsview_pager);

		// The adapter links tab host and pager, so selecting either one moves the other.
		mTabsNaviAdapter = new TabsNaviAdapter(this, mTabHost, mViewPager);

		mTabsNaviAdapter.setTabDevider(R.drawable.cf_list_divider_holo_dark);

		Bundle newsBundle = new Bundle();
		Bundle videosBundle = new Bundle();
		Bundle chatBundle = new Bundle();

		// The show object carries only its id.
		CFShow ytittyShow = new CFShow();
		ytittyShow.setId(YTITTY_SHOW_ID);

		chatBundle.putParcelable("show", ytittyShow);
		chatBundle.putString("categoryType",
				CategoryType.CUSTOM_DISCUSSION.name());

		// The tags tab1 to tab3 are used to save and restore the selection and to find fragments.
		// The order of the addTab calls fixes the indexes, so index 2 below is the talk tab.
		mTabsNaviAdapter.addTab(mTabHost.newTabSpec("tab1"),
				getString(R.string.ytitty_news_tab_title),
				YtittyNewsFragment.class, newsBundle);

		mTabsNaviAdapter.addTab(mTabHost.newTabSpec("tab2"),
				getString(R.string.ytitty_videos_tab_title),
				YtittyVideoListFragment.class, videosBundle);

		mTabsNaviAdapter.addTab(mTabHost.newTabSpec("tab3"),
				getString(R.string.ytitty_talk_tab_title),
				YtittyTalkFragment.class, chatBundle);

		// Child index 2 is the third tab added, the talk tab. The same index is used in
		// onNewCommentsAdded.
		mTabHost.getTabWidget().getChildTabViewAt(2)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						try {

							// Acts only when the finger lifts: it stops the blink and scrolls the
							// talk stream to the top.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								v.clearAnimation();
								String currentTabTag = mTabHost
										.getCurrentTabTag();

								// The fragment can be null if the pager has not created the talk
								// tab yet; then only the blink is cleared.
								CommentStreamFragment f = (CommentStreamFragment) mTabsNaviAdapter
										.getFragmentForTag("tab3");
								if (f != null) {
									f.goToTop();
								}
							}

						} catch (Exception e) {
							// Any exception is printed and swallowed so the touch is never
							// blocked.
							e.printStackTrace();
						}
						// Returning false leaves the touch unconsumed, so the tab still switches
						// as usual.
						return false;
					}
				});

		if (savedInstanceState != null) {
			// Restores the tab tag saved under "tab" in onSaveInstanceState.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// Registered here and unregistered in onDestroy.
		mApp.hockeyAppCheckForUpdates(this);
		mApp.hockeyAppCheckForCrashes(this);

		getSupportActionBar().setTitle(R.string.menu_ytitty_main);
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHelper.logPageView(this, R.array.open_ytitty_home, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before super so the tag is part of the saved state.
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy tears down the activity.
		mApp.hockeyAppUnregisterActivity(this);
		super.onDestroy();
	}

	/**
	 * Not used in this class
	 */
	@Override
	public void onActivityInitAfterServiceConnection() {
	}

	@Override
	public void onNewCommentsAdded() {
		// Logs the tag of the talk tab's view.
		Log.d(TAG, " new comment for tab:" + mTabHost.getTabWidget().getChildAt(2).getTag());
		// Alpha goes from 1 to 0 over 1000 ms and then reverses, endlessly, so one full blink
		// takes 2 s. It runs on the talk tab's view until clearFadingAnimationOnTab or a touch
		// on the talk tab clears it.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		mTabHost.getTabWidget().getChildTabViewAt(2).startAnimation(animation);
	}

	@Override
	public void clearFadingAnimationOnTab() {
		// Clears only the current tab's view, so a blink on the talk tab stops here only while the
		// talk tab is selected.
		if (mTabHost.getCurrentTabView() != null) {
			mTabHost.getCurrentTabView().clearAnimation();
		}
	}
}
