package de.melvono.cyreno.core.enums;

/**Indicates the type of twitter requested type. */
public enum TwitterCommentsType {
    /**
     * Two constants only; name() gives the uppercase form, such as "STATUSES".
     */
    STATUSES, FAVOURITES;
}
