/*
 * Splits a title into two text rows by measured width. Words go into the first row while that
 * row's text, measured with its own paint and converted to dp, is at most 200; from the first word
 * that finds it wider, that word and all later ones go into the second row. The constructor
 * inflates the layout and looks up both rows, which setText then fills and shows or hides.
 */
package de.melvono.cyreno.ytitty.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.ytitty.R;

import java.util.StringTokenizer;

public class YTittyVideoTitle extends LinearLayout {

	/**
	 * The limit is in dp and is checked before each word is appended, so the first row can end
	 * wider than 200 dp. For example, a row at 190 dp still takes the next word whatever its
	 * length.
	 */
	private static final int FIRST_LINE_MAX_LENGTH = 200;

	private TextView firstLine;
	private TextView secondLine;

	public YTittyVideoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ytitty_video_title_widget, this);
		firstLine = (TextView) findViewById(R.id.first_title_row);
		secondLine = (TextView) findViewById(R.id.second_title_row);
	}

	public void setText(String title) {
		if (title != null) {
			StringTokenizer tk = new StringTokenizer(title);
			boolean useSecondLine = false;
			String firstLineString = "";
			String secondLineString = "";
			while (tk.hasMoreTokens()) {
				if (useSecondLine == false) {
					// first line
					if (CFUtils.convertPixelsToDp(firstLine.getPaint().measureText(firstLineString), getContext()) <= FIRST_LINE_MAX_LENGTH) {
						// Every token gets a trailing space, so both rows always end with one. An
						// empty or blank title yields no tokens: the first row is shown with empty
						// text and the second is hidden.
						firstLineString += tk.nextToken() + " ";
					} else {
						// The flag is never reset, so once one word spills over, every later word
						// also goes to the second row.
						useSecondLine = true;
						secondLineString += tk.nextToken() + " ";
					}
				} else {
					// second line
					secondLineString += tk.nextToken() + " ";
				}
			}
			firstLine.setText(firstLineString);
			firstLine.setVisibility(View.VISIBLE);
			if (useSecondLine == true) {
				secondLine.setText(secondLineString);
				secondLine.setVisibility(View.VISIBLE);
			} else {
				secondLine.setVisibility(View.GONE);
			}
		} else {
			// A null title hides both rows without changing their text.
			firstLine.setVisibility(GONE);
			secondLine.setVisibility(GONE);
		}
	}
}
