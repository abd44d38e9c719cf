package de.melvono.cyreno.core.enums;

/**Indicates the type of twitter requested type. */
public enum TwitterFriendsType {
    /**
     * Two constants only; name() gives uppercase text such as "FOLLOWERS".
     */
    FOLLOWERS, FOLLOWINGS;
}
