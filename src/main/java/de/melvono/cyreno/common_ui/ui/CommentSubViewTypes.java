/*
 * Seven sub view kinds, ordered DETAILS through WEBVIEW by declaration.
 */
package de.melvono.cyreno.common_ui.ui;

public enum CommentSubViewTypes {
    DETAILS,
    PROFILE,
    LIKES,
    REPLIES,
    TWITTER_HASHTAGS_RESULTS,
    USER_MENTIONS,
    WEBVIEW
}
