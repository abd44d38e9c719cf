package de.melvono.cyreno.common_ui.ui.interfaces;

import de.melvono.cyreno.common_ui.ui.activities.AuthorizationActivity;

/**
 * Implemented by the host that reacts when the user picks login or register.
 */
public interface AuthorizationButtonsInterface {

    /**
     * Message that the user has clicked on a authorization button to choose between "login" and "register".
     *
     * @param auth_type The type of authorization that was chosen.
     */
    void onAuthorizationViaClick(AuthorizationActivity.AuthorizationType auth_type);
}
