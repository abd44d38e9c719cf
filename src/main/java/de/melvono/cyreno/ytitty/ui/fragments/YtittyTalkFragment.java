/*
 * Extends the stream fragment's view with an action panel whose write button opens the
 * comment-writing activity for a new comment, once the user is confirmed logged in. The activity
 * receives a "params" bundle holding this fragment's category, the NEW post type and the show, all
 * taken from fields of YtittyStreamFragment.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.CFUIHelper;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.ui.YtittyStreamFragment;

public class YtittyTalkFragment extends YtittyStreamFragment {

  View mActionPanel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Get the container for the action panel
    ViewGroup panelContainer = (ViewGroup) view
        .findViewById(R.id.action_panel_container);

    // Inflate the custom action panel layout
    mActionPanel = inflater
        .inflate(R.layout.ytitty_talk_action_panel, null);
    // The panel fills the container's width and wraps its height; the container then gets the
    // striped image as a repeating background through the UI helper.
    panelContainer.addView(mActionPanel, new ViewGroup.LayoutParams(-1, -2));

    CFUIHelper.setRepeatDrawableCompatibility(getActivity(), R.drawable.bg_striped_img, panelContainer);

    // Find the action components and add click listeners for them
    CFActionButton newCommentButton = (CFActionButton) mActionPanel
        .findViewById(R.id.action_btn_write);
    newCommentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mApiManager
            .isUserLoggedIn((CFActivity) getActivity())) {
          // The comment screen opens only after the login check passes.
          Bundle params = new Bundle();
          params.putString("categoryType", mThisCategory);
          params.putString("type", PostCommentType.NEW.name());
          params.putParcelable("show", mShow);
          Intent newCommentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(), getActivity());
          newCommentIntent.putExtra("params", params);
          getActivity().startActivity(newCommentIntent);
        }
      }
    });

    return view;
  }
}
