/*
 * Inflates the same row layout as CFLinkElementView, but into a RelativeLayout, and keeps only its
 * text view. Callers set the text, while the icon view stays as the layout defines it.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;

public class CFProductPlacementLinkView extends RelativeLayout {

	// Components
	private TextView linkText;

	public CFProductPlacementLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CFProductPlacementLinkView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ui_component_link_element, this, true);

        linkText = (TextView) findViewById(R.id.link_text);
	}

	public TextView getLinkText() {
		return linkText;
	}

	/**
	 * Replaces only the stored reference; the inflated text view remains in the layout.
	 */
	public void setLinkText(TextView linkText) {
		this.linkText = linkText;
	}

}
