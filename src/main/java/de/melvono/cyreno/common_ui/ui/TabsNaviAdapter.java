package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Keeps a TabHost and a ViewPager of fragments in step: selecting a tab shows its page, and
 * swiping to a page selects its tab.
 */
public class TabsNaviAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private final FragmentActivity mActivity;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * The TabHost needs no real tab content: the pager shows the pages.
	 */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsNaviAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void setTabDevider(int drawableResId) {
		mTabHost.getTabWidget().setDividerDrawable(drawableResId);
	}

	public void addTab(TabHost.TabSpec tabSpec, String label, Class<?> clss, Bundle args) {
		tabSpec.setIndicator(label);
		tabSpec.setContent(new DummyTabFactory(mActivity));
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		mTabHost.addTab(tabSpec);
		notifyDataSetChanged();
	}

	/**
	 * The fragment the pager made for the tab, or null while it has none.
	 */
	public Fragment getFragmentForTag(String tabTag) {
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).tag.equals(tabTag)) {
				// FragmentPagerAdapter's name for the fragment at position i.
				return mActivity.getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + mViewPager.getId() + ":" + i);
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		return Fragment.instantiate(mActivity, info.clss.getName(), info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab moves the focus to it; keep it where it was.
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
