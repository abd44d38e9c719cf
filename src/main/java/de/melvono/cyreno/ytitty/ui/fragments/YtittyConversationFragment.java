/*
 * Supplies the conversation screen with the app's own comment stream adapter.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import de.melvono.cyreno.common_ui.ui.fragment.CommentConversationFragment;
import de.melvono.cyreno.common_ui.ui.listadapter.CommentsStreamAdapter;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.ui.listadapter.YtittyCommentStreamAdapter;

public class YtittyConversationFragment extends CommentConversationFragment {
	
	@Override
	protected CommentsStreamAdapter getStreamAdapter() {
		// Builds a new adapter on each call with the single-comment row layout, the current user's
		// id and the application instance.
		return new YtittyCommentStreamAdapter(getActivity(), R.layout.commentsingle, mApiManager.getCurrentUser().getId(),  (YtittyApplication) getActivity().getApplication());
	}
}
