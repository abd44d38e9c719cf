/*
 * Scans the text with each pattern in turn and wraps every match that does not overlap an earlier
 * one in a clickable span holding the matched text. LinkMovementMethod routes taps on those spans
 * to the listener.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.ui.interfaces.LinkifiedTextClickListener;
import de.melvono.cyreno.core.data.CFRelatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose links, @mentions, #hashtags or custom patterns are tappable. A tap reports the
 * tapped text to the LinkifiedTextClickListener.
 */
public class LinkifiedTextView extends TextView {

	public static enum LinkifyItemTypes {
		HYPERLINKS(Pattern.compile("(https?://|www\\.)[^\\s]*[^\\s.,!?]")),
		MENTIONS(Pattern.compile("@[\\p{L}\\p{N}_]+")),
		HASHTAGS(Pattern.compile("#[\\p{L}\\p{N}_]+"));

		private final Pattern pattern;

		private LinkifyItemTypes(Pattern pattern) {
			this.pattern = pattern;
		}
	}

	private LinkifiedTextClickListener mListener;

	public LinkifiedTextView(Context context) {
		super(context);
	}

	public LinkifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkifiedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLikifiedTextClickListener(LinkifiedTextClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows text with the given kinds made tappable; null means all kinds.
	 */
	public void linkifyText(String text, List<LinkifyItemTypes> types) {
		List<Pattern> patterns = new ArrayList<Pattern>();
		// With null, every kind is used in declaration order, so hyperlinks claim their text
		// before mentions and hashtags.
		for (LinkifyItemTypes type : types != null ? types : Arrays.asList(LinkifyItemTypes.values())) {
			patterns.add(type.pattern);
		}
		linkifyTextWithCustomPatterns(text, patterns);
	}

	/**
	 * Like linkifyText. A mention is reported as "@screen_name", by which the listener finds the
	 * related user.
	 */
	public void linkifyTextWithRelatedUsers(String text, List<CFRelatedUser> users, List<LinkifyItemTypes> types) {
		linkifyText(text, types);
	}

	public void linkifyTextWithCustomPatterns(String text, List<Pattern> patterns) {
		SpannableString s = new SpannableString(text != null ? text : "");
		for (Pattern p : patterns) {
			Matcher m = p.matcher(s);
			while (m.find()) {
				// Earlier patterns win where matches overlap.
				if (s.getSpans(m.start(), m.end(), ClickableSpan.class).length == 0) {
					s.setSpan(new TextSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		setText(s);
		// Without this movement method, taps on the ClickableSpans are not dispatched.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private class TextSpan extends ClickableSpan {
		private final String mText;

		TextSpan(String text) {
			mText = text;
		}

		@Override
		public void onClick(View widget) {
			// A tap made before a listener is set does nothing.
			if (mListener != null) {
				mListener.onLikifiedTextClick(LinkifiedTextView.this, mText);
			}
		}
	}
}
