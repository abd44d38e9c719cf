package de.melvono.cyreno.core.data;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * Helper class for the twitter implementation of CF backend.
 *
 */

public class TWResponse extends BackendResponse{
    private String redirectUrl;

    /**
     * Handles unknown properties of the JSON.
     *
     * @param key The unknown JSON key.
     * @param value The unknown JSON value.
     */
    @Override
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        super.handleUnknown(key, value);
        // The hyphenated key cannot bind to a field, so it is copied here; a value that is not an
        // Integer throws ClassCastException.
        if (key.equals("error-code")) {
            error_code = (Integer) value;
        }
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
