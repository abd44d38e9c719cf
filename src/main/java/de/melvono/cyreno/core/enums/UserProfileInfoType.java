package de.melvono.cyreno.core.enums;

/**
 *Describes types of user profile info to show.
 */
public enum UserProfileInfoType {
	/** Get all info belonging to the user. */
    COMPLETE_INFO,
    /** Get user basic info. */
    BASIC_INFO,
    /** Get user statistic info. */
    STATISTICS,
    /** Get the user's social media profiles. */
    SM_PROFILES,
    /** Get the user's last checkins. */
    LAST_CHECKINS,
    /** Get the shows commented by the user. */
    COMMENTED_SHOWS,
    /** Get the user's show history. */
    SHOW_HISTORY,
    /** User followers. */
    FOLLOWERS,
    /** User following. */
    FOLLOWING;
}
