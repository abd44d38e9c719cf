package de.melvono.cyreno.common_ui;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;

/**
 * Base fragment: the fragment counterpart of CFListFragment, with the business logic under the
 * name mBoundService.
 */
public class CFFragment extends SherlockFragment {

	protected GeneralBusinessLogicInterface mBoundService;
	protected CFMainApplication cfApplication;
	protected CFIntentHelper cfIntentHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		cfApplication = (CFMainApplication) activity.getApplication();
		cfIntentHelper = cfApplication.getIntentHelper();
		mBoundService = cfApplication.getApiManager();
		// Runs last, before onCreate and before any view exists.
		onFragmentInitAfterServiceConnection();
	}

	/**
	 * Called from onAttach once cfApplication, cfIntentHelper and mBoundService are set.
	 */
	public void onFragmentInitAfterServiceConnection() {
	}
}
