package de.melvono.cyreno.common_ui.ui.interfaces;

import de.melvono.cyreno.common_ui.bl.CyrenoTVDataManager;

/**
 * Provide interface to communicate with the MainActivity to popup loading dialog
 */
public interface LoadingDialogInterface {

    /**
     * Show loading/alert dialog, that can be dismissed
     * or not, depending on the EpgLoadType.
     * <p/>
     * According on the task, dialog will be displayed with one or two buttons.
     *
     * @param type
     */
    void showAlertDialog(CyrenoTVDataManager.EpgLoadType type);

    /**
     * Dismiss loading popup. Used when the EPGMonitor is terminated
     */
    void dissmissLoadingDialog();
}
