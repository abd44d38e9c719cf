/*
 * Shows a dialog at the bottom of the screen that lets the current user post a "watching" status
 * for a show, with toggles for Twitter repost and "don't ask again" kept as user preferences.
 * onCreate takes the show from saved state or arguments; onCreateView inflates and positions the
 * window, then initPage fills the toggles, avatar and message. Pressing post starts
 * PostIwatchRunnable, which calls mBoundService.postIWatch off the UI thread, stores the result in
 * the shared response field and sends what=1 to handler. handler dismisses the progress dialog
 * and, on error code 0, deactivates the target fragment's button and detaches this fragment.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.melvono.cyreno.common_ui.CFDialogFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.CFActionButton;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFUser;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

public class IWatchDialogFragment extends CFDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CFShow mShow;
	private TextView iwatchMessage;
	private CFUser currentUser;
	private ImageView avatar;
	private ProgressDialog progressDialog;
	/**
	 * Written by the posting thread before it sends what=1, and read by handler only after that
	 * message arrives.
	 */
	public BackendResponse response;
	protected ResourcesBackend mImageManager;
	
	private CFActionButton closeBtn;
	
	private ToggleButton doNotAskSwitcher;
	private Button toLoginBtn;
	private Button postBtn;
	private ToggleButton twitterRepostSwitcher;
	private static final int TWITTER_CONNECTED = 12345;	
	private Fragment parentF;	
	private final String TAG = getClass().getSimpleName();

	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Theme 0 leaves the choice of theme to DialogFragment, so only the frame is removed.
		setStyle(STYLE_NO_FRAME, 0);
		mImageManager = new ResourcesBackendFactory(getActivity()).createBackend();
		// Restored state wins over arguments. On first creation the caller must supply arguments
		// holding a "show" parcelable, otherwise getArguments() is null here.
		if (savedInstanceState!=null){
			mShow =(CFShow)  savedInstanceState.getParcelable("show");				
		} else {
			mShow = (CFShow) getArguments().getParcelable("show");
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reapplies the stored repost choice each time the fragment resumes, so a value changed
		// while it was paused is shown. The null checks skip this before the view exists or while
		// mBoundService is not set.
		if (twitterRepostSwitcher!=null){
			if (mBoundService !=null){
				twitterRepostSwitcher.setChecked(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS,UserManager.USER_IWATCH_REPOST));								
			}
		}
		Log.d(TAG,"onResume");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG,"onCreateView");
		// Inflated with a null parent, so the root's layout params from XML are not applied; the
		// dialog window sets the size.
		View view = inflater.inflate(R.layout.iwatch_dialog_fragment, null);	
		
		closeBtn = (CFActionButton) view.findViewById(R.id.closeDialog);
		postBtn=(Button) view.findViewById(R.id.postIwatchBtn);
		
		doNotAskSwitcher=(ToggleButton) view.findViewById(R.id.dontasktgl);
		twitterRepostSwitcher=(ToggleButton) view.findViewById(R.id.twRepost);
		avatar=(ImageView) view.findViewById(R.id.avatar);
		iwatchMessage =(TextView) view.findViewById(R.id.iwatchMessage);
		
		getDialog().getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
		// With BOTTOM gravity, y lifts the window up from the bottom edge by the converted 65-unit
		// amount.
		p.y = (int)CFUtils.convertDpToPixel(65, getActivity());
		getDialog().getWindow().setAttributes(p);
		
		// Must run before initPage, which reads the avatar and name from currentUser;
		// mBoundService must already be set at this point.
		currentUser = mBoundService.getCurrentUser();				
		initPage();
		return view;
	}
	
	@Override
	public void onFragmentInitAfterServiceConnection() {	
		Log.d(TAG,"onFragmentInitAfterServiceConnection");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		outState.putParcelable("show", mShow);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//check user choice about "dont ask again" PostIwatchDialog
		if (buttonView.getId()==R.id.dontasktgl){			
			// The choice is stored as soon as the toggle changes; nothing else in this class
			// writes USER_IWATCH_DONOTASK.
			mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK, isChecked);
		}				
	}
	

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1){
				progressDialog.dismiss();
				// Only a zero error code closes the dialog; on any other code just the progress
				// dialog goes away and the dialog stays open.
				if (response.getError_code()==0) {
					((TVShowDetailsFragment)getTargetFragment()).deactivateIwatchButton();
					// getActivity() is null if the fragment was detached while the post was
					// running. commitAllowingStateLoss lets the detach go through even if the
					// activity has already saved its state.
					if (getActivity()!=null)
						getActivity().getSupportFragmentManager().beginTransaction().detach(IWatchDialogFragment.this).commitAllowingStateLoss();
					progressDialog.dismiss();
				}
			}			
		}
	};
	
	private class PostIwatchRunnable extends Thread {
		
		/**
		 * The constructor runs on the thread that creates the object (the click handler), so the
		 * progress dialog is shown before the thread starts. The field is shared with handler,
		 * onPause and onDestroyView.
		 */
		public PostIwatchRunnable(){
			progressDialog = ProgressDialog.show(getActivity(),
					null, getResources().getString(R.string.warten));
		}
		
		@Override
		public void run() {			
			Message msg = new Message();
			Bundle msg_bundle = new Bundle();
			msg.setData(msg_bundle);
			CFTrackingHelper.logEvent(getActivity(), R.array.sent_watch_status, null);
			// Blocking backend call kept off the UI thread; response is set before the message is
			// sent, so handler never reads a stale value from this post.
			response = mBoundService.postIWatch(mShow);			
			handler.sendEmptyMessage(1);
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.closeDialog){
			getActivity().getSupportFragmentManager().beginTransaction().detach(IWatchDialogFragment.this).commit();
		} else if (v.getId()==R.id.postIwatchBtn){			
			PostIwatchRunnable thrd= new PostIwatchRunnable();
			thrd.start();
		} else if (v.getId()==R.id.twRepost){			
			
			final ToggleButton twBtn = (ToggleButton)v;
			
			// A ToggleButton has already flipped by the time onClick runs, so isChecked() is the
			// new state the user asked for. Unchecking just stores false; checking stores true
			// and, when Twitter is not connected, also asks whether to connect.
			if (!twBtn.isChecked()) {
				//uncheck button and add to preferences
				twBtn.setChecked(false);
				mBoundService.putUserPreference(UserManager.IWATCH_PPREFS,UserManager.USER_IWATCH_REPOST, twBtn.isChecked());
			} else if (mBoundService.getUserPreference(UserManager.TWITTER_PREFS,UserManager.USER_TWITTER_CONNECTED)){
				twBtn.setChecked(true);
				//add to preferences
				mBoundService.putUserPreference(UserManager.IWATCH_PPREFS,UserManager.USER_IWATCH_REPOST, twBtn.isChecked());
			} else {
				//user is trying to make twitter repost, but still not connected -> open twitter connection dialog
				//add to preferences
				mBoundService.putUserPreference(UserManager.IWATCH_PPREFS,UserManager.USER_IWATCH_REPOST, twBtn.isChecked());
				
			  	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
		    	.setTitle(R.string.iwatch_twitter_not_connected_heading).setMessage(R.string.iwatch_twitter_not_connected)
		    	.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener(){
		    		@Override
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    			// connectToTwitter runs on a new thread; its callbacks only move the
			    			// switcher, which has a click listener and not a checked-change
			    			// listener, so they do not write the preference.
			    			new Thread(){
			    				@Override 
			    				public void run (){
			    					mBoundService.connectToTwitter(getActivity(), new LoginActionListener() {
			    						@Override
			    						public void onLoginSuccess(BackendResponse loginResponse) {
			    							if (twitterRepostSwitcher!=null){
			    								twitterRepostSwitcher.setChecked(true);
			    							}					
			    						}
			    						@Override
			    						public void onLoginFailed(BackendResponse loginResponse) {
			    							if (twitterRepostSwitcher!=null){
			    									twitterRepostSwitcher.setChecked(false);	
			    							}	
			    						}
			    					});
			    				}
			    			}.start();				    			
			    		}
			    	})
			     .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
						@Override
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			// Reverts only the toggle's visible state.
			    			twBtn.setChecked(false);										    			
			    			// User cancelled the dialog
			    		}
			    	});
			    		AlertDialog dialog = dialogBuilder.create();
			    		dialog.show();
			}
		}
		
	}
	
	private void initPage(){			
		// Both toggles are set before their listeners are attached, so loading the stored values
		// does not fire onCheckedChanged or write them back.
		boolean dnta = mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK);
		boolean rpst = mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST);	
		twitterRepostSwitcher.setChecked(rpst);
		twitterRepostSwitcher.setOnClickListener(this);
		doNotAskSwitcher.setChecked(dnta);	
		doNotAskSwitcher.setOnCheckedChangeListener(this);
		closeBtn.setOnClickListener(this);
		postBtn.setOnClickListener(this);		
		// The avatar is fetched through the resources backend and handed to an ImageReceiver
		// wrapping the avatar view.
		mImageManager.retrieveImageResource(currentUser.getAvatar(), new ImageReceiver(avatar));
	  	iwatchMessage.setText(buildMessage(currentUser, mShow));
	}
	
	
	/**
	 * The name is the screen name, or the email when the screen name is empty, plus a space.
	 * Example: screen name "tvfan", RUNNING, title "News" gives "tvfan schaut jetzt News".
	 * IN_FUTURE gives "tvfan wird sich heute News anschauen". Any other status leaves just "tvfan
	 * ".
	 */
	private String  buildMessage(CFUser usermsg, CFShow showmsg){
		DateHelper.BroadcastStatus status =DateHelper.getShowBroadcastStatus(showmsg);	
		StringBuilder sb = new StringBuilder();
		sb.append((usermsg.getScreen_name().length()==0) ?  usermsg.getEmail() : usermsg.getScreen_name()).append(" ");
		switch (status){
			case RUNNING: sb.append("schaut jetzt ").append(showmsg.getTitle());
				break;
			case IN_FUTURE: sb.append("wird sich heute ").append(showmsg.getTitle()).append(" anschauen");
				break;
			default:	
		}
		return sb.toString();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Dismissed when the view goes away, so the progress window does not outlive the
		// fragment's view.
		if (progressDialog!=null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		Log.d(TAG,"onDestroyView");
	}	
	
	@Override
	public void onPause(){
		super.onPause();
		// Same cleanup on pause, so no progress window stays on screen while the fragment is not
		// in front.
		if (progressDialog!=null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		Log.d(TAG,"onPause");
	}	
	
	
}
