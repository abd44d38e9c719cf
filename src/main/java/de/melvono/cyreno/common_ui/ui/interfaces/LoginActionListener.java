/*
 * Callback pair for reporting a login attempt's outcome, each receiving the backend response.
 */
package de.melvono.cyreno.common_ui.ui.interfaces;

import de.melvono.cyreno.core.data.BackendResponse;

public interface LoginActionListener {
    public void onLoginSuccess(BackendResponse response);
    public void onLoginFailed(BackendResponse response);
}
