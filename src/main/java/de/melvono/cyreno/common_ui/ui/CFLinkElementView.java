/*
 * Inflates a row layout with a text view and an icon view and exposes both for callers to fill.
 * The icon can also be loaded from a URL through a ResourcesBackend.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;

public class CFLinkElementView extends LinearLayout {

	// Components
	private TextView linkText;
	private ImageView linkIcon;

	public CFLinkElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CFLinkElementView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ui_component_link_element, this, true);

        linkText = (TextView) findViewById(R.id.link_text);
        linkIcon = (ImageView) findViewById(R.id.link_icon);
	}

	/**
	 * A null or empty URL is ignored and the icon stays as inflated. Otherwise the backend
	 * delivers the image through an ImageReceiver bound to linkIcon.
	 */
	public void displayLinkIcon(String logoUrl, ResourcesBackend ic) {
		if (logoUrl != null && logoUrl.length() > 0) {
			ic.retrieveImageResource(logoUrl, new ImageReceiver(linkIcon));
		}
	}

	public TextView getLinkText() {
		return linkText;
	}

	/**
	 * Only the reference held here changes. The inflated view stays in the layout, while later
	 * getLinkText() calls return the new view.
	 */
	public void setLinkText(TextView linkText) {
		this.linkText = linkText;
	}

	public ImageView getLinkIcon() {
		return linkIcon;
	}

	public void setLinkIcon(ImageView linkIcon) {
		this.linkIcon = linkIcon;
	}

}
