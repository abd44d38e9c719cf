/*
 * Shows the agreement text with two phrases turned into clickable links and reports the user's
 * decision to whichever activity started it for a result. The link phrases come from string
 * resources and are matched by patterns built from those same strings. A click on either phrase
 * opens the matching legal page through the registration web view activity. The accept button ends
 * the activity with RESULT_OK and the back button ends it with RESULT_CANCELED, which
 * AuthorizationActivity reads to decide whether to continue.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.LinkifiedTextView;
import de.melvono.cyreno.common_ui.ui.interfaces.LinkifiedTextClickListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OnHidenLinksTextViewClickInterface;
import de.melvono.cyreno.core.CFTrackingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AgreementActivity extends CFActivity implements
		LinkifiedTextClickListener, OnHidenLinksTextViewClickInterface {

	private LinkifiedTextView agreementTxt;
	private View acceptBtn;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);

		acceptBtn = findViewById(R.id.acceptbutton);
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK is the signal AuthorizationActivity waits for under its AGB request
				// code before it continues the chosen Facebook, Google or registration flow.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		agreementTxt = (LinkifiedTextView)findViewById(R.id.agreement);

		// The resource text is compiled as a regular expression, so any regex characters in it
		// change what is matched; onLikifiedTextClick compares against the same strings with
		// equals.
		Pattern datenschutz = Pattern.compile(getResources().getString(R.string.datenschutz));
		Pattern nutzundsb = Pattern.compile(getResources().getString(R.string.nutzundsb));
		List<Pattern> lp = new ArrayList<Pattern>();
		lp.add(datenschutz);
		lp.add(nutzundsb);

		agreementTxt.linkifyTextWithCustomPatterns(getResources().getString(R.string.agreement), lp);
		// Must run after the text is set so the listener and movement method apply to the
		// linkified spans.
		linkifyText(agreementTxt);
	}

	/**
	 * Adds clickable links to various parts of the text
	 * @param comment text view whose text is to be linkified
	 */
	private void linkifyText(LinkifiedTextView comment) {
		comment.setOnLikifiedTextClickListener(AgreementActivity.this);
		MovementMethod m = comment.getMovementMethod();
		// Links only react to touches with a LinkMovementMethod, so one is installed unless it is
		// already there or links are switched off.
		if ((m == null || !(m instanceof LinkMovementMethod)) && comment.getLinksClickable()) {
			comment.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Opens the page belonging to the clicked link in a web view
	 * @see LinkifiedTextClickListener#onLikifiedTextClick
	 */
	@Override
	public void onLikifiedTextClick(View textView, String clickedText) {
		String url = null;
		// Only text exactly equal to one of the two resource strings yields a URL; any other click
		// leaves url null and does nothing.
		if(clickedText.equals(getResources().getString(R.string.datenschutz))) {
			url = "http://www.tvcompanion.example/info/clients/iphone/rechtliches.html#datenschutz";
		} else if(clickedText.equals(getResources().getString(R.string.nutzundsb))) {
			url = "http://www.tvcompanion.example/info/clients/iphone/rechtliches.html#agb";
		}
		if(url != null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			openUrlInWebView(bundle);
		}
	}

	/**
	 * Handles the back button: closes the activity with a cancelled result
	 */
	public void onBackPressed() {
		// RESULT_CANCELED makes the caller skip its flow, so the user stays on the login screen.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void openUrlInWebView(Bundle bundle) {
		// The caller's bundle is changed in place before it becomes the intent extras.
		bundle.putBoolean("showControls", true);
		Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getREGISTRATION_WEBVIEW_ACTIVITY(), this);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Action bar item click triggers its action
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu handling is delegated entirely to the application object.
		return cfApplication.onOptionsItemSelected(this, item);	
	}

	@Override
	public void onResume() {
		super.onResume();
		// log page view event
		CFTrackingHelper.logPageView(this, R.array.open_agreement_activity, null);
	}
}
