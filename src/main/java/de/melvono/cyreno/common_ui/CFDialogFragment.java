package de.melvono.cyreno.common_ui;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockDialogFragment;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;

/**
 * Base dialog fragment with the business logic of the application, like CFFragment.
 */
public class CFDialogFragment extends SherlockDialogFragment {

	protected GeneralBusinessLogicInterface mBoundService;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBoundService = ((CFMainApplication) activity.getApplication()).getApiManager();
		onFragmentInitAfterServiceConnection();
	}

	/**
	 * Called from onAttach once mBoundService is set.
	 */
	public void onFragmentInitAfterServiceConnection() {
	}
}
