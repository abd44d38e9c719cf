/*
 * Shows one news item (an article, a Facebook post or a tweet) above the inherited stream list.
 * onCreate reads the item and its type from saved state or arguments, and onCreateView inflates an
 * action panel and a header that matches the type, filling it through one of the create...Layout
 * methods. onViewCreated then attaches that header to the list. The item and type fields are
 * shared state, read by the layout builders and the inner click listeners, and onSaveInstanceState
 * writes them back under the same keys so a recreated fragment finds them.
 */
package de.melvono.cyreno.ytitty.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.CFUIHelper;
import de.melvono.cyreno.common_ui.ui.LinkifiedTextView;
import de.melvono.cyreno.common_ui.ui.interfaces.LinkifiedTextClickListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.core.enums.LandingpageTypes;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.bl.YtittyHelper;
import de.melvono.cyreno.ytitty.data.CFArticleNews;
import de.melvono.cyreno.ytitty.data.CFFacebookNews;
import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.data.CFTwitterNews;
import de.melvono.cyreno.ytitty.ui.YtittyActivity;
import de.melvono.cyreno.ytitty.ui.YtittyStreamFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Relies on the superclass for mListView, mApiManager, cfIntentHelper, mThisCategory and mShow,
 * which this class reads but never assigns.
 */
public class YtittyNewsDetailFragment extends YtittyStreamFragment implements LinkifiedTextClickListener {

	/** The displayed news item */
	private CFNews mNews;

	/** The type of the displayed news item */
	private CFNews.YtittyNewsTypes mNewsType;

	/** Action panel */
	private View mActionPanel;

	/** The news header */
	private View headerView;

	/** Display format for news timestamps */
	private SimpleDateFormat mItemDateFormat;

	/**
	 * Image loader for the header images
	 */
	private ImageManager imageManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageManager = ImageManager.getInstance(getActivity());

		/** Try getting the arguments out of the saved (instanceState) bundle */
		Bundle initBundle;
		// Saved state takes priority over arguments, so a recreated fragment shows the item it
		// last saved; whichever bundle is used must carry both the news_type and news keys.
		if (savedInstanceState != null) {
			initBundle = savedInstanceState;
		} else {
			initBundle = getArguments();
		}

