/*
 * Read-only view of a user profile: identity, name, profile image, description, creation time and
 * counts of mentions, ratings, favourites, comments, followers and friends.
 */
package de.melvono.cyreno.common_ui.ui.interfaces;

public interface UserProfileInterface {
    public String getId();
    public String getName();
    public int getMentions();
    public int getNegative_rated();
    public int getPositiv_rated();
    public int getFavourites_count();
    public int getComments_count();
    public int getFollowers_count();
    public int getFriends_count();
    public String getProfile_image();
    public String getDescription();
    public String getCreated_at();
}
