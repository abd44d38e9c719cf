/*
 * Represents a backend reply carrying a session key and an error code that may arrive either as a
 * number or as numeric text.
 */
package de.melvono.cyreno.core.data;

import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 *  Contains a session key
 *  
 */
public class BackendSessionResponse extends BackendResponse {
       
    protected String session_key;


    @Override
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        try {
            if (key.equals("error-code"))
                this.error_code = (Integer) value;
        } catch (ClassCastException e) {
            // Reached only for the error-code key when the value is not an Integer, e.g. the text
            // "7" becomes 7; non-numeric text throws NumberFormatException.
            this.error_code = Integer.valueOf((String) value);
        }
    }

    public String getSession_key() {
        return session_key;
    }

       
    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }
}
