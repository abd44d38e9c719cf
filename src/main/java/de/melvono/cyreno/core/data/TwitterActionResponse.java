package de.melvono.cyreno.core.data;

/**
 * Helper class for the twitter action implementation (retweets, favorites) of the backend.
 *
 */

public class TwitterActionResponse extends BackendResponse {
    /**
     * Bound as a plain string, so whatever the backend sends is kept unconverted rather than
     * parsed to a boolean.
     */
    private String tw_succeed;

    public String getTw_succeed() {
        return tw_succeed;
    }

    public void setTw_succeed(String tw_succeed) {
        this.tw_succeed = tw_succeed;
    }
}
