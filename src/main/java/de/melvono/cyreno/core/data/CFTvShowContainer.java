/*
 * Couples a show with a broadcast and a show id, and carries them through a Parcel in the order
 * show, broadcast, id, which the Parcel constructor reads back in the same order.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CFTvShowContainer implements Parcelable {

    private CFShow show;
    private CFBroadcast broadcast;
    private String show_id = "";


    /**
     * Starts from the default constructor so show, broadcast and show_id hold empty values before
     * the parcel overwrites them. A null written for show or broadcast comes back as null.
     */
    public CFTvShowContainer(Parcel in) {
        this();
        show = in.readParcelable(CFShow.class.getClassLoader());
        broadcast = in.readParcelable(CFBroadcast.class.getClassLoader());
        show_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(show, 0);
        dest.writeParcelable(broadcast, 0);
        dest.writeString(show_id);
    }

    public static final Creator<CFTvShowContainer> CREATOR = new Creator<CFTvShowContainer>() {
        @Override
        public CFTvShowContainer createFromParcel(Parcel in) {
            return new CFTvShowContainer(in);
        }

        @Override
        public CFTvShowContainer[] newArray(int size) {
            return new CFTvShowContainer[size];
        }
    };

    public CFTvShowContainer() {
        show = new CFShow();
        broadcast = new CFBroadcast();
    }

    public CFShow getShow() {
        return show;
    }

    public void setShow(CFShow show) {
        this.show = show;
    }

    public CFBroadcast getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(CFBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    public String getShow_id() {
        return show_id;
    }

    public void setShow_id(String showId) {
        this.show_id = showId;
    }

    /**
     * Yields the broadcast's id only when a broadcast exists and its id is non-empty, and an empty
     * string otherwise, so callers can test length instead of null.
     */
    public String getBroadcastId() {
        if (this.broadcast != null && broadcast.getId().length() > 0)
            return this.broadcast.getId();
        return "";
    }


}
