/*
 * Keeps seven int activity counters for a user, all zero by default, and sends them between
 * Android components as a Parcel. The Parcel constructor and writeToParcel handle the counters as
 * seven plain ints in one fixed order, with nothing else in between.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CFUserProfileStatistics extends BackendResponse implements
        Parcelable
{

    /**
     * Android finds this field by the name CREATOR when CFUserProfile calls readParcelable with
     * this class's loader.
     */
    public static final Parcelable.Creator<CFUserProfileStatistics> CREATOR = new Parcelable.Creator<CFUserProfileStatistics>()
    {
        @Override
        public CFUserProfileStatistics createFromParcel(Parcel in)
        {
            return new CFUserProfileStatistics(in);
        }

        @Override
        public CFUserProfileStatistics[] newArray(int size)
        {
            return new CFUserProfileStatistics[size];
        }
    };
    private int total_comments;
    private int total_negative_comment_ratings;
    private int total_mentions;
    private int total_positive_comment_ratings;
    private int total_following;
    private int total_followers;
    private int total_checkins;

    public CFUserProfileStatistics()
    {
        this.total_comments = 0;
        this.total_negative_comment_ratings = 0;
        this.total_mentions = 0;
        this.total_positive_comment_ratings = 0;
        this.total_following = 0;
        this.total_followers = 0;
        this.total_checkins = 0;
    }

    /**
     * Reads the ints in the order writeToParcel writes them. A parcel carries only values, so
     * swapping two lines would silently exchange two counters, for example comments and mentions.
     */
    public CFUserProfileStatistics(Parcel in)
    {
        this.total_comments = in.readInt();
        this.total_negative_comment_ratings = in.readInt();
        this.total_mentions = in.readInt();
        this.total_positive_comment_ratings = in.readInt();
        this.total_following = in.readInt();
        this.total_followers = in.readInt();
        this.total_checkins = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.total_comments);
        dest.writeInt(this.total_negative_comment_ratings);
        dest.writeInt(this.total_mentions);
        dest.writeInt(this.total_positive_comment_ratings);
        dest.writeInt(this.total_following);
        dest.writeInt(this.total_followers);
        dest.writeInt(this.total_checkins);
    }

    public int getTotal_comments()
    {
        return total_comments;
    }

    /**
     * No range check: negative values are stored and parceled as given, as they are by the other
     * setters.
     */
    public void setTotal_comments(int total_comments)
    {
        this.total_comments = total_comments;
    }

    public int getTotal_negative_comment_ratings()
    {
        return total_negative_comment_ratings;
    }

    public void setTotal_negative_comment_ratings(
            int total_negative_comment_ratings)
    {
        this.total_negative_comment_ratings = total_negative_comment_ratings;
    }

    public int getTotal_mentions()
    {
        return total_mentions;
    }

    public void setTotal_mentions(int total_mentions)
    {
        this.total_mentions = total_mentions;
    }

    public int getTotal_positive_comment_ratings()
    {
        return total_positive_comment_ratings;
    }

    public void setTotal_positive_comment_ratings(
            int total_positive_comment_ratings)
    {
        this.total_positive_comment_ratings = total_positive_comment_ratings;
    }

    public int getTotal_following()
    {
        return total_following;
    }

    public void setTotal_following(int total_following)
    {
        this.total_following = total_following;
    }

    public int getTotal_followers()
    {
        return total_followers;
    }

    public void setTotal_followers(int total_followers)
    {
        this.total_followers = total_followers;
    }

    public int getTotal_checkins()
    {
        return total_checkins;
    }

    public void setTotal_checkins(int total_checkins)
    {
        this.total_checkins = total_checkins;
    }

}
