/*
 * Callbacks for a login dialog's outcome: reached callback URL, cancellation, or load error.
 */
package de.melvono.cyreno.common_ui.ui.dialogs;

import de.melvono.cyreno.core.data.BackendResponse;

public interface CFDialogListener {
    public abstract void onComplete(String url);

    public abstract void onCancel();

    void onError(BackendResponse br);
}
