package de.melvono.cyreno.common_ui.ui;

/**
 * Eleven profile info entries, covering activity totals, linked accounts, recent check-ins and
 * rated shows.
 */
public enum UserProfileInfoItemType {
    TOTAL_COMMENTS,
    TOTAL_NEGATIVE_COMMENT_RATING,
    TOTAL_POSITIVE_COMMENT_RATING,
    TOTAL_MENTIONS,
    TOTAL_FOLLOWING,
    TOTAL_FOLLOWERS,
    TOTAL_CHECKINS,
    TWITTER_ACCOUNT,
    FACEBOOK_ACCOUNT,
    LAST_CHECKINS,
    RATED_SHOWS
}
