/*
 * Holds a heading and a list of CFLinkElementView rows, each built from a headline, an icon and a
 * click listener. Callers add rows with either addLinkElement variant and then call
 * checkLinkContainerVisibility. That call hides the whole group when it has no more than one
 * child.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;

public class CFLinkGroupView extends LinearLayout {

	private TextView heading;

	public CFLinkGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public CFLinkGroupView(Context context) {
		super(context);
		initView(null);
	}

	/**
	 * When attributes are given, the heading text comes from index 0 of the CFLinkGroup styleable.
	 * The code-only constructor passes null and keeps the layout's own text.
	 */
	public void initView(AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ui_component_link_group, this, true);

        heading = (TextView) findViewById(R.id.heading);

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CFLinkGroup, 0, 0);

			String groupHeadline = a.getString(0);
			if (groupHeadline != null) {
				heading.setText(groupHeadline);
			}
			a.recycle();
		}
	}

	/**
	 * Adds a {@link CFLinkElementView} with a drawable resource as icon to the container.
	 * 
	 * @param headline
	 * @param iconR
	 * @param onCLickListener
	 */
	public void addLinkElement(String headline, int iconR, OnClickListener onCLickListener) {
		CFLinkElementView clev = new CFLinkElementView(getContext());
		clev.setOnClickListener(onCLickListener);
		clev.getLinkText().setText(headline);
		// iconR must be a valid drawable resource id; Resources.getDrawable throws
		// NotFoundException for an unknown id.
		clev.getLinkIcon().setImageDrawable(getResources().getDrawable(iconR));
		addView(clev);
	}

	public void addLinkElement(String headline, String iconUrl, ResourcesBackend ic, OnClickListener onCLickListener) {
		CFLinkElementView clev = new CFLinkElementView(getContext());
		clev.setOnClickListener(onCLickListener);
		clev.getLinkText().setText(headline);
		// The backend fills in the icon through an ImageReceiver bound to the new row's icon view.
		ic.retrieveImageResource(iconUrl, new ImageReceiver(clev.getLinkIcon()));
		addView(clev);
	}

	/**
	 * Makes the {@link CFLinkGroupView} visible if linkelements are childs of CFLinkGroupView.
	 * Must be called after Container is filled with {@link CFLinkElementView}s.
	 */
	public void checkLinkContainerVisibility() {
		// The threshold of one allows for what initView inflated into this layout. If that is a
		// single child, one added row gives a count of 2 and shows the group, and no rows gives 1
		// and hides it.
		if (getChildCount() > 1) {
			heading.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
		}
		else {
			heading.setVisibility(View.GONE);
			setVisibility(View.GONE);
		}
	}

	public TextView getGroupHeadline() {
		return heading;
	}

}