		// Enum.valueOf throws IllegalArgumentException for a name that is not a YtittyNewsTypes
		// constant, and NullPointerException when the key is missing and null is passed.
		mNewsType = CFNews.YtittyNewsTypes.valueOf(initBundle.getString("news_type"));
		mNews = (CFNews) initBundle.getParcelable("news");
		// The pattern comes from a string resource but is applied with the German locale, so month
		// and day names in header timestamps are German whatever the device language.
		mItemDateFormat = new SimpleDateFormat(getResources().getString(R.string.ytitty_list_item_date_format),
				Locale.GERMANY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the list layout, including the action panel container looked up
		// below.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup panelContainer = (ViewGroup) view.findViewById(R.id.action_panel_container);
		// Inflating with a null parent drops the panel root's own layout params, so width and
		// height are given explicitly when it is added.
		mActionPanel = inflater.inflate(R.layout.ytitty_news_detail_action_panel, null);
		panelContainer.addView(mActionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		/** Button for adding a new comment */
		CFActionButton newCommentBtn = (CFActionButton) mActionPanel.findViewById(R.id.action_btn_write);
		newCommentBtn.setOnClickListener(new OnActionButtonClickListener(NewsDetailActionTypes.NEW_COMMENT));

		/** Button to share this news */
		CFActionButton shareVideoBtn = (CFActionButton) mActionPanel.findViewById(R.id.action_btn_share);
		shareVideoBtn.setOnClickListener(new OnActionButtonClickListener(NewsDetailActionTypes.SHARE));

		/**
		 * Header layout generating code
		 */
		switch (mNewsType) {
			case cf_news:
				((YtittyActivity) getActivity()).getSupportActionBar().setTitle(
						getResources().getString(R.string.ytitty_news_article_activity_title));
				// mListView is passed only so the header gets list layout params; false keeps it
				// detached until onViewCreated adds it as a list header.
				headerView = inflater.inflate(R.layout.ytitty_news_article_detail, mListView, false);
				headerView.setClickable(true);
				// headerView must be assigned before each builder runs, because every builder
				// looks up its child views inside it.
				createCyrenoNewsLayout();
				break;
			case fb_news:
				((YtittyActivity) getActivity()).getSupportActionBar().setTitle(
						getResources().getString(R.string.ytitty_news_facebook_activity_title));
				headerView = inflater.inflate(R.layout.ytitty_news_facebook_detail, mListView, false);
				headerView.setClickable(true);
				createFacebookNewsLayout();
				break;
			case tw_news:
				((YtittyActivity) getActivity()).getSupportActionBar().setTitle(
						getResources().getString(R.string.ytitty_news_twitter_activity_title));
				headerView = inflater.inflate(R.layout.ytitty_news_twitter_detail, mListView, false);
				headerView.setClickable(true);
				createTwitterNewsLayout();
				break;
		}

		return view;
	}

	private void createTwitterNewsLayout() {
		// The cast holds only while mNewsType agrees with the class of mNews; a mismatch throws
		// ClassCastException.
		CFTwitterNews twNews = ((CFTwitterNews) mNews);

		LinkifiedTextView message = (LinkifiedTextView) headerView.findViewById(R.id.ytitty_twitter_news_body);
		TextView timestamp = (TextView) headerView.findViewById(R.id.ytitty_twitter_news_timestamp);
		ImageView image = (ImageView) headerView.findViewById(R.id.ytitty_twitter_news_image);

		linkifyText(message, twNews.getText());
		timestamp.setText(mItemDateFormat.format(twNews.getPublished_at()));
		
		// Only the first media entity is shown; with none, the image view is set to GONE so it
		// takes no space in the header.
		if (twNews.getMedia_entities().size() > 0) {
			imageManager.displayImageResized(twNews.getMedia_entities().get(0).getSource(), image);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

	}

	public void createCyrenoNewsLayout() {
		CFArticleNews article = ((CFArticleNews) mNews);

		TextView title = (TextView) headerView.findViewById(R.id.ytitty_article_news_title);
		LinkifiedTextView message = (LinkifiedTextView) headerView.findViewById(R.id.ytitty_article_news_body);
		TextView timestamp = (TextView) headerView.findViewById(R.id.ytitty_article_news_timestamp);
		ImageView image = (ImageView) headerView.findViewById(R.id.ytitty_article_news_image);

		/** Set title */
		if (article.getTitle().length() > 0) {
			title.setText(article.getTitle());
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}

		linkifyText(message, article.getText());
		timestamp.setText(mItemDateFormat.format(article.getPublished_at()));

		// As with the title above, an empty string means "absent": the view is hidden instead of
		// loading an empty URL.
		if (article.getImage().length() > 0) {
			imageManager.displayImageResized(article.getImage(), image);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	public void createFacebookNewsLayout() {
		CFFacebookNews fbNews = ((CFFacebookNews) mNews);

		TextView title = (TextView) headerView.findViewById(R.id.ytitty_facebook_news_title);
		LinkifiedTextView message = (LinkifiedTextView) headerView.findViewById(R.id.ytitty_facebook_news_body);
		TextView timestamp = (TextView) headerView.findViewById(R.id.ytitty_facebook_news_timestamp);
		ImageView source = (ImageView) headerView.findViewById(R.id.ytitty_facebook_news_source);
		ViewGroup linkContainer = (ViewGroup) headerView.findViewById(R.id.ytitty_facebook_news_link_container);
		TextView linkDescription = (TextView) headerView.findViewById(R.id.ytitty_facebook_news_link_description);
		ImageView fullPhoto = (ImageView) headerView.findViewById(R.id.ytitty_facebook_news_photo_full);

		linkifyText(message, fbNews.getMessage());
		timestamp.setText(mItemDateFormat.format(fbNews.getPublished_at()));
		// Counts link-container elements that have content: title, preview picture (non-photo
		// posts only) and description; the container is shown only when this count ends above
		// zero.
		int sourceElemCounter = 0;

		/** Set title */
		if (fbNews.getTitle().length() > 0) {
			title.setText(fbNews.getTitle());
			title.setVisibility(View.VISIBLE);
			sourceElemCounter++;
		} else {
			title.setVisibility(View.GONE);
		}

		// The types are compared by constant name. Photo posts show the full image and open
		// through the media listener; all other posts use the link container with an optional
		// preview picture.
		if (fbNews.getFb_type().name().equals(CFFacebookNews.FacebookNewsType.photo.name())) {
			imageManager.displayImageResized(fbNews.getSource(), fullPhoto);
			fullPhoto.setVisibility(View.VISIBLE);
			linkContainer.setVisibility(View.GONE);
			fullPhoto.setOnClickListener(new OnMediaItemClickListener());
		} else {
			fullPhoto.setVisibility(View.GONE);
			linkContainer.setVisibility(View.VISIBLE);

			if (fbNews.getPicture().length() > 0) {
				source.setVisibility(View.VISIBLE);
				imageManager.displayImageResized(fbNews.getPicture(), source);
				sourceElemCounter++;
			} else {
				source.setVisibility(View.GONE);
			}
		}

		if (fbNews.getDescription().length() > 0) {
			linkDescription.setText(fbNews.getDescription());
			linkDescription.setVisibility(View.VISIBLE);
			sourceElemCounter++;
		} else {
			linkDescription.setVisibility(View.GONE);
		}

		// This overrides the visibility set in the photo branch: a photo post with an empty title
		// but a description ends with a count of 1, so the link container is shown again beside
		// the full photo.
		if (sourceElemCounter > 0) {
			linkContainer.setVisibility(View.VISIBLE);
			linkContainer.setOnClickListener(new OnMediaItemClickListener());
		} else {
			linkContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Only plain hyperlinks are detected, and each linkified view reports its clicks back to this
	 * fragment's onLikifiedTextClick.
	 */
	private void linkifyText(LinkifiedTextView textview, String text) {
		List<LinkifiedTextView.LinkifyItemTypes> linkifyTypes = new ArrayList<LinkifiedTextView.LinkifyItemTypes>();

		linkifyTypes.add(LinkifiedTextView.LinkifyItemTypes.HYPERLINKS);
		textview.linkifyText(text, linkifyTypes);
		textview.setOnLikifiedTextClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The header is added before delegating to the superclass; on older Android versions a
		// ListView accepts header views only before its adapter is set.
		getListView().addHeaderView(headerView);
		getListView().setHeaderDividersEnabled(true);
		// Uses the panel inflated in onCreateView, so this relies on onCreateView having run
		// first.
		CFUIHelper.setRepeatDrawableCompatibility(getActivity(), R.drawable.bg_striped_img, mActionPanel);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys onCreate reads; the cast requires the concrete news class to
		// implement Parcelable.
		outState.putParcelable("news", (Parcelable) mNews);
		outState.putString("news_type", mNewsType.name());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLikifiedTextClick(View textView, String clickedText) {
		/** Handle clicked links */
		if (clickedText.startsWith("http") || clickedText.startsWith("www.")) {
			/** Play youtube links via intent */
			String youtubeID = CFUtils.extractYoutubeIDFromURL(clickedText);
			if (youtubeID.length() > 0) {
				YtittyHelper.playYoutubeVideoViaIntent(getActivity(), youtubeID);
			} else {
				/** Open http links in cyreno webview */
				Bundle webBundle = new Bundle();
				// The web view activity receives its options as a Bundle stored under the params
				// extra.
				webBundle.putString("url", clickedText);
				webBundle.putBoolean("showControls", true);
				webBundle.putBoolean("isDisguised", true);
				Intent webViewIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(),
						getActivity());
				webViewIntent.putExtra("params", webBundle);
				startActivity(webViewIntent);
			}
		}
	}

	/**
	 * Types of action buttons
	 */
	public static enum NewsDetailActionTypes {
		NEW_COMMENT, SHARE
	}

	/**
	 * Click listener for the action panel buttons
	 */
	private class OnActionButtonClickListener implements View.OnClickListener {
		private NewsDetailActionTypes mType;

		public OnActionButtonClickListener(NewsDetailActionTypes type) {
			// valueOf(name()) yields the same constant that was passed in.
			mType = NewsDetailActionTypes.valueOf(type.name());
		}

		@Override
		public void onClick(View v) {
			switch (mType) {
				case NEW_COMMENT:
					// When the user is not logged in the tap does nothing.
					if (mApiManager.isUserLoggedIn((CFActivity) getActivity())) {
						Bundle params = new Bundle();
						// Category and show are superclass fields passed through to the
						// comment-writing activity together with the NEW comment type.
						params.putString("categoryType", mThisCategory);
						params.putString("type", PostCommentType.NEW.name());
						params.putParcelable("show", mShow);
						Intent newCommentIntent = cfIntentHelper.getIntent(
								cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(), YtittyNewsDetailFragment.this.getActivity());
						newCommentIntent.putExtra("params", params);
						startActivity(newCommentIntent);
					}
					break;
				case SHARE:
					/** Provide tracking data */
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("content_type", mNewsType.name());
					CFTrackingHelper.logEvent(getActivity(), R.array.share_content_clicked, params);

					String titleUrl = "";
					String teaserText = "";

					switch (mNewsType) {
						case cf_news:
							// The share URL is the fixed base, then the landing page ordinal for
							// the news kind, an underscore and the news id.
							titleUrl = "http://news-share.example/" + LandingpageTypes.NEWS.getLandingOrdinal() + "_" + mNews.getCyrenoNewsId();
							// Articles use their title as the teaser and fall back to the body
							// text when the title is empty.
							if (((CFArticleNews) mNews).getTitle().length() > 0) {
								teaserText = ((CFArticleNews) mNews).getTitle();
							} else {
								teaserText = ((CFArticleNews) mNews).getText();
							}
							break;
						case fb_news:
							titleUrl = "http://news-share.example/" + LandingpageTypes.FACEBOOK_POST.getLandingOrdinal() + "_" + mNews.getCyrenoNewsId();
							teaserText = ((CFFacebookNews) mNews).getMessage();
							break;
						case tw_news:
							titleUrl = "http://news-share.example/" + LandingpageTypes.TWITTER_POST.getLandingOrdinal() + "_" + mNews.getCyrenoNewsId();
							teaserText = ((CFTwitterNews) mNews).getText();
							break;
						// Any other type shares nothing; the return skips the message building
						// below, though the tracking event has already been logged.
						default:
							return;
					}

					// The 5 matches two one-character line separators plus the three-dot ellipsis.
					// Example: a 30-character URL and a 20-character intro give 140 - (30 + 5 +
					// 20) = 85 teaser characters.
					int allowedTeaserTextLength = 140
							- (titleUrl.length() + 5 + getResources().getString(R.string.ytitty_share_news_msg).length());

					/** Shorten teaser text if message is longer than 140 characters */
					if (teaserText.length() > allowedTeaserTextLength) {
						// Continuing the example, a 100-character teaser is cut to 85 characters
						// plus "...", 88 in all, which keeps the whole message at 140.
						teaserText = teaserText.substring(0, allowedTeaserTextLength) + "...";
					}

					// The message puts the intro text, the teaser and the URL on three separate
					// lines.
					String message = getResources().getString(R.string.ytitty_share_news_msg)
							+ System.getProperty("line.separator") + teaserText + System.getProperty("line.separator")
							+ titleUrl;
					String subject = getResources().getString(R.string.ytitty_share_news_subject);

					mApiManager.sharePlainText(getActivity(), message, subject,
							getResources().getString(R.string.ytitty_share_news_chooser_text));
					break;
			}
		}
	}

	/**
	 * Click listener for the news media items
	 */
	private class OnMediaItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This listener is only attached by createFacebookNewsLayout, to the full photo and
			// the link container.
			switch (mNewsType) {
				case cf_news:
					CFArticleNews news = ((CFArticleNews) mNews);
					break;
				case fb_news:
					CFFacebookNews fbNews = ((CFFacebookNews) mNews);

					switch (fbNews.getFb_type()) {
						case video:
							// Playback starts only when a YouTube ID can be extracted from the
							// source; otherwise the tap does nothing.
							String youtubeID = CFUtils.extractYoutubeIDFromURL(fbNews.getSource());
							if (youtubeID.length() > 0) {
								YtittyHelper.playYoutubeVideoViaIntent(getActivity(), youtubeID);
							}
							break;
						case photo:
							// Photo posts open their source image URL in the web view, using the
							// same option bundle as clicked text links.
							Bundle params = new Bundle();
							params.putString("url", fbNews.getSource());
							params.putBoolean("showControls", true);
							params.putBoolean("isDisguised", true);
							Intent newIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(),
									getActivity());
							newIntent.putExtra("params", params);
							startActivity(newIntent);
							break;
						case link:
							params = new Bundle();
							// Link posts open the linked page rather than the source.
							params.putString("url", fbNews.getLink());
							params.putBoolean("showControls", true);
							params.putBoolean("isDisguised", true);
							newIntent = cfIntentHelper
									.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), getActivity());
							newIntent.putExtra("params", params);
							startActivity(newIntent);
							break;
						// Other Facebook post types ignore the tap.
						default:
							break;
					}

					break;
				default:
					return;
			}

		}
	}
}
