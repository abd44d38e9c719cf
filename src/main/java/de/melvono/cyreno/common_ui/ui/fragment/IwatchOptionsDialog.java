/*
 * Shows a settings dialog with two toggles that read and write the same iWatch preferences used by
 * the posting dialog: repost and "don't ask again". The toggles start unclickable. Once the
 * service connection is ready, InitPageThread refreshes the user info off the UI thread. It then
 * posts a runnable to each toggle that loads its stored value, makes it clickable and attaches
 * this class as the change listener. From then on every change is written straight to preferences.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import de.melvono.cyreno.common_ui.CFDialogFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.CFUser;

public class IwatchOptionsDialog extends CFDialogFragment implements CompoundButton.OnCheckedChangeListener {
	private Button closeBtn;
	private ToggleButton iWatchPost;
	private ToggleButton iWatchDoNotAsk;
	@Override
	public void onFragmentInitAfterServiceConnection() {
		InitPageThread thrd = new InitPageThread(handler);
		thrd.start();
	}
			
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Uses the platform dialog theme with the frame removed.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){		
		final View view = inflater.inflate(R.layout.iwatch_settings_fragment, container, false);	
		closeBtn = (Button) view.findViewById(R.id.closeDialog);
		closeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().detach(IwatchOptionsDialog.this).commit();			
			}					
			
		});
		
		iWatchPost = (ToggleButton)  view.findViewById(R.id.postiwatch);	
		iWatchDoNotAsk = (ToggleButton) view.findViewById(R.id.donotask);	
		// listeners are attached once the preferences have been loaded
		iWatchDoNotAsk.setClickable(false);
		iWatchPost.setClickable(false);
		
		return view;		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId()==R.id.postiwatch){
			Log.d("UserSettings-postIwatch",""+ isChecked +" ");
			//add to preferences
			mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST, isChecked);
			
		} else if (buttonView.getId()==R.id.donotask){
			//add to preferences
			mBoundService.putUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK, isChecked);
		}
		
	}
	

	@Override
	public void onDestroy(){
		super.onDestroy();		
	}
	
	/**
	 * Receives 3 when initialisation is done and 4 when the user info has no email; neither case
	 * changes the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case  3:
					// page initialisation finished
					break;
				case 4:
					// user info could not be loaded
					break;
			}			
			
		}
	};
	
	private class InitPageThread extends Thread{
		Handler handler;
		public InitPageThread(Handler h){
			handler=h;
		}
		@Override
		public void run(){
			
			// Network refresh, so it runs on this background thread; a null email in the result is
			// taken as a failed download.
			CFUser currentUser = mBoundService.updateCurrentUserInfo();
			currentUser.printAll();
			// After sending 4 the thread still loads the toggles from the stored preferences and
			// later sends 3.
			if (currentUser.getEmail()==null){
				// user info was not successfully downloaded
				handler.sendEmptyMessage(4);				
			}
			
			
			// View.post queues the work on the UI thread; setChecked comes before the listener is
			// attached, so loading a value does not write it back.
			iWatchPost.post(new Runnable(){

				@Override
				public void run() {
					iWatchPost.setChecked(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_REPOST));
					iWatchPost.setClickable(true);
					iWatchPost.setOnCheckedChangeListener(IwatchOptionsDialog.this);
				}					
			});
			
			iWatchDoNotAsk.post(new Runnable(){
				@Override
				public void run() {
					iWatchDoNotAsk.setChecked(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK));
					iWatchDoNotAsk.setClickable(true);	
					iWatchDoNotAsk.setOnCheckedChangeListener(IwatchOptionsDialog.this);
				}
				
			});
			
			
			// Sent right after queuing the two runnables, so it can reach handler before they have
			// run.
			handler.sendEmptyMessage(3);
		}

		
	}
}
