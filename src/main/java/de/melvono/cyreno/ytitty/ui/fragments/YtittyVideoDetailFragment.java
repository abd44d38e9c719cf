/*
 * Shows one video's detail screen above the stream list inherited from YtittyStreamFragment.
 * onCreate takes the video from saved state or, on first creation, from the arguments under the
 * "video" key, and sets the action bar title. onCreateView builds a header with preview image,
 * title, view count, runtime and date, plus an action panel with comment and share buttons.
 * onViewCreated then adds that header to the list before calling the superclass.
 * onSaveInstanceState writes the video back under the same key, and every button press goes
 * through one listener class that switches on an action type.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.CFUIHelper;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.core.enums.LandingpageTypes;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.bl.YtittyHelper;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.YTittyVideoTitle;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.YtittyStreamFragment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class YtittyVideoDetailFragment extends YtittyStreamFragment {

    /**
     * Actions handled by OnActionButtonClickListener; VOTE has a case there, but onCreateView only
     * attaches listeners for NEW_COMMENT and SHARE.
     */
    public enum VideoDetailActionTypes {
        NEW_COMMENT, VOTE, SHARE
    }

    ;

    /**
     * Set in onCreate and dereferenced by every later method, so the arguments must carry a
     * parcelable video under the "video" key when no saved state exists.
     */
    private CFYoutubeVideo mVideo;

    /**
     * Built once in onCreate from a pattern held in a string resource with the German locale, and
     * used only to format the header's creation date.
     */
    private SimpleDateFormat mVideoCreatedDateFormat;

    /**
     * Key read in onCreate and written in onSaveInstanceState; the info intent built in
     * onCreateView repeats the same literal "video".
     */
    private static String VIDEO_EXTRA_KEY_NAME = "video";

    private YtittyApplication mApp;
    private View mActionPanel;
    private ImageManager imageManager;
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageManager = ImageManager.getInstance(getActivity());

        mApp = (YtittyApplication) getActivity().getApplication();

        // Saved state wins over the arguments, so a recreated fragment shows the video stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mVideo = savedInstanceState.getParcelable(VIDEO_EXTRA_KEY_NAME);
        } else {
            mVideo = getArguments().getParcelable(VIDEO_EXTRA_KEY_NAME);
        }

        mVideoCreatedDateFormat = new SimpleDateFormat(getResources().getString(R.string.ytitty_list_item_date_format),
                Locale.GERMANY);

        ((YtittyActivity) getActivity()).getSupportActionBar().setTitle(mVideo.getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and kept in a field so onViewCreated can add it as a list
        // header later.
        headerView = inflater.inflate(R.layout.ytitty_video_detail_header, null);

        ImageView videoImg = (ImageView) headerView.findViewById(R.id.ytitty_video_list_preview_img);
        YTittyVideoTitle videoTitle = (YTittyVideoTitle) headerView.findViewById(R.id.ytitty_video_list_video_title);
        TextView runtime = (TextView) headerView.findViewById(R.id.ytitty_video_runtime);
        TextView youtubeViewCount = (TextView) headerView.findViewById(R.id.ytitty_video_youtube_view_count);
        TextView videoDate = (TextView) headerView.findViewById(R.id.ytitty_video_date);

        // The preview shows the image of the video's show, not a per-video picture.
        imageManager.displayImage(mVideo.getShow().getImage(), videoImg);

        videoTitle.setText(mVideo.getTitle());
        // The count is printed as a bare integer, so 12345 views appears as "12345" with no
        // grouping separator.
        youtubeViewCount.setText(Integer.toString(mVideo.getViews()));
        runtime.setText(YtittyHelper.getVideoRunningTime(mVideo.getDuration()));
        videoDate.setText(DateHelper.getFormatedDateString(mVideo.getCreated_at(), mVideoCreatedDateFormat));


        // A tap logs a tracking event carrying the title, then hands the YouTube id to
        // YtittyHelper, which starts playback through an intent.
        videoImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("video_title", mVideo.getTitle());

                CFTrackingHelper.logEvent(YtittyVideoDetailFragment.this.getActivity(), R.array.play_video_clicked, params);

                YtittyHelper.playYoutubeVideoViaIntent(YtittyVideoDetailFragment.this.getActivity(), mVideo.getYoutube_id());
            }
        });

        ViewGroup videoInfo = (ViewGroup) headerView.findViewById(R.id.video_info);
        // Opens the video info activity with the video inside a nested "params" bundle. This is
        // the same shape YtittyVideoListFragment uses to open this detail screen.
        videoInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent videoInfoIntent = mApp.getIntentHelper().getIntent(
                        mApp.getIntentHelper().getYtittyVideoInfoActivity(),
                        getActivity());

                Bundle params = new Bundle();
                params.putParcelable("video", mVideo);

                videoInfoIntent.putExtra("params", params);

                YtittyVideoDetailFragment.this.getActivity().startActivity(videoInfoIntent);

            }
        });

        // show play symbol
        ((ImageView) headerView.findViewById(R.id.ytitty_video_item_play_overlay)).setVisibility(View.VISIBLE);

        // add action panel
        ViewGroup panelContainer = (ViewGroup) view.findViewById(R.id.action_panel_container);
        // The panel goes into a container found in the superclass's view, at full width and
        // wrapped height.
        mActionPanel = inflater.inflate(R.layout.ytitty_video_detail_action_panel, null);
        panelContainer.addView(mActionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CFActionButton newCommentBtn = ((CFActionButton) mActionPanel.findViewById(R.id.action_btn_write));
        newCommentBtn.setOnClickListener(new OnActionButtonClickListener(VideoDetailActionTypes.NEW_COMMENT));

        CFActionButton shareVideoBtn = ((CFActionButton) mActionPanel.findViewById(R.id.action_btn_share));
        shareVideoBtn.setOnClickListener(new OnActionButtonClickListener(VideoDetailActionTypes.SHARE));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Done here because getListView needs the view that onCreateView returned. The header is
        // added before the superclass's onViewCreated runs.
        getListView().addHeaderView(headerView);

        CFUIHelper.setRepeatDrawableCompatibility(getActivity(), R.drawable.bg_striped_img, mActionPanel);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stored under the key that onCreate checks first on recreation.
        outState.putParcelable(VIDEO_EXTRA_KEY_NAME, mVideo);
        super.onSaveInstanceState(outState);
    }

    /**
     * One instance per button, each fixed to a single action. It reads fragment and superclass
     * fields (mApiManager, mThisCategory, mShow, cfIntentHelper) at click time.
     */
    private class OnActionButtonClickListener implements View.OnClickListener {

        private VideoDetailActionTypes mType;

        public OnActionButtonClickListener(VideoDetailActionTypes type) {
            // Looking up the constant by its own name yields the same constant; a null type throws
            // a NullPointerException here.
            mType = VideoDetailActionTypes.valueOf(type.name());
        }

        @Override
        public void onClick(View v) {

            switch (mType) {
                case NEW_COMMENT:

                    // Without a logged-in user the click does nothing. Otherwise the comment
                    // writer gets the category, type NEW and the show, not the video.
                    if (mApiManager.isUserLoggedIn((CFActivity) getActivity())) {
                        Bundle params = new Bundle();
                        params.putString("categoryType", mThisCategory);

                        params.putString("type", PostCommentType.NEW.name());
                        params.putParcelable("show", mShow);

                        Intent newCommentIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(),
                                YtittyVideoDetailFragment.this.getActivity());
                        newCommentIntent.putExtra("params", params);
                        startActivity(newCommentIntent);
                    }

                    break;

                case SHARE:

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("content_type", "video");
                    CFTrackingHelper.logEvent(YtittyVideoDetailFragment.this.getActivity(), R.array.share_content_clicked, params);

                    // The URL is a fixed host plus landing ordinal, underscore and video id, so
                    // ordinal 3 and id 42 end in "/3_42". The body is the title, the platform line
                    // separator, then this URL.
                    String shareUrl = "http://videos.example/" + LandingpageTypes.VIDEO.getLandingOrdinal()
                            + "_" + mVideo.getId();
                    String shareBody = mVideo.getTitle() + System.getProperty("line.separator") + shareUrl;

                    String shareSubject = getResources().getString(R.string.ytitty_share_video_subject);
                    String chooserText = getResources().getString(R.string.ytitty_share_video_chooser_text);

                    // Subject and chooser title come from string resources, and the API manager
                    // builds the actual share.
                    mApiManager.sharePlainText(getActivity(), shareBody, shareSubject, chooserText);

                    break;

                case VOTE:

                    // Shows a rating dialog only for logged-in users. Its close button and cancel
                    // listener have empty bodies, so either one just dismisses the dialog.
                    if (mApiManager.isUserLoggedIn((CFActivity) getActivity())) {
                        // Inflate the layout for the rating dialog
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.ytitty_rating_video_dialog, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(
                                getActivity().getResources().getString(R.string.ytitty_rate_video_dlg_heading))
                                .setView(view)
                                .setPositiveButton(getString(R.string.generic_close_dialog_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }
                                )
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    }
                    break;
            }
        }
    }
}
