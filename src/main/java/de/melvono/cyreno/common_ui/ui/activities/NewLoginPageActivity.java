/*
 * Shows a swipeable pager of intro pages plus login and register buttons, and hands the chosen
 * action to an authorization activity. onCreate wires the buttons, builds the pager through
 * setUpView and attaches the page listener in setTab. onResume rebuilds the pager adapter each
 * time the screen returns. Subclasses change the pages and footer by overriding
 * getFragmentPagerItemCount, getFragmentForViewPager, initFooterPager and selectFooterButton. When
 * the authorization activity reports RESULT_OK, this screen closes itself.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.ViewPagerFooter;
import de.melvono.cyreno.core.CFTrackingHelper;

public class NewLoginPageActivity extends CFActivity implements View.OnClickListener {
	
	// this activity uses a view pager, which consists of many fragments

	private static final int AUTH_SUCCESS = 7070;

	private String TAG = NewLoginPageActivity.class.getSimpleName();

	/**
	 * LOGIN and REGISTER are sent as the "type" extra so the authorization activity knows which
	 * button was pressed.
	 */
	public static final int LOGIN = 3259;
	public static final int REGISTER = 3254;

	DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
	ViewPager mViewPager;

	/**
	 * Copied from the incoming "action" extra and passed on unchanged to the authorization
	 * activity in onClick.
	 */
	private boolean goBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "started");
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.new_login_activity);
		
		Bundle b = getIntent().getExtras();
		// With no extras at all, goBack falls back to false instead of failing on a null bundle.
		goBack = b != null ? b.getBoolean("action") : false;

		getSupportActionBar().setTitle(R.string.menu_profil);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		View login = findViewById(R.id.loginbutton);
		View register = findViewById(R.id.registerbutton);

		login.setOnClickListener(this);
		register.setOnClickListener(this);

		setUpView();
		
		// Runs after setUpView because it needs mViewPager to be assigned; onResume does not
		// repeat it, but findViewById returns the same pager view, so the listener stays attached.
		setTab();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume installs a fresh adapter and jumps back to the first page.
		setUpView();
		CFTrackingHelper.logPageView(this, R.array.open_login_process, null);
	}

	/**
	 * override it, if the pager item count is not three
	 */
	protected int getFragmentPagerItemCount(){
		return 3;
	}

	/**
	 * override it if you want to use own fragments for
	 * viewpager
	 * @param position the current position in the view pager
	 * @return a fragment for the viewpager
	 */
	public Fragment getFragmentForViewPager(int position) {
		// The position is ignored, so every page gets a fragment with the same fixed message.
		return DemoObjectFragment
				.newInstance("dfnglsdkfgkjsdfn");
	}

	@Override
	public void onActivityInitAfterServiceConnection() {

	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler; the clicked view's id picks the "type" value, and any
		// other id leaves "type" unset.
		Intent naviIntent = cfApplication.getIntentHelper().getIntent(cfIntentHelper.getAUTHORIZATION_ACTIVITY(), this);
		// Passes the "action" flag along with the type inside a single "params" bundle.
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle params = new Bundle();
		if (v.getId() == R.id.loginbutton) {
			params.putInt("type", LOGIN);
		} else if (v.getId() == R.id.registerbutton) {
			params.putInt("type", REGISTER);
		}
		params.putBoolean("action", goBack);
		
		naviIntent.putExtra("params", params);

		// The result returns to onActivityResult under AUTH_SUCCESS.
		startActivityForResult(naviIntent, AUTH_SUCCESS);
	}

	/**
	 * initializes the viewPager
	 */
	private void setUpView() {
		mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mDemoCollectionPagerAdapter);
		mViewPager.setCurrentItem(0);
		
		initFooterPager(findViewById(R.id.viewpagerfooter));
	}

	private void setTab() {
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the footer indicator in step with the page the user swiped to.
						selectFooterButton(position);
					}
				});
	}
	
	/**
	 * overrides the method if you want use a footer for your pager
	 * 
	 * @param footerView the view over which the footer will be initiad
	 */
	protected void initFooterPager(View footerView){
		ViewPagerFooter.initButton(footerView);
	}
	 
	/**
	 * sets the button for the viewpagerfooter according to the position
	 */
	protected void selectFooterButton(int position){
		ViewPagerFooter.btnAction(position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case AUTH_SUCCESS:
			// A cancelled or failed authorization leaves this screen open so the user can try
			// again.
			if (resultCode == RESULT_OK)
				finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Delegates page creation and count to the activity's overridable methods, so subclasses never
	 * replace the adapter.
	 */
	public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
		public DemoCollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return getFragmentForViewPager(i);
		}

		@Override
		public int getCount() {
			return getFragmentPagerItemCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are numbered from one, so position 0 yields "OBJECT 1".
			return "OBJECT " + (position + 1);
		}
	}

	/**
	 * Dummy Interface to change TextViews etc.
	 * 
	 */
	public interface SetTextInterface {
		public void setText(String value);
	}

	public static class DemoObjectFragment extends CFFragment {

		public static final String ARG_OBJECT = "object";

		/**
		 * Stores the text in the fragment arguments, which the framework keeps when it recreates
		 * the fragment, so the text survives recreation by the state pager.
		 */
		public static final DemoObjectFragment newInstance(String message) {
			DemoObjectFragment f = new DemoObjectFragment();
			final Bundle bdl = new Bundle();
			bdl.putString("message", message);
			f.setArguments(bdl);
			return f;
		}
		
		private TextView txtView;
		private String txtViewTxt;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Reads the text back from the same "message" key that newInstance wrote.
			txtViewTxt = getArguments().getString("message");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.login_demo_pager_element,
					container, false);
			txtView = (TextView) rootView.findViewById(R.id.text);
			txtView.setText(txtViewTxt);
			return rootView;
		}

	}
}
