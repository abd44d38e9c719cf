/*
 * Search screen with two tabs, shows and people, whose result fragments both receive every query.
 * Typing at least three characters or pressing Enter queues a search one second later through
 * SearchHandler. A queued message runs only if its number still equals searchCount, so rapid
 * typing triggers a single search for the final text. onAttachFragment captures the two fragments
 * as SearchInterface targets, and the selected tab tag is saved and restored across recreation.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TabHost;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.TabsNaviAdapter;
import de.melvono.cyreno.common_ui.ui.fragment.SearchPersonResultFragment;
import de.melvono.cyreno.common_ui.ui.fragment.SearchShowResultFragment;
import de.melvono.cyreno.common_ui.ui.interfaces.OnCurrentTabHostListener;
import de.melvono.cyreno.common_ui.ui.interfaces.SearchInterface;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;

public class SearchActivity extends CFActivity implements OnCurrentTabHostListener, TextWatcher {
	
	private static final String TAG = SearchActivity.class.getSimpleName();
	
	private TabHost mTabHost;
	private TabsNaviAdapter mTabsNaviAdapter;
	private ViewPager mViewPager;
	private EditText searchText;
	/**
	 * showFr and userFr are set only in onAttachFragment; a search message handled before both
	 * fragments attach would call a null target.
	 */
	private SearchInterface showFr;
	private SearchInterface userFr;
	private CFActionButton cancelButton;
	
	/**
	 * Debounce counter; each qualifying text change increments it, so only the newest queued
	 * message matches.
	 */
	private int searchCount;
	private String searchString;

    public enum SearchViewTypes{
    	PERSON, SHOW
    }

    // only runs the search if no newer search request was queued in the meantime
    private Handler SearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Example: typing "abc" then "abcd" within a second queues messages 1 and 2; message 1
        	// arrives when searchCount is 2 and is dropped, and message 2 searches "abcd".
        	if(msg.what == searchCount){
        		showFr.search(searchString);
        		userFr.search(searchString);
        	} 
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.search_page_activity);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        searchText = (EditText) findViewById(R.id.searchField);
        cancelButton = (CFActionButton) findViewById(R.id.cancelSearch);
        
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.search_pager);

        mTabsNaviAdapter = new TabsNaviAdapter(this, mTabHost, mViewPager);

        mTabsNaviAdapter.setTabDevider(R.drawable.cf_list_divider_holo_dark);
        
        if (savedInstanceState != null) {
            // Restores the tab saved under "tab" by onSaveInstanceState.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // Tab tags are the enum names, which is what isTabVisibleToUser compares against.
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(SearchViewTypes.SHOW.toString()),
                getString(R.string.searchShow),
                SearchShowResultFragment.class, null);
        mTabsNaviAdapter.addTab(mTabHost.newTabSpec(SearchViewTypes.PERSON.toString()),
                getString(R.string.searchPeople),
                SearchPersonResultFragment.class, null);
        
        getSupportActionBar().setTitle(getString(R.string.search));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        searchText.addTextChangedListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		boolean wasHandled = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			searchString = searchText.getEditableText().toString();
			// Uses the current count without incrementing it, so this search is dropped if the
			// text changes again within the second.
			SearchHandler.sendMessageDelayed(SearchHandler.obtainMessage(searchCount), 1000);
			wasHandled = true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
		}

		// Only Enter is reported as handled; the result of super.onKeyDown is not used.
		return wasHandled;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
	public void onResume() {
		Log.d(TAG, "onResume called!");
		super.onResume();
        CFTrackingHelper.logPageView(this, R.array.open_search, null);
	}
    
    @Override
	public void onPause(){
		Log.d(TAG, "onPause called!");
		// Clearing the field triggers afterTextChanged with length 0, which is below three, so no
		// search is queued by this.
		searchText.setText("");
		super.onPause();
	}

    @Override
    public boolean isTabVisibleToUser(String tabName) {
        String curTab = mTabHost.getCurrentTabTag();
        // Compares against the current tab's tag, such as "SHOW" or "PERSON".
        return curTab.equals(tabName);
    }

	@Override
	public void afterTextChanged(Editable s) {
		Log.d(TAG, s.toString());
		// Shorter input is ignored and does not change searchCount, so a search already queued for
		// longer text still runs.
		if(s.length() >= 3){
			searchString = s.toString();
			searchCount++;
			SearchHandler.sendMessageDelayed(SearchHandler.obtainMessage(searchCount), 1000);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onActivityInitAfterServiceConnection() {
		
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Matches by fragment class so each tab's fragment is kept as its own search target,
		// whatever order they attach in.
		if(fragment instanceof SearchPersonResultFragment){
			userFr = (SearchInterface) fragment;
		} else if(fragment instanceof SearchShowResultFragment){
			showFr = (SearchInterface)  fragment;
		} 
	}

}
