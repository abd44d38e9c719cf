/*
 * Collects the relative path strings of backend endpoints as public compile-time constants,
 * grouped by feature, with three nested classes for the profile, rating and comment families. Each
 * nested class builds its paths by joining one base segment and a sub-path with a slash, so every
 * path in a family changes together when its base changes. Because the values are compile-time
 * constants, code that uses them inlines the text and must be recompiled after a value changes.
 */
package de.melvono.cyreno.core.backend.constants;

public class ApiEndpoints {
    //Authentication
    public final static String LOGIN = "login";
    public final static String LOGOUT = "logout";
    public final static String REGISTRATION_CF = "registration/cyreno";
    public final static String CHALLENGE = "challenge";

    //Twitter
    public final static String TWITTER_AUTHENTICATION = "twitterAuth";
    public final static String TWITTER_ACTION = "twitterAction";
    public final static String TWITTER_DISCONNECT = "disconnectTwitter";

    //User
    public final static String FORGOT_PASSW = "forgotPassword";
    public final static String CHANGE_PASS = "changePass";
    public final static String DELETE_ACCOUNT = "deleteAccount";
    public final static String GET_USER_INFO = "getUserInfo";
    public final static String UPDATE_USER_INFO = "updateUserInfo";
    public final static String REQUEST_ACTIVIATION = "requestActivation";
    public final static String SEND_AVATAR = "sendAvatar";

    //Comments
    public final static String COMMENT_NEW = "commentCreateNew";
    public final static String DELETE_COMMENT = "deleteComment";
    public final static String COMMENT_REPLY = "commentCreateReply";

    //Showcast
    public final static String PRIVACY = "privacy/";
    public final static String EXTERNAL_REPOST = "externalRepost";

    //Iwatch
    public final static String IWATCH = "iWatch";

    //Shows
    public final static String GET_HIGHLIGHTS_SHOW = "getHighlightShows";
    public final static String GET_SHOW_DETAILS = "getShowsDetails";
    public final static String SEARCH_SHOW = "searchShow";
    public final static String COMMENTS_SINGLE = "comments/single";

    //show/ program interaction
    public final static String STREAM_SHOW = "stream/show";

    public final static String SEARCH_USER = "search/user";
    public final static String PARIVACY_ALL = "privacy/all";

    /**
     * Holds the same text as RATING.MyComments, so both names resolve to one and the same path.
     */
    public final static String RATING_COMMENTS_MY = "rating/comments/my";


    /**
     * Constants inside this non-static inner class are still reachable as
     * ApiEndpoints.PROFILE.Basic_Info, since static final compile-time constants are allowed
     * there; its base segment is public, while the other two families keep theirs private.
     */
    public class PROFILE{
        // Profile
        public final static String profile = "profile";
        public final static String Basic_Info = profile + "/basic_info";
        public final static String Complete_Info = profile + "/complete_info";
        public final static String Followers = profile + "/followers";
        public final static String Following = profile + "/following";
        public final static String Sm_Profiles = profile + "/sm_profiles";
        public final static String Statistics = profile + "/statistics";
    }

    public class RATING{
        private final static String rating = "rating";
        /**
         * Resolves to rating/comment, singular, while the other paths in this family use the
         * plural comments.
         */
        public final static String Comments = rating + "/comment";
        public final static String MyComments = rating + "/comments/my";
        public final static String UserComments = rating + "/comments/user";
        public final static String MyShows = rating + "/shows/my";
        public final static String UserShows = rating + "/shows/user";
        public final static String Show = rating + "/show";
    }

    public class COMMENTS{
        private final static String comments = "comments";
        public final static String MentioningUser = comments +  "/mentioning_user";
        public final static String User = comments +  "/user";
        public final static String Conversation =  comments +  "/conversation";
        public final static String CommentRatings = comments + "/comment_ratings";
    }

}
