/*
 * Shows the results of a show search from one unpaged request and opens a show screen when a row
 * is tapped. search starts a SearchThread only when the query differs, ignoring case, from the
 * last query whose results arrived. The thread calls mApiManager.searchShow off the main thread
 * and posts itself to handler. The handler keeps the result only if its query still equals
 * currentSearchString.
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
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFListFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.interfaces.SearchInterface;
import de.melvono.cyreno.common_ui.ui.listadapter.SearchResultAdapter;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.enums.CategoryType;

import java.util.List;

public class SearchShowResultFragment extends CFListFragment implements SearchInterface{

    private static final String TAG = SearchShowResultFragment.class.getSimpleName();
    public List<?> sh;
    private SearchResultAdapter mAdapter;
    private String lastSearchString;
    private String currentSearchString;


    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "created");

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

        // Both onPause and onSaveInstanceState mark the fragment as not visible to the user.
        setUserVisibleHint(false);
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "STOP und timer killen");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        setUserVisibleHint(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The tapped CFShow is wrapped in a CFTvShowContainer with its id and broadcast, then
        // passed as a parcelable together with CategoryType.NONE.
        CFShow show =  (CFShow) l.getItemAtPosition(position);

        CFTvShowContainer container = new CFTvShowContainer();
        container.setShow(show);
        container.setShow_id(show.getId());

        container.setBroadcast(show.getBroadcast());



        Log.d(TAG, "position: " + position);

        Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), getActivity());
        Bundle params = new Bundle();
        params.putString("categoryType", CategoryType.NONE.name());
        params.putParcelable("show", container);
        showIntent.putExtra("params", params);
        startActivity(showIntent);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mAdapter= new SearchResultAdapter(getActivity(), R.layout.search_result_item);

        super.onActivityCreated(savedInstanceState);

        super.setFooterState(FooterState.NOTHING);
        setListAdapter(mAdapter);
    }




    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    SearchThread t = (SearchThread) msg.obj;
                    // The check is case-sensitive: if "foo" and then "Foo" are both started, the
                    // "foo" result is dropped. After clearSearch, currentSearchString is null, so
                    // late results are dropped as well.
                    if (!t.s.equals(currentSearchString)) {
                        break;
                    }
                    sh = t.result;
                    // Set only when results arrive, so repeating a query before that starts
                    // another request.
                    lastSearchString = t.s;
                    Log.d(TAG, ": " + sh.size()+" shows loaded");
                    if(getView()!=null){

                        // An empty result shows NO_RESULT when the list is empty; otherwise the
                        // rows are appended. Without a view, they stay only in sh.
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

        private String s;
        private List<?> result;


        public SearchThread(Handler h, String s){
            handler=h;
            this.s=s;


        }
        public void run() {

            result=mApiManager.searchShow(s);
            // The thread itself travels as the message payload, so the handler can read its query
            // and result.
            handler.sendMessage(handler.obtainMessage(0, this));
        }
    }


    @Override
    public void search(String s) {
        Log.d(TAG,"search started: "+s);
        Log.d(TAG,"last searched "+lastSearchString);

        currentSearchString=s;
        // A repeat of the last loaded query, ignoring case, does nothing, since there is only one
        // page.
        if(!currentSearchString.equalsIgnoreCase(lastSearchString)){
            mAdapter.clear();
            super.setFooterState(FooterState.LONG_ACTION);

            SearchThread st=new SearchThread(handler, s.toString());
            st.start();

        }


    }



    /**
     * Resetting both strings makes the next search fetch again, even for the same text.
     */
    @Override
    public void clearSearch() {
        if(mAdapter!=null)
            mAdapter.clear();
        lastSearchString=null;
        currentSearchString=null;

    }


}
