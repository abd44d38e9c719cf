/*
 * Shows and edits the signed-in user's profile settings: nickname, bio, email and avatar, plus
 * logout, account deletion, password change, and dialogs for Twitter and iWatch options. Blocking
 * service calls run on worker threads (InitPageThread, LogoutThread, DeleteAccThread,
 * ChangePswdThread), which report back to the shared handler with integer message codes. Delete
 * and password results pass through the public response field. Nickname and bio edits are buffered
 * in the activity's private preferences by SettingsListener and flagged by isChangesPerformed.
 * onPause and onDestroyView send these edits with UpdateUserInfoOnCloseTask and clear the buffer,
 * while toggle options are written straight to the bound service's user preferences.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.melvono.cyreno.common_ui.CFPictureFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

public class UserSettingsFragment extends CFPictureFragment  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * The form container and the loading indicator swap visibility: initPage shows the indicator,
	 * and handler message 3 shows the form.
	 */
	private View mLayoutContainer;
	private View mLoadingIndicator;

	/**
	 * Holds the result of the last delete-account or change-password call. The worker thread
	 * writes it before posting message 1 or 0, and the handler reads it after that message
	 * arrives.
	 */
	public BackendResponse response;
	private TextView email;
	private EditText nickname;
	private EditText bio;

	/**
	 * Row that opens the Twitter options dialog. It stays non-clickable from onCreateView until
	 * InitPageThread posts a runnable that enables it.
	 */
	private View twsettings;

	/**
	 * Assigned only when the iWatch options dialog is built in onClick, so it is null until that
	 * dialog has been opened once; onResume re-syncs it from the stored preference when present.
	 */
	private ToggleButton iWatchPost;

	private CompoundButton iWatchDoNotAsk;
	private View iWatchOptionsBtn;
	private View logoutBtn;
	private View deleteBtn;
	private View changePswdBtn;
	private ImageView badge;

	/**
	 * A single shared progress dialog: each worker thread's constructor replaces it, and the
	 * handler and lifecycle callbacks dismiss whichever one is current.
	 */
	private ProgressDialog progressDialog;

	protected ResourcesBackend mImageManager;

	private String userEmail;
	private CFUser currentUser;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Reassigned each time the Twitter dialog is built. The login listeners check these for null
	 * because a connect started from the iWatch prompt can finish before that dialog has ever
	 * existed.
	 */
	private ToggleButton twConnected;
	private ViewGroup mFavTweetsSettingsView;

	/**
	 * True once SettingsListener has buffered a nickname or bio edit. It is reset in onCreateView
	 * and after pending edits are sent in onPause or onDestroyView.
	 */
	private boolean isChangesPerformed;

	private static final int TWITTER_CONNECTED = 12345;

	/**
	 * Activity-private preferences used as a scratch buffer for unsent edits under
	 * USER_SCREEN_NAME and USER_BIO; cleared in onCreate and after each send.
	 */
	private SharedPreferences updatePreferences;

	private static final String USER_BIO = "bio";
	private static final String USER_SCREEN_NAME = "screen_name";

	private AlertDialog dialog;

	private ToggleButton twVisibilityToggleBtn;
	private Button twVisibilityBtn;
	private boolean twVisibilitValue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");


		// Clearing here discards anything buffered by an earlier instance, so only edits made
		// while this fragment lives can be sent.
		updatePreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		updatePreferences.edit().clear().commit();



		Bundle b = getArguments();
		// Missing arguments give an empty address rather than null.
		userEmail = b != null ? getArguments().getString("user_email") : "";

		// Image backend used later by InitPageThread to load the user's avatar into the badge.
		mImageManager = new ResourcesBackendFactory(getActivity()).createBackend();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanse) {
		Log.d(TAG, "onCreateView");
		// The text watchers are attached only after InitPageThread fills the fields, so loading
		// the stored values does not set this flag.
		isChangesPerformed = false;
		View  view = inflater.inflate(R.layout.user_settings_fragment, container, false);

		mLayoutContainer = view.findViewById(R.id.user_settings_scroller);
		mLoadingIndicator = view.findViewById(R.id.loading_indicator);

		email      = (TextView) view.findViewById(R.id.email);
		nickname   = (EditText) view.findViewById(R.id.nickname);
		bio        = (EditText) view.findViewById(R.id.bio);

		twsettings = view.findViewById(R.id.twsettings);
		iWatchOptionsBtn = view.findViewById(R.id.iWatchOptions);
		iWatchOptionsBtn.setOnClickListener(this);

		logoutBtn = view.findViewById(R.id.logoutBtn);
		deleteBtn = view.findViewById(R.id.deleteAcc);
		changePswdBtn = view.findViewById(R.id.changePswd);

		badge = (ImageView)view.findViewById(R.id.quickContactBadge1);
		// A picture already held in photo is shown right away instead of waiting for the avatar
		// download.
		if(photo != null)
			badge.setImageBitmap(photo);




		// View.setOnClickListener makes a view clickable, so the setClickable(false) for
		// twsettings below must come after this line to keep the row disabled while loading.
		twsettings.setOnClickListener(this);
		// Logout is enabled by handler message 3, and the Twitter row by a runnable posted from
		// InitPageThread.
		logoutBtn.setEnabled(false);
		deleteBtn.setClickable(false);
		changePswdBtn.setClickable(false);
		twsettings.setClickable(false);

		logoutBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		changePswdBtn.setOnClickListener(this);



		// Done on the bio keyboard moves focus to the email field and hides the soft keyboard.
		// Returning true consumes the action; any other action falls through to default handling.
		bio.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					email.requestFocus();
					imm.hideSoftInputFromWindow(bio.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		// Starts the asynchronous load; this view is returned before the user data arrives.
		initPage();

		deleteBtn.setClickable(true);
		changePswdBtn.setClickable(true);

		return view;
	}


	@Override
	public void onFragmentInitAfterServiceConnection() {
		Log.d(TAG, "onFragmentInitAfterServiceConnection");
	}

	@Override

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView twitter connected: " + mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED));
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		Log.d(TAG, isChangesPerformed + " onDestroyView ");
		// onPause normally runs before onDestroyView and resets the flag, so this branch only
		// fires if edits were made after the last pause.
		if(isChangesPerformed) {
			String screenName = updatePreferences.getString(USER_SCREEN_NAME, "");
			String bio = updatePreferences.getString(USER_BIO,  "");
			if(mBoundService!= null) {
				// Uses the application context because the task's toast may appear after this
				// fragment's activity is gone. With no bound service, the buffer is still cleared
				// below, so the edits are dropped.
				new UpdateUserInfoOnCloseTask(getActivity().getApplicationContext(), screenName, null, null, bio).execute();
			}
			updatePreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			updatePreferences.edit().clear().commit();
			isChangesPerformed = false;	
		}
		// Runs on every view teardown, whether or not any field changed.
		sendAvatar();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach");
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause ");

		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		Log.d(TAG, isChangesPerformed + " changes onPause ");
		// Same flush as in onDestroyView; since onPause usually comes first, this is where
		// buffered edits are normally sent.
		if(isChangesPerformed) {

			String screenName = updatePreferences.getString(USER_SCREEN_NAME, "");
			String bio = updatePreferences.getString(USER_BIO,  "");
			if(mBoundService!= null) {
				new UpdateUserInfoOnCloseTask(getActivity().getApplicationContext(), screenName, null, null, bio).execute();
			}
			updatePreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			updatePreferences.edit().clear().commit();	
			isChangesPerformed = false;	
		}
		sendAvatar();
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Re-reads the stored repost flag, which the iWatch prompt may have changed, whenever the
		// toggle exists and a service is bound.
		if(iWatchPost != null && mBoundService != null)
			iWatchPost.setChecked(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST));
		if (photo != null && badge != null)
			badge.setImageBitmap(photo);
	}


	/**
	 * Hides the form behind the loading indicator and fetches the user on a worker thread.
	 * InitPageThread fills the views through post() and sends message 3 to reveal the form.
	 */
	private void initPage() {


		mLayoutContainer.setVisibility(View.GONE);
		mLoadingIndicator.setVisibility(View.VISIBLE);

		InitPageThread thrd = new InitPageThread(handler);
		thrd.start();
	}

	/**
	 * One click handler for the page buttons and every dialog control, dispatched by view id. The
	 * connected state is read once up front from the stored preference; the Twitter dialog and the
	 * iWatch repost toggle use it.
	 */
	@Override
	public void onClick(View v) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		boolean isTWConnected = mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED);
		if(v.getId() == R.id.closePage) {
			// Removes this fragment and then closes the hosting activity.
			getActivity().getSupportFragmentManager().beginTransaction().remove(UserSettingsFragment.this).commit();
			getActivity().finish();
		} else if(v.getId() == R.id.logoutBtn) {

			// LogoutThread's constructor shows the progress dialog, and completion arrives as
			// message 5.
			new LogoutThread(handler).start();

		} else if(v.getId() == R.id.twsettings) { //SHOW TW settings Dialog
            // The dialog is rebuilt on every click, and twConnected and mFavTweetsSettingsView
            // point at the new views so later connect results update the visible dialog.
            View viewW = inflater.inflate(R.layout.twitter_settings, null);

            twConnected = (ToggleButton) viewW.findViewById(R.id.twconnected);
            twConnected.setChecked(isTWConnected);
            twConnected.setOnClickListener(this);

            ToggleButton favourOnTwitterBtn = (ToggleButton) viewW.findViewById(R.id.settings_favour_on_twitter_button);
            ToggleButton favourDontAskBtn = (ToggleButton) viewW.findViewById(R.id.settings_favour_dont_ask_button);
            favourOnTwitterBtn.setOnClickListener(this);

            mFavTweetsSettingsView = (ViewGroup) viewW.findViewById(R.id.settings_favour_tweets_setting);
            // Favourite-tweet options are shown only while connected; the connect and disconnect
            // branches below toggle the same section.
            if (!isTWConnected)
                mFavTweetsSettingsView.setVisibility(View.GONE);

            favourDontAskBtn.setOnClickListener(this);

            if (mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_FAVOUR_ON))
                favourOnTwitterBtn.setChecked(true);
            if (mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_FAVOUR_DONT_ASK))
                favourDontAskBtn.setChecked(true);

			new AlertDialog.Builder(getActivity()).setTitle(getActivity().getResources().getString(R.string.twOptions)).setView(viewW).setPositiveButton(getString(R.string.generic_close_dialog_label),
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int whichButton) {
																	// User clicked OK, do nothing
																}          
				}).show();
			v.setClickable(true);
		} else if(v.getId() == R.id.twconnected) { // TW CONNECT/DISCONNECT

			ToggleButton twit = (ToggleButton)v;
			// A ToggleButton has already flipped when onClick runs, so unchecked means the user
			// asked to disconnect and checked means connect.
			if(!twit.isChecked()) {
				Log.d("UserSettings-twitter !checked", twit.isChecked() + " ");

				progressDialog = ProgressDialog.show(getActivity(), "", this.getResources().getString(R.string.warten));

				// Disconnect runs off the UI thread, and the favourites section is hidden
				// immediately without waiting for it to finish.
				new Thread() {
					public void run() {


						mBoundService.disconnectTwitter();
						progressDialog.dismiss();

					}
				}.start();

                if (mFavTweetsSettingsView != null)
                    mFavTweetsSettingsView.setVisibility(View.GONE);

			} else {
				Log.d("UserSettings-twitter checked", twit.isChecked() + " ");
				new Thread() {
					public void run() {

						// The connect result arrives through the listener, which checks or
						// unchecks twConnected and shows or hides the favourites section to match.
						mBoundService.connectToTwitter(getActivity(), new LoginActionListener() {

							@Override
							public void onLoginSuccess(BackendResponse response) {
								Log.d(TAG, "onLoginSuccess "  + mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED));
								if(twConnected != null)
									twConnected.setChecked(true);

                                if (mFavTweetsSettingsView != null)
                                    mFavTweetsSettingsView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoginFailed(BackendResponse response) {
								Log.d(TAG, "onLoginFailed "  + mBoundService.getUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED));
								if(twConnected != null)
									twConnected.setChecked(false);

                                if (mFavTweetsSettingsView != null)
                                    mFavTweetsSettingsView.setVisibility(View.GONE);
							}

						});	

					}
				}.start();
			}

			v.setClickable(true);

		} else if(v.getId() == R.id.deleteAcc) {


			// The typed password goes to DeleteAccThread. Its result comes back as message 1:
			// success opens the first-login screen and finishes this activity, and failure shows
			// the response message.
			View view = inflater.inflate(R.layout.delete_account_dialog, null);
			final EditText input = (EditText) view.findViewById(R.id.pswd);
			new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.userdeleteAcc)).setView(view).setPositiveButton(getString(R.string.userdeleteAcc),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable value = input.getText(); 

							DeleteAccThread dthr = new DeleteAccThread(handler, value.toString());
							dthr.start();

							InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(input.getWindowToken(), 0);

						}
					}).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(input.getWindowToken(), 0);
						}
					}).show();

		} else if(v.getId() == R.id.changePswd) {

			View workingView = inflater.inflate(R.layout.changepass, null);

			final EditText oldPswd = (EditText) workingView.findViewById(R.id.oldPswd);
			final EditText newPswd = (EditText) workingView.findViewById(R.id.newPswd);
			final EditText newPswdW = (EditText) workingView.findViewById(R.id.newPswdW);

			// The positive listener passed to the builder is empty. The real handler is attached
			// in onShow below and replaces the default one, so a mismatch keeps the dialog open
			// instead of closing it.
			final AlertDialog d = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.userPswdChange)).setView(workingView).setPositiveButton(getString(R.string.userPswdChange),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {     

						}
					}).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(oldPswd.getWindowToken(), 0);
						}
					}).create();


			d.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {

					// The dialog's buttons exist only once it has been created and shown, which is
					// why the listener is set here.
					Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Editable oldValue = oldPswd.getText();
							Editable newValue = newPswd.getText();
							Editable newValueW = newPswdW.getText();

							// Rejects an empty new password or a confirmation that differs. For
							// example, new "abc" with confirmation "abd" shows the error toast,
							// clears only the confirmation field and leaves the dialog open. The
							// old password is not checked locally.
							if((newValue.length() == 0) || (!newValue.toString().equals(newValueW.toString())) ) {
								Toast.makeText(getActivity(), getString(R.string.password_wrong_msg), Toast.LENGTH_LONG).show();
								newPswdW.setText("");
							} else {
								// On a match the change runs on ChangePswdThread, and its outcome
								// is shown through message 0.
								ChangePswdThread dthr = new ChangePswdThread(handler, oldValue.toString(), newValue.toString());
								dthr.start();

								InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

								im.hideSoftInputFromWindow(oldPswd.getWindowToken(), 0);
								d.dismiss();

							}


						}
					});

				}
			});

			// Opens the keyboard together with the dialog; a tap outside the dialog does not close
			// it.
			d.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			d.setCanceledOnTouchOutside(false);
			d.show();
			v.setClickable(true);

		} else if(v.getId() == R.id.quickContactBadge1) {
			// The badge receives this click listener from InitPageThread, so picking a picture is
			// possible only after loading reaches that step.
			choosePicture(badge, null);

		} else if(v.getId() == R.id.iWatchOptions) {
			// Builds the iWatch options dialog and keeps its toggles in fields so onResume can
			// refresh iWatchPost. The repost toggle uses the click path below; the don't-ask
			// toggle uses onCheckedChanged.
			View viewTwitter = inflater.inflate(R.layout.iwatch_settings_fragment, null);

			iWatchPost = (ToggleButton) viewTwitter.findViewById(R.id.postiwatch);
			iWatchDoNotAsk = (ToggleButton) viewTwitter.findViewById(R.id.donotask);
			iWatchPost.setChecked(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST));
			iWatchDoNotAsk.setChecked(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK));

			iWatchPost.setOnClickListener(this);
			iWatchDoNotAsk.setOnCheckedChangeListener(this);

			new AlertDialog.Builder(getActivity()).setTitle(getActivity().getResources().getString(R.string.userInfoIwatch)).setView(viewTwitter).setPositiveButton(getString(R.string.generic_close_dialog_label),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {   

							// User clicked OK, do nothing
						}          
				}).show();
			v.setClickable(true);

		} else if(v.getId() == R.id.postiwatch) {

			final ToggleButton twBtn = (ToggleButton) v;
			// Turning repost off is stored at once. Turning it on stores true whether or not the
			// account is connected. When not connected it then asks to connect: No unchecks the
			// toggle and stores false, and Yes starts a connect without changing the stored value.
			if(!twBtn.isChecked()) {
				mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST, twBtn.isChecked());
			} else {

				if(isTWConnected) {
					twBtn.setChecked(true);
					mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST, twBtn.isChecked());

				} else {
					mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST, twBtn.isChecked());

					new AlertDialog.Builder(getActivity())
					.setTitle("Nicht verbunden")
					.setMessage("Du hast Dich noch nicht mit Twitter verbunden. Möchtest Du Dich jetzt mit Twitter verbinden?")
					.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							new Thread() {
								public void run() {

									mBoundService.connectToTwitter(getActivity(), new LoginActionListener() {

										@Override
										public void onLoginSuccess(BackendResponse response) {
											if(twConnected != null)
												twConnected.setChecked(true);

                                            if (mFavTweetsSettingsView != null)
                                                mFavTweetsSettingsView.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoginFailed(BackendResponse response) {
											if(twConnected != null)
												twConnected.setChecked(false);

                                            if (mFavTweetsSettingsView != null)
                                                mFavTweetsSettingsView.setVisibility(View.GONE);
										}

									});	

								}
							}.start();

						}          
					}).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							twBtn.setChecked(false);
							mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST, twBtn.isChecked());

							// User cancelled the dialog
						}
					})
					.create().show();

				}
			}


		} else if(v.getId() == R.id.settings_favour_on_twitter_button) {

            // Both favourite toggles write their new state straight into the Twitter preferences.
            mBoundService.putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_FAVOUR_ON, ((ToggleButton) v).isChecked());

        } else if(v.getId() == R.id.settings_favour_dont_ask_button) {

            mBoundService.putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_FAVOUR_DONT_ASK, ((ToggleButton) v).isChecked());

        }

	}



	/**
	 * Shows the progress dialog in its constructor, so it must be created on the UI thread. run()
	 * sends the buffered nickname and bio, which read back as empty strings when nothing was
	 * edited, then logs out and signals message 5.
	 */
	private class LogoutThread extends Thread {
		Handler handler;

		public LogoutThread(Handler h){
			handler = h;
			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.warten));
		}

		public void run() {

			String screenName = updatePreferences.getString(USER_SCREEN_NAME, "");

			String bio = updatePreferences.getString(USER_BIO,  "");

			mBoundService.updateUserInfo(screenName, null, null, bio);

			mBoundService.logout();

			handler.sendEmptyMessage(5);
		} 
	}

	/**
	 * The constructor shows a deleting-account progress dialog. run() stores the service reply in
	 * the shared response field before sending message 1, so the handler reads this call's result.
	 */
	private class DeleteAccThread extends Thread {
		Handler handler;
		String pswd;

		public DeleteAccThread(Handler h, String password){
			handler = h;
			pswd = password;
			progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.deletingaccount), getResources().getString(R.string.warten));
		}

		public void run() {	
			response = mBoundService.deleteAccount(pswd);
			handler.sendEmptyMessage(1);
		} 
	}

	/**
	 * Same pattern as DeleteAccThread: the reply goes into response before message 0 is sent, so
	 * the handler reports this change's outcome.
	 */
	private class ChangePswdThread extends Thread {
		Handler handler;
		String oldPswd;
		String newPswd;

		public ChangePswdThread(Handler h, String oldPassword, String newPassword){
			handler = h;
			oldPswd = oldPassword;
			newPswd = newPassword;		
			progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.changingpswd), getResources().getString(R.string.warten));
		}

		public void run() {
			response = mBoundService.changePassword(oldPswd, newPswd);
			handler.sendEmptyMessage(0);
		} 
	}


	/**
	 * Bound to the looper of the thread that creates the fragment, and handleMessage touches
	 * views. Codes: 0 is password change done, 1 is delete done, 3 is initial load done, 4 is user
	 * without email (no action), and 5 is logout done. Messages arriving after the fragment has no
	 * activity are dropped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if(getActivity() == null) {
				return;
			}
			if(msg.what == 0) {  // CHANGE PASSWORD
				progressDialog.dismiss();
				// An error code of 0 means success; any other code shows the message carried in
				// the response.
				if(response.getError_code() == 0) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.userPswdChangeSuccess), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if(msg.what == 1) {
				progressDialog.dismiss();
				if(response.getError_code() == 0) {

					// After a successful delete, the first-login activity is brought forward and
					// this activity is finished.
					Intent intent  = cfIntentHelper.getIntent(cfIntentHelper.getCFFIRST_LOGIN_ACTIVITY(), getActivity());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					getActivity().finish();	
				} else {
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if(msg.what == 3) { // init
				mLayoutContainer.setVisibility(View.VISIBLE);
				mLoadingIndicator.setVisibility(View.GONE);

				logoutBtn.setEnabled(true);
			} else if(msg.what == 4) {


			} else if(msg.what == 5) {
				progressDialog.dismiss();
				// commitAllowingStateLoss lets the removal proceed even if the activity's state
				// was saved while logout was running.
				getActivity().getSupportFragmentManager().beginTransaction().remove(UserSettingsFragment.this).commitAllowingStateLoss();

				Intent intent  = cfIntentHelper.getIntent(cfIntentHelper.getCFFIRST_LOGIN_ACTIVITY(), getActivity());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().finish();	
			}
		}
	};



	/**
	 * Picks its buffer key from the field's id (nickname or bio); for any other field prefName
	 * stays null. After each edit it stores the field's whole current text, not a delta, and
	 * raises isChangesPerformed.
	 */
	private class SettingsListener implements TextWatcher {

		private EditText textField;
		private String prefName;

		public SettingsListener(EditText v) {
			textField = v;

			if(v.getId() == R.id.nickname)
				prefName = USER_SCREEN_NAME;
			else if(v.getId() == R.id.bio)
				prefName = USER_BIO;
		}

		@Override
		public void afterTextChanged(Editable s) {
			SharedPreferences.Editor editor = updatePreferences.edit();
			editor.putString(prefName, textField.getEditableText().toString());
			editor.commit();
			isChangesPerformed = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Sends buffered profile edits on a background thread. If the reply's error code is 0 it shows
	 * a short toast through the given context; a null reply or any error code shows nothing.
	 */
	private class UpdateUserInfoOnCloseTask extends AsyncTask<Void, Void, BackendResponse> {

		private String screenName;
		private String name;
		private String lastName;
		private String bio;
		private Context context;

		public UpdateUserInfoOnCloseTask(Context context, String screenName, String name, String lastName, String bio) {
			this.context = context;
			this.bio  = bio;
			this.name = name;
			this.lastName = lastName;
			this.screenName = screenName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BackendResponse doInBackground(Void... params) {
			Log.d(TAG, "changes saved");
			return mBoundService.updateUserInfo(screenName, name, lastName, bio);
		}

		@Override
		protected void onPostExecute(BackendResponse result) {
			super.onPostExecute(result);
			if(result != null && result.getError_code() == 0) {
				Toast.makeText(context, context.getResources().getString(R.string.saveChanges), Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Runs the blocking updateCurrentUserInfo call off the UI thread, then posts one runnable per
	 * view to fill or enable it. Message 3, sent last, reveals the form.
	 */
	private class InitPageThread extends Thread {
		Handler handler;

		public InitPageThread(Handler h){
			handler = h;
		}

		public void run() {

			Log.d(TAG, "init pagethread..");


			currentUser = mBoundService.updateCurrentUserInfo();

			// A user without an email sends message 4, which the handler ignores; loading
			// continues either way.
			if(currentUser.getEmail() == null) {
				handler.sendEmptyMessage(4);
			}



			twsettings.post(new Runnable() {
				public void run() {
					twsettings.setClickable(true);
				}
			});



			bio.post(new Runnable() {
				public void run() {
					bio.setText(currentUser.getBio());
					// The watcher is attached only after setText, so loading the stored bio is not
					// counted as an edit.
					bio.addTextChangedListener(new SettingsListener(bio));
				}
			});


			email.post(new Runnable() {

				public void run() {
					email.setText(currentUser.getEmail());

				}
			});



			nickname.post(new Runnable() {

				public void run() {
					String s = (currentUser.getScreen_name() == null || currentUser.getScreen_name().length() == 0) ? currentUser.getEmail() : currentUser.getScreen_name();
					nickname.setText(s);
					nickname.addTextChangedListener(new SettingsListener(nickname));
				}
			});



			badge.post(new Runnable() {
				public void run() {
					// Makes the badge clickable for picture choice. Any exception from starting
					// the image download is printed and ignored, so the rest of the page still
					// loads.
					try {
						badge.setOnClickListener(UserSettingsFragment.this);
						if(currentUser.getAvatar() != null) {
							Log.d(UserSettingsFragment.this.getActivity().getLocalClassName(), currentUser.getAvatar());
							mImageManager.retrieveImageResource(currentUser.getAvatar(), new ImageReceiver(badge));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// For users whose system type is ChatSystemType.FB, the delete and change-password
			// buttons are hidden.
			if(currentUser.getSystemType() == ChatSystemType.FB) {
				deleteBtn.post(new Runnable() {
					public void run() {
						deleteBtn.setVisibility(View.GONE);
					}
				});

				changePswdBtn.post(new Runnable() {
					public void run() {
						changePswdBtn.setVisibility(View.GONE);
					}
				});
			}

			handler.sendEmptyMessage(3);
		}

	}

	/**
	 * Only the iWatch don't-ask toggle is registered here, and its new state is stored as soon as
	 * it changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if(buttonView.getId() == R.id.donotask) {

			mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK, isChecked);

		}


	}
}
