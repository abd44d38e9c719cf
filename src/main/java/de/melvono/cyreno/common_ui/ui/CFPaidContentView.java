/*
 * Renders paid content: a title, a description, a label shown only for the classifieds class, and
 * one CFLinkElementView per link. initView inflates the layout and caches its views.
 * makeViewWithData then fills those views and wires each link to a LinkClickListener, which opens
 * the app's web view activity with that link's URL.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.CFIntentHelper;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.CFApplication;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.melvono.cyreno.core.data.CFPaidContentLink;
import de.cyreno.android.backend.resources.ResourcesBackend;

/**
 * CFPaidContentView is a container for displaying a headline, a text body and multiple links with icons.
 * The links of the {@link CFPaidContent} passed to
 * {@link #makeViewWithData(CFPaidContent, ResourcesBackend, CFIntentHelper)} are added into a LinkContainer.
 * 
 */
public class CFPaidContentView extends RelativeLayout {

	// Components
	private TextView mHeadlineView;
	private TextView mTextBodyView;
	private TextView mClassifiedLabel;
	private ViewGroup mLinkContainer;

	// Data
	private CFPaidContent mPaidContent;
	@SuppressWarnings("unused")
	private CFApplication mApp;

	public CFPaidContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	public CFPaidContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public CFPaidContentView(Context context) {
		super(context);
		initView(null);
	}

	private void initView(AttributeSet attrs) {
		// Keeps mPaidContent non-null before any data arrives.
		mPaidContent = new CFPaidContent();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ui_component_paid_content, this, true);

		mHeadlineView = (TextView) findViewById(R.id.headline);
		mTextBodyView = (TextView) findViewById(R.id.body);
		mClassifiedLabel = (TextView) findViewById(R.id.classified_label);

		mLinkContainer = (ViewGroup) findViewById(R.id.linkContainer);
	}

	/**
	 * Adds headline, content and links to the {@link CFPaidContentView}
	 * 
	 * @param content
	 */
	public void makeViewWithData(CFPaidContent content, ResourcesBackend ic, CFIntentHelper ihs) {
		// Links are appended to mLinkContainer without clearing it, so a second call adds its
		// links after those already shown. getSantaclass() must return a non-null value, because
		// equals is called on it.
		this.mPaidContent = content;

		// Add headline and description text
		mHeadlineView.setText(mPaidContent.getTitle());
		mTextBodyView.setText(mPaidContent.getDescription());
		// This is an exact, case-sensitive match; any other value hides the label.
		if (mPaidContent.getSantaclass().equals("classifieds")) {
			mClassifiedLabel.setVisibility(View.VISIBLE);
		}
		else {
			mClassifiedLabel.setVisibility(View.GONE);

		}
		// Add links
		for (CFPaidContentLink aLink : content.getLinks()) {
			CFLinkElementView linkElement = new CFLinkElementView(getContext());
			linkElement.getLinkText().setText(aLink.getTitle());
			linkElement.setOnClickListener(new LinkClickListener(aLink.getUrl(), ihs));
			// displayLinkIcon skips a null or empty logo URL, leaving the inflated icon.
			linkElement.displayLinkIcon(aLink.getLogo_url(), ic);
			mLinkContainer.addView(linkElement, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Stores the URL for one link, so each row opens its own address.
	 */
	private class LinkClickListener implements View.OnClickListener {

		private String url;
		private CFIntentHelper ihs;

		public LinkClickListener(String url, CFIntentHelper ihs) {
			this.url = url;
			this.ihs = ihs;
		}

		@Override
		public void onClick(View v) {

			// Puts the URL and showControls=true into a Bundle under the extra key "params", where
			// the receiving activity must read them. The activity is started from this view's
			// context.
			Intent i = ihs.getIntent(ihs.getCYRENO_WEB_VIEW_ACTIVITY(), getContext());
			Bundle params = new Bundle();
			params.putString("url", url);
			params.putBoolean("showControls", true);
			i.putExtra("params", params);
			getContext().startActivity(i);
		}
	}



}
