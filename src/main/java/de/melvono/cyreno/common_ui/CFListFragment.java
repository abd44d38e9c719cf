/*
 * A list fragment base that adds a status footer with six exclusive panels below its list and
 * wires in the application's shared helpers. onAttach fetches the application, intent helper and
 * business logic and then calls the init hook that subclasses override. onCreateView inflates the
 * footer and looks up its panels, onViewCreated adds it to the list, and setFooterState then picks
 * which panel shows. setFooterState relies on onCreateView having run first, since the panel
 * fields stay null until then.
 */
package de.melvono.cyreno.common_ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.flurry.android.FlurryAgent;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogic;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.core.Log;

public class CFListFragment extends SherlockListFragment{

    private static final String TAG = CFListFragment.class.getSimpleName();
    /**
     * Gets a new instance in onAttach and again in onActivityCreated; the second one replaces the
     * first.
     */
    protected GeneralBusinessLogicInterface mApiManager;
    protected CFMainApplication cfApplication;
    protected CFIntentHelper cfIntentHelper;
    protected boolean mIsBound;

    /**
     * Parentless footer view inflated in onCreateView that holds all six status panels.
     */
    protected View mLoadMoreView;

    /**
     * The six panel fields are null until onCreateView looks them up inside mLoadMoreView.
     */
    private View noMoreCommentLayout;
    private View loadingMore;
    private View noComments;
	private View loadShows;
	private View actionInProgress;
	private View noResultState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApiManager = new GeneralBusinessLogic(getActivity().getApplication());
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page views go to Flurry only when the debug boolean resource is false.
        if(!getResources().getBoolean(R.bool.debug))
    		FlurryAgent.onPageView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
	 * Called from onAttach once the application, intent helper and API manager are set;
	 * override this instead of onCreate for initialisation that needs them.
	 */
	public void onFragmentInitAfterServiceConnection() {
		
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent so it can be attached to the list later as a footer rather
        // than to the container.
        mLoadMoreView = inflater.inflate(R.layout.load_more_view, null);
        noMoreCommentLayout = mLoadMoreView.findViewById(R.id.nomorecomments_state);
        noResultState = mLoadMoreView.findViewById(R.id.noResultState);
        actionInProgress = mLoadMoreView.findViewById(R.id.action_in_progress_state);
        loadingMore = mLoadMoreView.findViewById(R.id.loading_state);
        noComments = mLoadMoreView.findViewById(R.id.nocommentsstate);
        loadShows = mLoadMoreView.findViewById(R.id.loadshows_state);
        // The default list layout is returned unchanged; the footer can only be added in
        // onViewCreated, once getListView exists.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null data and isSelectable false makes the footer a non-selectable row at the
        // end of the list.
        getListView().addFooterView(mLoadMoreView, null, false);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs only the change from shown to hidden, not every hint update.
        if(isVisible() && !isVisibleToUser) {
            Log.d(TAG, "fragment not visible anymore");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("some", "string");
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "on detach");
        
    }
    
    /**
     * Each case makes at most one panel VISIBLE and sets the other five GONE, so panels never
     * stack. For example, LONG_ACTION shows only the action-in-progress panel, and NOTHING hides
     * all six. Calling this before onCreateView throws NullPointerException, because the panel
     * fields are still null.
     */
    public void setFooterState(FooterState footerState) {

        switch(footerState) {
        case LOAD_COMMENTS:
            noMoreCommentLayout.setVisibility(View.GONE);
            loadingMore.setVisibility(View.VISIBLE);
            noComments.setVisibility(View.GONE);
            loadShows.setVisibility(View.GONE);
            actionInProgress.setVisibility(View.GONE);
            noResultState.setVisibility(View.GONE);
            break;

        case NO_MORE_COMMENTS:
            noMoreCommentLayout.setVisibility(View.VISIBLE);
            loadingMore.setVisibility(View.GONE);
            noComments.setVisibility(View.GONE);
            loadShows.setVisibility(View.GONE);
            actionInProgress.setVisibility(View.GONE);
            noResultState.setVisibility(View.GONE);
            break;

        case NOTHING:
            noMoreCommentLayout.setVisibility(View.GONE);
            loadingMore.setVisibility(View.GONE);
            noComments.setVisibility(View.GONE);
            loadShows.setVisibility(View.GONE);
            actionInProgress.setVisibility(View.GONE);
            noResultState.setVisibility(View.GONE);
            break;
            
        case NO_COMMENTS_YET:
            noMoreCommentLayout.setVisibility(View.GONE);
            loadingMore.setVisibility(View.GONE);
            noComments.setVisibility(View.VISIBLE);
            loadShows.setVisibility(View.GONE);
            actionInProgress.setVisibility(View.GONE);
            noResultState.setVisibility(View.GONE);
            break;
        case LOAD_SHOWS:
            noMoreCommentLayout.setVisibility(View.GONE);
            loadingMore.setVisibility(View.GONE);
            noComments.setVisibility(View.GONE);
            loadShows.setVisibility(View.VISIBLE);
            actionInProgress.setVisibility(View.GONE);
            noResultState.setVisibility(View.GONE);
            break;
        case LONG_ACTION:
        	noMoreCommentLayout.setVisibility(View.GONE);
        	loadingMore.setVisibility(View.GONE);
           	noComments.setVisibility(View.GONE);
        	loadShows.setVisibility(View.GONE);
        	actionInProgress.setVisibility(View.VISIBLE);
        	noResultState.setVisibility(View.GONE);
        	break;
        case NO_RESULT:
            noMoreCommentLayout.setVisibility(View.GONE);
            loadingMore.setVisibility(View.GONE);
            noComments.setVisibility(View.GONE);
            loadShows.setVisibility(View.GONE);
            actionInProgress.setVisibility(View.GONE);
            noResultState.setVisibility(View.VISIBLE);
        	break;
        }
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the hosting app to use CFMainApplication or a subclass; otherwise a
		// ClassCastException is thrown here.
		cfApplication = (CFMainApplication) getActivity().getApplication();
		cfIntentHelper = cfApplication.getIntentHelper();
		mApiManager = new GeneralBusinessLogic(activity.getApplication());
        // Runs last, so overrides can already use cfApplication, cfIntentHelper and mApiManager.
        onFragmentInitAfterServiceConnection();
      
	}
	
	/**
	 * Each value except NOTHING selects exactly one footer panel in setFooterState; NOTHING hides
	 * them all.
	 */
	public static enum FooterState {
	    LOAD_COMMENTS,
	    NO_MORE_COMMENTS,
	    NOTHING, 
	    NO_COMMENTS_YET, 
	    LOAD_SHOWS,
	    LONG_ACTION,
	    NO_RESULT
	}
}
