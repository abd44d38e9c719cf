/*
 * A user tied to a chat source, parcelable and bound from JSON. The source name is stored as a
 * code string rather than as the name itself.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.enums.ChatSystemType;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFRelatedUser implements Parcelable {
    private static final String TAG = CFRelatedUser.class.getSimpleName();
    private String source;
    private String id;
    private String screen_name;

    public CFRelatedUser() {
    }

    /**
     * Maps the source by case-sensitive comparison with the lower-cased enum name: "tw" gives "1",
     * "cc" gives "3", and anything else, including "TW", gives "0"; a null source throws
     * NullPointerException.
     */
    public CFRelatedUser(String source, String id, String screen_name) {

        this.id = id;
        this.screen_name = screen_name;
        if(source.equals(ChatSystemType.TW.name().toLowerCase())) {
            this.source = "1";
        } else if(source.equals(ChatSystemType.CC.name().toLowerCase())) {
            this.source = "3";
        } else {
            this.source = "0";
        }
    }
    
    /**
     * Reads id, then screen_name, then source, which is the order writeToParcel uses.
     */
    public CFRelatedUser(Parcel in) {
        id = in.readString();
        screen_name = in.readString();
        source = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(screen_name);
        dest.writeString(source);
    }

    public static final Parcelable.Creator<CFRelatedUser> CREATOR = new Parcelable.Creator<CFRelatedUser>() {
        @Override
        public CFRelatedUser createFromParcel(Parcel in) {
            return new CFRelatedUser(in);
        }

        @Override
        public CFRelatedUser[] newArray(int size) {
            return new CFRelatedUser[size];
        }
    };

    /**
     * Logs unknown JSON properties and drops them instead of failing the binding.
     */
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        Log.d(TAG, "Unknown property : " + key.toString());

    }

    public String getSource() {
        return source;
    }

    /**
     * Applies the same mapping as the constructor, so getSource returns the code and not the name;
     * passing a code back in, such as "1", stores "0".
     */
    public void setSource(String source) {
        if(source.equals(ChatSystemType.TW.name().toLowerCase())) {
            this.source = "1";
        } else if(source.equals(ChatSystemType.CC.name().toLowerCase())) {
            this.source = "3";
        } else {
            this.source = "0";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }
}
