/*
 * Declares account registration from a Facebook access token.
 */
package de.melvono.cyreno.common_ui.bl;

import de.melvono.cyreno.core.data.BackendResponse;

public interface FacebookInterface {
    
   public BackendResponse registerViaFacebook(String accessToken, String revokeAuth);
}
