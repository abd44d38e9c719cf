package de.melvono.cyreno.core.enums;

/**Indicates actions for twitter backend to ask.
 *
 */
public enum TwitterActionsEnum {
    /** Indicates the action of retweeting. */
    retweet, 
    /** Indicates the action of adding a favorite. */
    favorite, 
    /** Indicates the action of deleting a favorite. */
    unfavorite, 
    /**
     * Names are lowercase, so name() yields text such as "swap_favorite" exactly as written.
     */
    swap_favorite;
    
}
