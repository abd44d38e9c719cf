/*
 * Hosts either the login or the register fragment, chosen by the "type" value in the "params"
 * bundle, and starts Facebook, Google or own-account sign-in. Facebook, Google and own
 * registration first open AgreementActivity for a result; authType remembers which was chosen so
 * onActivityResult can continue that flow only when the agreement returns RESULT_OK. Own-account
 * login skips the agreement and calls the login fragment directly. Facebook sign-in ends in a
 * background task that registers the profile with the bound service, while picture results from
 * the camera or gallery are forwarded to the register fragment. The type, goBack and authType
 * values are written back into params on save and read again in onCreate.
 */
package de.melvono.cyreno.common_ui.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.CFPictureFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.fragment.NewLoginFragment;
import de.melvono.cyreno.common_ui.ui.fragment.NewRegisterFragment;
import de.melvono.cyreno.common_ui.ui.interfaces.AuthorizationButtonsInterface;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.BackendResponse;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Hosts the login or register fragment. Facebook, Google and Cyreno registration first pass
 * through AgreementActivity. The chosen type is kept in authType so the agreement result can
 * continue that flow.
 */
public class AuthorizationActivity extends CFActivity implements View.OnClickListener,
AuthorizationButtonsInterface {
	
	/**
	 * Constants are stored by name() under "authType" and read back with Enum.valueOf, which
	 * throws for a name that no longer exists, so renaming a constant breaks bundles written
	 * earlier.
	 */
	public enum AuthorizationType {
		FACEBOOK,
		GOOGLE,
		COUCHFUNKLOGIN,
		COUCHFUNKREGISTER
	}
	
	private Facebook 				facebook;
	/**
	 * Request codes for startActivityForResult. They must stay distinct from each other and from
	 * CFPictureFragment's PICK_FROM_CAMERA, CROP_FROM_CAMERA and PICK_FROM_FILE, which are handled in
	 * onActivityResult.
	 */
	private static final int 		REQUEST_LOGIN_FB  = 10914;
	private static final int 		AGB  = 45645;
	private Bundle 					mInitBundle;
	/**
	 * Read from the "action" key; when true, a successful Facebook sign-in also opens the user
	 * settings screen.
	 */
	private boolean 				goBack;
	private int 					type;
	private FragmentManager 		fragmentManager;
	public ProgressDialog 			progressDialog;
	private AuthorizationType 		authType;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the fade animation for the transition into this activity.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.authorization_activity);
		View fbLogin = findViewById(R.id.facebookbutton);
		View googleLogin = findViewById(R.id.googlebutton);
		
		
		//init listeners
		fbLogin.setOnClickListener(this);
		googleLogin.setOnClickListener(this);
		// getting data on which fragment to show
		if(savedInstanceState != null) {
			// After recreation the values come from the bundle that onSaveInstanceState stored,
			// not from the intent.
			mInitBundle = savedInstanceState.getBundle("params");
			String s = null;
        	// A bundle without "authType" falls back to COUCHFUNKLOGIN, the flow that never opens
        	// the agreement.
        	if (mInitBundle.getString("authType") != null) {
        		s = mInitBundle.getString("authType");
            } else {
            	s = AuthorizationType.COUCHFUNKLOGIN.name();
            }
			authType = Enum.valueOf(AuthorizationType.class, s);
			// A missing "type" key reads as 0; getCorrespondingFragment shows the login fragment
			// for any value other than REGISTER.
			type = mInitBundle.getInt("type");
			goBack = mInitBundle.getBoolean("action");
		} else {
			// The starting intent must carry a "params" bundle; without it mInitBundle is null and
			// the next line fails.
			mInitBundle = getIntent().getExtras().getBundle("params");
			String s = null;
			if (mInitBundle.getString("authType") != null) {
        		s = mInitBundle.getString("authType");
            } else {
            	s = AuthorizationType.COUCHFUNKLOGIN.name();
            }
			authType = Enum.valueOf(AuthorizationType.class, s);
			type = mInitBundle.getInt("type");
			goBack = mInitBundle.getBoolean("action");
		}
		// Runs on every create, including after rotation, so replace puts a fresh fragment in the
		// holder in place of any one the manager restored.
		getCorrespondingFragment(type);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save data when changing orientation
		
		mInitBundle.putInt("type", type);
		mInitBundle.putBoolean("action", goBack);
		// Writing into mInitBundle itself means the restored params hold the current choice, for
		// example GOOGLE after the user tapped that button.
		mInitBundle.putString("authType", authType.name());
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the login or register fragment depending on the given type
	 * @param type NewLoginPageActivity.REGISTER for register, anything else for login
	 */
	private void getCorrespondingFragment(int type) {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		CFFragment fragment;
		String tag;

		// The tags, LOGIN and REGISTER as text, are how loginViaCyreno, registerViaCyreno and
		// onActivityResult find these fragments. A tag changed here must be changed there too.
		switch(type) {
			// login
			case NewLoginPageActivity.LOGIN:
				fragment = new  NewLoginFragment();
				tag = String.valueOf(NewLoginPageActivity.LOGIN);
				break;
			// register
			case NewLoginPageActivity.REGISTER:
				fragment = new NewRegisterFragment();
				tag = String.valueOf(NewLoginPageActivity.REGISTER);
				break;
			default:
				fragment = new  NewLoginFragment();
				tag = String.valueOf(NewLoginPageActivity.LOGIN);
				break;
		}
		// determine in which holder to show this fragment
		fragmentTransaction.replace(
				 R.id.fragmentholder,
				 fragment,
				 tag
		);
		fragmentTransaction.commit();
		// Running the transaction at once makes the fragment findable by tag right away, which
		// loginViaCyreno and registerViaCyreno rely on.
		fragmentManager.executePendingTransactions();
	}

	/**
	 * login via facebook
	 */
	private void loginViaFacebook() {
			String fbId = getResources().getString(R.string.facebook_app_id);
			String[] fbPermissions = getResources().getStringArray(R.array.facebook_permissions);
	
			// A new instance replaces the field on each call; the REQUEST_LOGIN_FB branch and
			// FBRegisterUserTask both use this field, so this method must run first.
			facebook = new Facebook(fbId);

			facebook.authorize(this, fbPermissions, -1, new Facebook.DialogListener() {

				@Override
				public void onComplete(Bundle values) {
					if(this != null){
						// Backend registration runs in an AsyncTask so the Graph request and
						// service call stay off the UI thread.
						FBRegisterUserTask fbCfRegister = new FBRegisterUserTask(AuthorizationActivity.this);
						fbCfRegister.execute();

						Log.d("FB info", "new login = = = =");
					}
				}

				@Override
				public void onFacebookError(FacebookError e) {
					Log.d("Login Settings", e.getLocalizedMessage());
					if(this != null)
						Toast.makeText(
						AuthorizationActivity.this, e.getLocalizedMessage(),
						Toast.LENGTH_LONG)
						.show();
				}

				@Override
				public void onError(DialogError e) {
					Toast.makeText(
					AuthorizationActivity.this, e.getLocalizedMessage(),
					Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
				}
			});
	}
	
	private void loginViaGoogle() {
		GoogleUserInitTask initGoogle = new GoogleUserInitTask(this);
		initGoogle.execute();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.facebookbutton) {
			onAuthorizationViaClick(AuthorizationType.FACEBOOK);
		}else if(v.getId() == R.id.googlebutton) {
			onAuthorizationViaClick(AuthorizationType.GOOGLE);
		}
	}
	
	public boolean isGoBack() {
		return this.goBack;
	}

	/**
	 * This method listens to the result of a called external activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case AGB:
					// Any other result code, such as RESULT_CANCELED from the back button, ends
					// the flow with the user still on this screen.
					if (resultCode == RESULT_OK) {
						
						switch(authType) {
							case FACEBOOK : {
								loginViaFacebook();
								break;
							}
							case GOOGLE : {
								loginViaGoogle();
								break;
							}
							// onAuthorizationViaClick never opens the agreement for this type, so
							// reaching here means authType was not set by a button that needs it.
							case COUCHFUNKLOGIN : {
								// hier passiert nichts, da der Login keine AGBs öffnet
								Log.e(TAG, "Should not return with auth type COUCHFUNKLOGIN");
								break;
							}
							case COUCHFUNKREGISTER : {
								registerViaCyreno();
								break;
							}
							default : {
								break;
							}
						}
					}
				break;
			// FACEBOOK
			case REQUEST_LOGIN_FB:
				if (resultCode == RESULT_OK) {
					Log.d("REQUEST CODE", requestCode+" ");
					Log.d("RESULT CODE", resultCode+" ");
					// Passes the result to the Facebook instance created in loginViaFacebook,
					// which finishes the authorization and calls the listener given there.
					facebook.authorizeCallback(requestCode, resultCode, data);
				}
				break;
				// CAMERA: picked from camera
				case CFPictureFragment.PICK_FROM_CAMERA:
					if (resultCode == RESULT_OK) {
						// Picture results are only handled while the register fragment is showing,
						// since the lookup by the REGISTER tag returns that fragment only then.
						NewRegisterFragment fragment = (NewRegisterFragment)fragmentManager.findFragmentByTag(String.valueOf(NewLoginPageActivity.REGISTER));
						fragment.onResultPICK_FROM_CAMERA(data);
					}
				break;
				// CAMERA: cropped
				case CFPictureFragment.CROP_FROM_CAMERA:
					if (resultCode == RESULT_OK) {
						NewRegisterFragment fragment = (NewRegisterFragment)fragmentManager.findFragmentByTag(String.valueOf(NewLoginPageActivity.REGISTER));
						fragment.onResultCROP_FROM_CAMERA(data);
					}
				break;
				// FILE
				case CFPictureFragment.PICK_FROM_FILE:
					if (resultCode == RESULT_OK) {
						NewRegisterFragment fragment = (NewRegisterFragment)fragmentManager.findFragmentByTag(String.valueOf(NewLoginPageActivity.REGISTER));
						fragment.onResultPICK_FROM_FILE(data);
					}
				break;
		}
	}

	/**
	 * 
	 * @see AuthorizationButtonsInterface#onAuthorizationViaClick(AuthorizationType)
	 */
	public void onAuthorizationViaClick(AuthorizationType type) {
		// Stored before dispatch because the agreement result arrives later in onActivityResult,
		// which reads authType to pick the flow.
		authType = type;
		switch(type) {
			case FACEBOOK : {
				openAGB();
				break;
			}
			case GOOGLE : {
				openAGB();
				break;
			}
			case COUCHFUNKLOGIN : {
				loginViaCyreno();
				break;
			}
			case COUCHFUNKREGISTER : {
				openAGB();
				break;
			}
			default : {
				break;
			}
		}
		
	}

	private void loginViaCyreno() {
		// Requires the login fragment to be the one in the holder; it is found by the same tag
		// getCorrespondingFragment used.
		NewLoginFragment fragment = (NewLoginFragment)fragmentManager.findFragmentByTag(String.valueOf(NewLoginPageActivity.LOGIN));
		fragment.startProcess();
		
	}

	private void registerViaCyreno() {
		NewRegisterFragment fragment = (NewRegisterFragment)fragmentManager.findFragmentByTag(String.valueOf(NewLoginPageActivity.REGISTER));
		fragment.startProcess();
		
	}

	private void openAGB() {
		// open AGB (AgreementActivity)
		Intent naviIntent = cfApplication.getIntentHelper().getIntent(cfIntentHelper.getAGREEMENT_ACTIVITY(), this);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an AgreementActivity already on the stack and removes the
		// activities above it.
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The AGB request code routes the accept or cancel result back into the AGB branch of
		// onActivityResult.
		startActivityForResult(naviIntent, AGB);
	}

	
	/**
	 *	AsyncTask used to register user using facebook
	 *
	 */
	private class FBRegisterUserTask extends AsyncTask<Void, Void, BackendResponse> {
		private Dialog progressDialog;
		private Activity context;
		
		public FBRegisterUserTask(Activity context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Show progress dialog
			progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.warten));
		}

		@Override
		protected BackendResponse doInBackground(Void... params) {
			CFTrackingHelper.logEvent(this.context, R.array.user_logged_in_using_facebook, null);
			// A default response with error code -1 is returned when any step fails, so
			// onPostExecute still dismisses the dialog and reports the failure.
			BackendResponse response = new BackendResponse();
			response.setError_code(-1);
			try {
				// Fetches the signed-in Facebook profile, takes its id, and registers that id with
				// the access token through the bound service.
				String s = facebook.request("me");
				String profileId = Util.parseJson(s).getString("id");
				response = mBoundService.registerViaFacebook(profileId, facebook.getAccessToken());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(BackendResponse response) {
			super.onPostExecute(response);
			// Get response
			progressDialog.dismiss();
			// Error code 0 counts as success; the default -1 or any backend error code shows a
			// toast and returns without finishing.
			if(response.getError_code() == 0){
				Log.d(TAG, "success = " + response.getMessage());
			} else {
				Log.d(TAG, "success = " + response.getMessage());
				// A failed registration keeps this screen open, as a failed Google login does.
				Toast.makeText(context, R.string.errorSmth, Toast.LENGTH_SHORT).show();
				return;
			}
			// open profile if flag allowed
			if(isGoBack()) {
	            // The current user's email and id from the bound service are passed so the
	            // settings screen can show that account.
	            Intent i = cfIntentHelper.getIntent(cfIntentHelper.getUSER_SETTINGS(), context);
	            i.putExtra("user_email", mBoundService.getCurrentUser().getEmail());
	            i.putExtra("user_id", mBoundService.getCurrentUser().getId());
	        startActivity(i);
			}
			// Finishing with RESULT_OK tells the activity that started this one that sign-in
			// succeeded.
			setResult(RESULT_OK);
			context.finish();
		}
	}

	/**
	 * Task used to register and authorize user with google
	 */
	private class GoogleUserInitTask extends AsyncTask<Void, Void, Void> {
		private Activity context;
		
		public GoogleUserInitTask(Activity activity){
			this.context = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			CFTrackingHelper.logEvent(this.context, R.array.user_logged_in_using_google, null);
			// The service drives Google sign-in and reports back through this listener; success
			// opens user settings, sets RESULT_OK and finishes, while failure only shows a toast
			// and keeps the screen open.
			mBoundService.loginViaGoogle(AuthorizationActivity.this, new LoginActionListener() {
				@Override
				public void onLoginSuccess(BackendResponse response) {
					Toast.makeText(AuthorizationActivity.this, "Google login success " + response.getMessage(), Toast.LENGTH_SHORT).show();
					// open profile
					Intent i = cfIntentHelper.getIntent(cfIntentHelper.getUSER_SETTINGS(), getApplicationContext());
		            i.putExtra("user_email", mBoundService.getCurrentUser().getEmail());
		            i.putExtra("user_id", mBoundService.getCurrentUser().getId());
		            startActivity(i);
		            setResult(RESULT_OK);
		            finish();
				}
				@Override
				public void onLoginFailed(BackendResponse response) {
					Log.d("Google login failed ", response.getMessage());
					Toast.makeText(AuthorizationActivity.this, "Google login failed " + response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		}

	}
}
