/*
 * Groups a user's profile (basic info, sm_profiles, statistics, and lists of followed users and
 * followers) and moves it between Android components as a Parcel. writeToParcel writes three
 * nested parcelables followed by the two typed lists. The Parcel constructor reads them back in
 * that same order, and the order is the only link between the two sides. isEmpty defers to the
 * basic info.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CFUserProfile extends BackendResponse implements Parcelable
{
    private static final String TAG = CFUserProfile.class.getSimpleName();

    public static final Parcelable.Creator<CFUserProfile> CREATOR = new Parcelable.Creator<CFUserProfile>()
    {
        @Override
        public CFUserProfile createFromParcel(Parcel in)
        {
            return new CFUserProfile(in);
        }

        @Override
        public CFUserProfile[] newArray(int size)
        {
            return new CFUserProfile[size];
        }
    };

    private CFUserProfileBasicInfo basic_info;
    private CFUserProfileSmProfiles sm_profiles;
    private CFUserProfileStatistics statistics;
    private List<CFUserProfileBasicInfo> following;
    private List<CFUserProfileBasicInfo> followers;

    public CFUserProfile()
    {
        this.basic_info = new CFUserProfileBasicInfo();
        this.sm_profiles = new CFUserProfileSmProfiles();
        this.statistics = new CFUserProfileStatistics();
        this.following = new ArrayList<CFUserProfileBasicInfo>();
        this.followers = new ArrayList<CFUserProfileBasicInfo>();
    }

    /**
     * this() is needed because readTypedList fills an existing list; without it, following and
     * followers would be null when read into.
     */
    public CFUserProfile(Parcel in)
    {
        // Initialize the fields.
        this();

        this.basic_info = in.readParcelable(CFUserProfileBasicInfo.class.getClassLoader());
        this.sm_profiles = in.readParcelable(CFUserProfileSmProfiles.class.getClassLoader());
        this.statistics = in.readParcelable(CFUserProfileStatistics.class.getClassLoader());

        in.readTypedList(this.following, CFUserProfileBasicInfo.CREATOR);
        in.readTypedList(this.followers, CFUserProfileBasicInfo.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // sm_profiles is written from the field, not through getSm_profiles, so a null field stays
        // null in the parcel instead of becoming a fresh empty object.
        dest.writeParcelable(this.getBasic_info(), 0);
        dest.writeParcelable(this.sm_profiles, 0);
        dest.writeParcelable(this.getStatistics(), 0);

        dest.writeTypedList(this.following);
        dest.writeTypedList(this.followers);
    }

    public CFUserProfileBasicInfo getBasic_info()
    {
        return basic_info;
    }

    public void setBasic_info(CFUserProfileBasicInfo basic_info)
    {
        this.basic_info = basic_info;
    }

    public CFUserProfileSmProfiles getSm_profiles()
    {
        // A null field yields a new empty object on each call, and that object is not stored, so
        // changes made to it are lost.
        return sm_profiles != null ? sm_profiles : new CFUserProfileSmProfiles();
    }

    public void setSm_profiles(
            CFUserProfileSmProfiles sm_profiles)
    {
        this.sm_profiles = sm_profiles;
    }

    public CFUserProfileStatistics getStatistics()
    {
        return statistics;
    }

    public void setStatistics(
            CFUserProfileStatistics statistics)
    {
        this.statistics = statistics;
    }

    public List<CFUserProfileBasicInfo> getFollowing()
    {
        return following;
    }

    public void setFollowing(List<CFUserProfileBasicInfo> following)
    {
        this.following = following;
    }

    public List<CFUserProfileBasicInfo> getFollowers()
    {
        return followers;
    }

    public void setFollowers(List<CFUserProfileBasicInfo> followers)
    {
        this.followers = followers;
    }

    /**
     * Empty means the basic info has neither a user id nor a screen name. Throws
     * NullPointerException if setBasic_info stored null.
     */
    public boolean isEmpty()
    {
        return this.basic_info.isEmpty();
    }
}
