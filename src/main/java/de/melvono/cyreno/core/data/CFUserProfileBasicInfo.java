/*
 * Holds one user's public profile fields, filled by Jackson from JSON or rebuilt from an Android
 * Parcel. Keys Jackson cannot map go to handleUnknown, which keeps the parent's handling and
 * routes "screen_name" into user_screen_name, so both JSON names end up in one field. The parcel
 * form is eleven strings followed by two booleans stored as bytes, read back in the order they
 * were written. isEmpty treats a profile as empty only when both user id and screen name are null
 * or "".
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFUserProfileBasicInfo extends BackendResponse implements Parcelable
{
    private final static String TAG = CFUserProfileBasicInfo.class.getSimpleName();

    /**
     * Android uses this to rebuild instances, and CFUserProfile passes it to readTypedList for its
     * following and followers lists.
     */
    public static final Parcelable.Creator<CFUserProfileBasicInfo> CREATOR = new Parcelable.Creator<CFUserProfileBasicInfo>()
    {
        @Override
        public CFUserProfileBasicInfo createFromParcel(Parcel in)
        {
            return new CFUserProfileBasicInfo(in);
        }

        @Override
        public CFUserProfileBasicInfo[] newArray(int size)
        {
            return new CFUserProfileBasicInfo[size];
        }
    };

    /**
     * super runs first, so whatever BackendResponse does with unknown keys still happens here.
     */
    @Override
    @JsonAnySetter
    public void handleUnknown(String key, Object value)
    {
        super.handleUnknown(key, value);

        // "screen_name" is mapped onto user_screen_name
        if (key.equals("screen_name"))
        {
            // The value is cast to String: a JSON null stores null, and a non-string value throws
            // ClassCastException.
            this.setUser_screen_name((String) value);
        }
    }

    private String bio;
    private String date_joined;
    private String image;
    private String source;
    private String user_id;
    private String user_id_tw;
    private String user_screen_name;
    private String username;
    private String favorite_team_id;
    private String last_name;
    private String first_name;
    private boolean is_guest;
    private boolean is_verified;

    /**
     * Every string starts as "", so getters and isEmpty see empty values rather than null until
     * something stores null.
     */
    public CFUserProfileBasicInfo()
    {
        this.bio = "";
        this.date_joined = "";
        this.image = "";
        this.source = "";
        this.user_id = "";
        this.user_id_tw = "";
        this.user_screen_name = "";
        this.username = "";
        this.favorite_team_id = "";
        this.last_name = "";
        this.first_name = "";
        this.is_guest = false;
        this.is_verified = false;
    }

    /**
     * Reads in exactly the order writeToParcel writes. The parcel holds no field names, so
     * reordering either side shifts values into the wrong fields.
     */
    public CFUserProfileBasicInfo(Parcel in)
    {
        this.bio = in.readString();
        this.date_joined = in.readString();
        this.image = in.readString();
        this.source = in.readString();
        this.user_id = in.readString();
        this.user_id_tw = in.readString();
        this.user_screen_name = in.readString();
        this.username = in.readString();
        this.favorite_team_id = in.readString();
        this.last_name = in.readString();
        this.first_name = in.readString();
        // Booleans travel as bytes: writeToParcel emits 1 for true and 0 for false, and any byte
        // other than 1 reads as false.
        this.is_guest = in.readByte() == 1;
        this.is_verified = in.readByte() == 1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.bio);
        dest.writeString(this.date_joined);
        dest.writeString(this.image);
        dest.writeString(this.source);
        dest.writeString(this.user_id);
        dest.writeString(this.user_id_tw);
        dest.writeString(this.user_screen_name);
        dest.writeString(this.username);
        dest.writeString(this.favorite_team_id);
        dest.writeString(this.last_name);
        dest.writeString(this.first_name);
        dest.writeByte((byte) (this.is_guest ? 1 : 0));
        dest.writeByte((byte) (this.is_verified ? 1 : 0));
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getBio()
    {
        return bio;
    }

    public void setBio(String bio)
    {
        this.bio = bio;
    }

    public String getUser_id()
    {
        return user_id;
    }

    public void setUser_id(String user_id)
    {
        this.user_id = user_id;
    }

    public String getUser_screen_name()
    {
        return user_screen_name;
    }

    public void setUser_screen_name(String user_screen_name)
    {
        this.user_screen_name = user_screen_name;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getDate_joined()
    {
        return date_joined;
    }

    public void setDate_joined(String date_joined)
    {
        this.date_joined = date_joined;
    }

    public String getUser_id_tw()
    {
        return user_id_tw;
    }

    public void setUser_id_tw(String user_id_tw)
    {
        this.user_id_tw = user_id_tw;
    }

    public String getFavorite_team_id()
    {
        return favorite_team_id;
    }

    public void setFavorite_team_id(String favorite_team_id)
    {
        this.favorite_team_id = favorite_team_id;
    }

    public String getLast_name()
    {
        return last_name;
    }

    public void setLast_name(String last_name)
    {
        this.last_name = last_name;
    }

    public String getFirst_name()
    {
        return first_name;
    }

    public void setFirst_name(String first_name)
    {
        this.first_name = first_name;
    }

    public boolean isIs_verified()
    {
        return is_verified;
    }

    public void setIs_verified(boolean is_verified)
    {
        this.is_verified = is_verified;
    }

    public boolean isIs_guest()
    {
        return is_guest;
    }

    public void setIs_guest(boolean is_guest)
    {
        this.is_guest = is_guest;
    }

    public boolean isEmpty()
    {
        // Both checks must hold. user_id "" with user_screen_name "x" gives false, user_id "42"
        // with a null screen name gives false, and both null or "" gives true.
        return ((this.user_id == null) || (this.user_id.equals(""))) && ((this.user_screen_name == null || this.user_screen_name.equals("")));
    }
}
