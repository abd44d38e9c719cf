/*
 * Backend reply that carries the rated show together with its rating object, both filled in
 * through the setters.
 */
package de.melvono.cyreno.core.data;

public class CFShowRatingResponse extends BackendResponse {
    private CFShow show;
    private CFShowRating rating;

    public CFShow getShow() {
        return show;
    }

    public void setShow(CFShow show) {
        this.show = show;
    }

    public CFShowRating getRating() {
        return rating;
    }

    public void setRating(CFShowRating rating) {
        this.rating = rating;
    }
}
