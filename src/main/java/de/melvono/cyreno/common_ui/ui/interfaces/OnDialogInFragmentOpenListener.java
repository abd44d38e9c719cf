package de.melvono.cyreno.common_ui.ui.interfaces;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Interface for open Dialoge in MainActivity(from Fragments)
 *
 */
public interface OnDialogInFragmentOpenListener {

    /**
     * Callers pass the dialog arguments together with the fragment the dialog is opened for.
     */
    public void openDialog(Bundle args,Fragment targetFragment);
}
