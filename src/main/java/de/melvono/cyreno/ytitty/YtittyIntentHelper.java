/*
 * Holds the class names of the app's activities as strings, each resolved once through
 * CFIntentHelper.getClassName when the class loads. Six getters override base-class ones, so code
 * written against CFIntentHelper that asks for the settings, first login, profile, profile list,
 * comment ratings or comment conversation screen gets this app's activity; the other getters
 * expose screens of this app such as main tabs, video list, playlist and about. No getter keeps
 * state, so any instance returns the same strings.
 */
package de.melvono.cyreno.ytitty;

import de.melvono.cyreno.common_ui.CFIntentHelper;
import de.melvono.cyreno.ytitty.ui.activities.YTittyCyrenoPromoActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyAboutActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyCommentConversationActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyCommentRatingsActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyLoginActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyMainTabsActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyNewsDetailActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyPlaylistActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyUserProfileActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyUserProfileListItemActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyUserSettingsActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyVideoDetailActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyVideoInfoActivity;
import de.melvono.cyreno.ytitty.ui.activities.YtittyVideoListActivity;

/**
 * The Helper class containing the Android specific class names provided as
 * a string.
 *
 */
public class YtittyIntentHelper extends CFIntentHelper {
    /**
     * Static final fields are set at class initialisation, so every instance shares one string per
     * activity, and the names follow the Class objects if an activity is renamed.
     */
    private static final String YTITTY_MAIN_TABS_ACTIVITY = CFIntentHelper
            .getClassName(YtittyMainTabsActivity.class);
    private static final String YTITTY_CYRENO_PROMO_ACTIVITY = CFIntentHelper
            .getClassName(YTittyCyrenoPromoActivity.class);
    private static final String YTITTY_VIDEO_LIST_ACTIVITY = CFIntentHelper
            .getClassName(YtittyVideoListActivity.class);
    private static final String YTITTY_VIDEO_DETAIL_ACTIVITY = CFIntentHelper
            .getClassName(YtittyVideoDetailActivity.class);
    private static final String YTITTY_NEWS_DETAIL_ACTIVITY = CFIntentHelper
            .getClassName(YtittyNewsDetailActivity.class);
    private static final String YTITTY_USER_SETTINGS_ACTIVITY = CFIntentHelper
            .getClassName(YtittyUserSettingsActivity.class);
    private static final String YTITTY_USER_PROFILE_ACTIVITY = CFIntentHelper
            .getClassName(YtittyUserProfileActivity.class);
    private static final String YTITTY_USER_PROFILE_LIST_ITEM_ACTIVITY = CFIntentHelper
            .getClassName(YtittyUserProfileListItemActivity.class);
    private static final String YTITTY_COMMENT_RATINGS_ACTIVITY = CFIntentHelper
            .getClassName(YtittyCommentRatingsActivity.class);
    private static final String YTITTY_COMMENT_CONVERSATION_ACTIVITY = CFIntentHelper
            .getClassName(YtittyCommentConversationActivity.class);
    private static final String YTITTY_VIDEO_INFO_ACTIVITY = CFIntentHelper
            .getClassName(YtittyVideoInfoActivity.class);
    private static final String YTITTY_ABOUT_ACTIVITY = CFIntentHelper
            .getClassName(YtittyAboutActivity.class);
    private static final String YTITTY_PLAYLIST_ACTIVITY = CFIntentHelper
            .getClassName(YtittyPlaylistActivity.class);
    private static final String YTITTY_LOGIN_ACTIVITY = CFIntentHelper.getClassName(YtittyLoginActivity.class);

    /**
     * Built from the same class that YtittyApplication.getMainPage passes to getClassName.
     */
    public String getYtittyMainTabsActivity() {
        return YTITTY_MAIN_TABS_ACTIVITY;
    }

    public String getYtittyVideoListActivity() {
        return YTITTY_VIDEO_LIST_ACTIVITY;
    }

    public String getYtittyVideoDetailActivity() {
        return YTITTY_VIDEO_DETAIL_ACTIVITY;
    }

    public String getYtittyNewsDetailActivity() {
        return YTITTY_NEWS_DETAIL_ACTIVITY;
    }

    /**
     * Base-class code asking for the settings screen is sent to YtittyUserSettingsActivity here.
     */
    @Override
    public String getUSER_SETTINGS() {
        return YTITTY_USER_SETTINGS_ACTIVITY;
    }

    /**
     * The first login screen of the base flow resolves to YtittyLoginActivity.
     */
    @Override
    public String getCFFIRST_LOGIN_ACTIVITY() {
        return YTITTY_LOGIN_ACTIVITY;
    }

    /**
     * Maps the base profile info list screen to YtittyUserProfileListItemActivity.
     */
    @Override
    public String getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY() {
        return YTITTY_USER_PROFILE_LIST_ITEM_ACTIVITY;
    }

    /**
     * Not an override, so only reachable through a YtittyIntentHelper reference, such as the one
     * YtittyApplication.getIntentHelper returns.
     */
    public String getYTITTY_CYRENO_PROMO_ACTIVITY() {
        return YTITTY_CYRENO_PROMO_ACTIVITY;
    }

    /**
     * Comment conversations and, below, comment ratings open this app's own activities.
     */
    @Override
    public String getCOMMENT_CONVERSATION_ACTIVITY() {
        return YTITTY_COMMENT_CONVERSATION_ACTIVITY;
    }

    @Override
    public String getCOMMENT_RATINGS_ACTIVITY() {
        return YTITTY_COMMENT_RATINGS_ACTIVITY;
    }

    public String getYtittyVideoInfoActivity() {
        return YTITTY_VIDEO_INFO_ACTIVITY;
    }

    public String getYtittyAboutActivity() {
        return YTITTY_ABOUT_ACTIVITY;
    }

    public String getYtittyPlaylistActivity() {
        return YTITTY_PLAYLIST_ACTIVITY;
    }

    /**
     * Maps the base user profile screen to YtittyUserProfileActivity.
     */
    @Override
    public String getUSER_PROFILE_ACTIVITY() {
        return YTITTY_USER_PROFILE_ACTIVITY;
    }
}
