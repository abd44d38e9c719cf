/*
 * Comment stream fragment that builds its list with the app's own adapter and the CC chat system
 * type. A click on a VIP comment, own or not, packs the comment, the show and the category into a
 * bundle and opens the comment details activity. Clicks on any other view type fall through to the
 * superclass.
 */
package de.melvono.cyreno.ytitty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.ui.fragment.CommentStreamFragment;
import de.melvono.cyreno.common_ui.ui.listadapter.CommentsStreamAdapter;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.ui.listadapter.YtittyCommentStreamAdapter;

public class YtittyStreamFragment extends CommentStreamFragment {

	@Override
	protected ChatSystemType getChatSystemTypeForStream() {
		// Chat system type the superclass uses for this stream.
		return ChatSystemType.CC;
	}

	@Override
	protected CommentsStreamAdapter getStreamAdapter() {
		// The adapter gets the comment row layout, the current user's id and the application.
		// getCurrentUser() is dereferenced directly here.
		return new YtittyCommentStreamAdapter(getActivity(), R.layout.commentsingle, mApiManager.getCurrentUser().getId(), (YtittyApplication) getActivity().getApplication());
	}

	/**
	 * This method is used for the comment details
	 * - it is used to give the comment details to the Sherlock-Activity 
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The item at the clicked position is cast to CFComment, so the list must hold only
		// CFComment items.
		CFComment c = (CFComment) l.getItemAtPosition(position);
		// Only the VIP comment view types open the comment details activity. Every other type falls
		// back to the superclass behaviour.
		switch (l.getAdapter().getItemViewType(position)) {
			case YtittyCommentStreamAdapter.TYPE_VIP_COMMENT:
			case YtittyCommentStreamAdapter.TYPE_VIP_OWN_COMMENT:
				Bundle params = new Bundle();
				params.putString("categoryType", mThisCategory);
				// isOwnComment is true only when a current user with a non-null id exists and that
				// id equals the comment author's user_id. A missing user or id counts as not own.
				if (mApiManager.getCurrentUser() != null && mApiManager.getCurrentUser().getId() != null && mApiManager.getCurrentUser().getId().equals(c.getUser().getUser_id())) {
					params.putBoolean("isOwnComment", true);
				} else {
					params.putBoolean("isOwnComment", false);
				}
				params.putParcelable("comment", c);
				params.putParcelable("show", mShow);
				// The intent comes from the shared intent helper, and the whole bundle travels
				// under the single extra key "params".
				Intent commentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_DETAILS_ACTIVITY(), getActivity());
				commentIntent.putExtra("params", params);
				getActivity().startActivity(commentIntent);
				break;
			default:
				super.onListItemClick(l, v, position, id);
				break;
		}
	}
}
