/*
 * Lists people found by a text search, in pages of ten, and opens a profile when a row is tapped.
 * search starts a SearchThread, which calls mApiManager.searchUser off the main thread and posts
 * itself back to handler. A new query clears the list and bumps mSearchGeneration. A repeat of the
 * last completed query fetches the next page, starting at the current list size. onScroll repeats
 * the current query when the end of the list comes into view, and handler drops any result whose
 * generation is no longer current.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.interfaces.SearchInterface;
import de.melvono.cyreno.common_ui.ui.listadapter.SearchResultAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.util.List;

public class SearchPersonResultFragment extends CFListFragment implements SearchInterface, AbsListView.OnScrollListener{

    private static final String TAG = SearchPersonResultFragment.class.getSimpleName();
    private List<?> sh;
    private SearchResultAdapter mAdapter;
    private String lastSearchString;
    private String currentSearchString;
    /**
     * List size at which the last scroll-triggered page was requested; it keeps onScroll from
     * asking again while the end of the list stays visible.
     */
    private int mPrevTotalItemCount;
    /**
     * Bumped on each new query; every thread carries the value it started with, so older results
     * can be told apart.
     */
    private int mSearchGeneration;



    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "created");
        // Keeps this instance and its fields across activity recreation, though onActivityCreated
        // still builds a fresh adapter each time.
        setRetainInstance(true);
        mPrevTotalItemCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onFragmentInitAfterServiceConnection() {

    }
    @Override
    public void onPause() {
        Log.d(TAG, "PAuse und timer NOT killen");
        super.onPause();

    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "STOP und timer killen");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        CFUserProfileBasicInfo mUserInfo = (CFUserProfileBasicInfo) l.getAdapter().getItem(position);

        Bundle bundle = new Bundle();

        // Rows whose source equals the lowercase name of ChatSystemType.TW open by their TW id,
        // and all other rows by the plain user id; the source is passed along too.
        if(mUserInfo.getSource().equals(ChatSystemType.TW.name().toLowerCase()))
            bundle.putString("user_id", mUserInfo.getUser_id_tw());
        else
            bundle.putString("user_id", mUserInfo.getUser_id());

        bundle.putString("user_source", mUserInfo.getSource() );

        Intent profileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());

        profileIntent.putExtra("params", bundle);

        getActivity().startActivity(profileIntent);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is created before super.onActivityCreated and attached afterwards, with this
        // fragment as the scroll listener that drives paging.
        mAdapter= new SearchResultAdapter(getActivity(), R.layout.search_result_item);

        super.onActivityCreated(savedInstanceState);

        super.setFooterState(FooterState.NOTHING);
        setListAdapter(mAdapter);
        getListView().setOnScrollListener(this);

    }




    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    SearchThread st = (SearchThread) msg.obj;
                    // Stale result check: if "ann" starts as generation 1 and "bob" as generation
                    // 2 before "ann" returns, the "ann" page is discarded.
                    if (st.generation != mSearchGeneration)
                        break;
                    sh = st.result;
                    // lastSearchString is only set here, so repeating a query before its first
                    // page arrives counts as a new query and restarts at offset 0.
                    lastSearchString = st.s;
                    Log.d(TAG, ": " + sh.size()+" people loaded");
                    if(getView()!=null){

                        // An empty page shows NO_RESULT only when the list is also empty;
                        // otherwise the page is appended, possibly adding nothing. Without a view,
                        // the page is kept in sh but not shown.
                        if(sh.size()==0&& mAdapter.getCount()==0){
                            setFooterState(FooterState.NO_RESULT);
                        }else{
                            mAdapter.addAllItems(sh);
                            setFooterState(FooterState.NOTHING);

                        }

                    }


                    break;

                }
            }
        }
    };

    private class SearchThread extends Thread{
        Handler handler;
        private int offset;
        private int length;
        private String s;
        private final int generation;
        private List<?> result;


        public SearchThread(Handler h, String s, int offset, int length){
            handler=h;
            // Captured on the calling thread when the thread object is built, so later increments
            // do not change it.
            this.generation = mSearchGeneration;
            this.s=s;
            this.offset = offset;
            this.length = length;


        }
        public void run() {

            result=mApiManager.searchUser(s, offset, length);
            // The thread object itself is the message payload, so the handler can read its query,
            // generation and result.
            handler.obtainMessage(1, this).sendToTarget();
        }
    }


    @Override
    public void search(String s) {
        Log.d(TAG,"search started: "+s);
        Log.d(TAG,"last searched "+lastSearchString);

        currentSearchString=s;
        // Case-insensitive match against the last query whose results arrived; a null last query
        // never matches.
        if(currentSearchString.equalsIgnoreCase(lastSearchString)){
            // Same search again: load the next page
            super.setFooterState(FooterState.LONG_ACTION);
            // Next page: with 10 rows shown, this asks for 10 rows starting at offset 10.
            SearchThread st=new SearchThread(handler, s.toString(),mAdapter.getCount(),10);
            st.start();

        }else{
            mAdapter.clear();
            mSearchGeneration++;
            super.setFooterState(FooterState.LONG_ACTION);

            SearchThread st=new SearchThread(handler, s.toString(),0,10);
            st.start();

        }


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Example: first visible 5 plus 5 visible reaches a total of 10. If 10 differs from the
        // stored total, it is stored and, with rows present, the next page is requested. A page
        // that adds nothing leaves the total unchanged, so scrolling asks for no more pages.
        if((view.getAdapter()!=null) && ((firstVisibleItem+visibleItemCount) >=totalItemCount)){

            if(totalItemCount!=mPrevTotalItemCount){
                mPrevTotalItemCount = totalItemCount;
                if(mAdapter.getCount()!=0)
                    search(currentSearchString);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }

    /**
     * Only the rows are cleared; lastSearchString stays, so searching the same text again loads
     * from offset 0 without a new generation.
     */
    @Override
    public void clearSearch() {
        if(mAdapter!=null)
            mAdapter.clear();

    }



}
