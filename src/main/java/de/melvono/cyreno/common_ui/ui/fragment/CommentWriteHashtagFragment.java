/*
 * Lets the user pick or type a hashtag for a comment and hands each chosen tag to the host
 * activity through OnHashtagInsertInterface. The list shows the show's and channel's default
 * hashtags followed by the user's recently used tags, and is filtered by the text being typed.
 * Recently used tags live in UserHashtagStack, a newest-first list capped by a resource integer.
 * The stack is loaded in onCreate and written back after each addition, both through
 * HashtagStackWorker on a background thread using the inherited mBoundService. The adapter is
 * attached to the list only when that load finishes.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFShow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CommentWriteHashtagFragment extends CFFragment {

    private static final String TAG = CommentWriteHashtagFragment.class.getSimpleName();

    private HashtagSearchAdapter     mAdapter;
    private ListView                 mHashtagListView;
    private EditText                 mEditText;
    private SearchTextChangeListener mSearchTextChangeListener;
    private OnHashtagInsertInterface mHashtagInsertCallback;
    private CFActionButton           mCancelBtn;
    private UserHashtagStack         mStack;
    private CFShow                   mShow;
    private CFComment                mComment;
    /**
     * Show hashtags first, then channel hashtags; they head the list and are never stored in the
     * user stack.
     */
    private ArrayList<String>        mDefaultHashtagsList;

    // Container Activity must implement this interface
    public interface OnHashtagInsertInterface {
        public void dispatchHashtag(String item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Binds the fragment to its host; a host that lacks the interface fails here with a
        // message naming that activity.
        try {
            mHashtagInsertCallback = (OnHashtagInsertInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHashtagInsertInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        mStack = new UserHashtagStack();

        // Saved state wins over arguments, so the arguments must carry "show" only for a first
        // creation.
        if (savedInstanceState != null) {
            mShow = savedInstanceState.getParcelable("show");
            mComment = savedInstanceState.getParcelable("comment");
        } else {
            mShow = getArguments().getParcelable("show");
            mComment = getArguments().getParcelable("comment");
        }

        mDefaultHashtagsList = new ArrayList<String>();
        // If the show, its channel or a hashtag array is null, the error is only logged and the
        // list keeps what was added so far, e.g. show tags without channel tags.
        try {
            mDefaultHashtagsList.addAll(Arrays.asList(mShow.getHashtags()));
            mDefaultHashtagsList.addAll(Arrays.asList(mShow.getChannel().getHashtags()));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Runs asynchronously; the stack and the list stay empty until
        // HashtagStackWorker.onPostExecute.
        mStack.getHashtagStackFromStorage();
    }

    @Override
    public void onFragmentInitAfterServiceConnection() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Kept so that a recreated fragment can rebuild its default hashtag list in onCreate.
        outState.putParcelable("show", mShow);
        outState.putParcelable("comment", mComment);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comment_write_hashtag_fragment, container,
                false);

        /* ListView for hashtags */
        mHashtagListView = (ListView) v.findViewById(R.id.hashtag_dialog_list);
        // Starts empty and is filled only by the load result.
        mAdapter = new HashtagSearchAdapter(getActivity(), android.R.layout.simple_list_item_1);

        mHashtagListView.setOnItemClickListener(new OnHashtagItemClickListener());

        /* EditText for typing hashtag */
        mEditText = (EditText) v.findViewById(R.id.hashtag_dialog_edit_text);
        mEditText.requestFocus();

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done sends the raw, untrimmed text to the host, then records it; returning false
                // leaves the editor's own Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mHashtagInsertCallback.dispatchHashtag(mEditText.getText().toString());
                    mStack.add(mEditText.getText().toString());
                    mStack.writeHashtagStackToStorage();
                }

                return false;
            }
        });

        // Held in a field so onDestroyView can remove this same instance.
        mSearchTextChangeListener = new SearchTextChangeListener();
        mEditText.addTextChangedListener(mSearchTextChangeListener);

        /* Cancel Button */
        mCancelBtn = (CFActionButton) v.findViewById(R.id.hashtag_dialog_cancel_btn);
        mCancelBtn.setOnClickListener(new OnCancelButtonClickListener());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mEditText.removeTextChangedListener(mSearchTextChangeListener);
    }

    /**
     * Index 0 holds the newest tag; a tag used again moves back to the front instead of being
     * duplicated.
     */
    private class UserHashtagStack {
        private ArrayList<String> lifo;

        public UserHashtagStack() {
            super();
            lifo = new ArrayList<String>();
        }

        public void add(String item) {

            // Trimming before the checks makes " #abc " and "#abc" the same entry.
            item = item.trim();

            /* don't add empty, "#"-only hashtags or hashtags that match default hashtags */
            if (item.equals("#") ||
                    mDefaultHashtagsList.contains(item) ||
                    item.length() == 0)
                return;

            // Example with memory size 3 and [c, b, a]: adding b gives [b, c, a]; adding d instead
            // removes index 2 and gives [d, c, b].
            if (lifo.size() < getResources().getInteger(R.integer.user_hashtag_memory_size)) {
                if (lifo.contains(item)) {
                    lifo.remove(lifo.indexOf(item));
                    lifo.add(0, item);
                } else {
                    lifo.add(0, item);
                }
            } else {
                if (lifo.contains(item)) {
                    lifo.remove(lifo.indexOf(item));
                    lifo.add(0, item);
                } else {
                    lifo.remove(getResources().getInteger(R.integer.user_hashtag_memory_size) - 1);
                    lifo.add(0, item);
                }
            }

            lifo.trimToSize();

            Log.d(TAG, lifo.size() + " LIFO");
        }

        public void writeHashtagStackToStorage() {
            // Each call starts a new task holding the live list itself, not a copy.
            new HashtagStackWorker(true, lifo).execute();
        }

        public void getHashtagStackFromStorage() {
            new HashtagStackWorker(false, lifo).execute();
        }

    }

    /**
     * isWriting picks the direction: true stores the given list, false fetches the stored one.
     */
    private class HashtagStackWorker extends AsyncTask<Void, Void, ArrayList<String>> {
        private boolean           isWriting;
        private ArrayList<String> stack;

        public HashtagStackWorker(boolean b, ArrayList<String> stack) {
            super();
            isWriting = b;
            this.stack = stack;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... v) {
            if (isWriting) {
                mBoundService.writeUserHashtagStack(stack);
                return null;
            } else {
                return mBoundService.getUserHashtagStack();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);

            // Ignored after a write, on a null result, or when no view has created the adapter
            // yet; in that last case the loaded tags are also not put into the stack.
            if (!isWriting && result != null && mAdapter != null) {
                stack.addAll(result);

                // Defaults are added before user tags, so they sit at the top of the list.
                mAdapter.addAllItems(mDefaultHashtagsList);
                mAdapter.addAllItems(result);

                mHashtagListView.setAdapter(mAdapter);
                // Applies whatever was typed before the load finished.
                mAdapter.getFilter().filter(mEditText.getText());
            }
        }
    }

    private class OnCancelButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }

    private class SearchTextChangeListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A trailing space ends a tag: typing "#abc " sends "#abc" to the host and stores the
            // trimmed tag.
            if (s.toString().endsWith(" ")) {
                mHashtagInsertCallback.dispatchHashtag(mEditText.getText().toString().trim());
                mStack.add(mEditText.getText().toString());
                mStack.writeHashtagStackToStorage();
            }

            // The filter still gets the full text, space included.
            mAdapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    private class OnHashtagItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Picking a default tag skips the store and its background write; add would reject it
            // anyway.
            if (!mDefaultHashtagsList.contains(mAdapter.getItem(position))) {
                mStack.add(mAdapter.getItem(position));
                mStack.writeHashtagStackToStorage();
            }

            mHashtagInsertCallback.dispatchHashtag(mAdapter.getItem(position));
        }

    }

    private class HashtagSearchAdapter extends ArrayAdapter<String> implements Filterable {
        public HashtagSearchAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * Adds item by item and notifies once at the end.
         */
        public void addAllItems(List<String> list) {
            Iterator<String> it = list.iterator();

            while (it.hasNext()) {
                add(it.next());
            }

            notifyDataSetChanged();
        }
    }

}
