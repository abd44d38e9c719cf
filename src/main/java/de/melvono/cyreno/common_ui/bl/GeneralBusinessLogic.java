/*
 * Sits between the UI and the backend adapters: most methods take the session key of the user held
 * by the user manager and pass the call on to the core adapter, the Twitter adapter or a Facebook
 * adapter that is created on first use. The login and registration paths all follow one pattern.
 * When the error code is 0, they fetch the full user for the returned session key, tag it with the
 * chat system used, save it through the user manager and publish it as the application's active
 * user; logout and account deletion clear that user again. Browser-based logins (Twitter connect,
 * Google) first ask the backend for a redirect URL, show it in a web view dialog posted to the UI
 * thread, and hand the final redirect URL back to the backend callback. The TV part wraps
 * highlight, EPG and tipp data into show containers, fills shows from a caller-supplied cache and
 * loads the missing ones with a single details request.
 */
package de.melvono.cyreno.common_ui.bl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFIntentHelper;
import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.dialogs.CFDialogListener;
import de.melvono.cyreno.common_ui.ui.dialogs.LoginWebViewDialog;
import de.melvono.cyreno.common_ui.ui.interfaces.LoginActionListener;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFHTTPClient;
import de.melvono.cyreno.core.backend.CFServerConnector;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.backend.UserManagerInterface;
import de.melvono.cyreno.core.backend.adapters.CFAdapterInterface;
import de.melvono.cyreno.core.backend.adapters.CFNewAdapter;
import de.melvono.cyreno.core.backend.adapters.FBAdapter;
import de.melvono.cyreno.core.backend.adapters.TwitterAdapter;
import de.melvono.cyreno.core.backend.adapters.TwitterAdapterInterface;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.BackendSessionResponse;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFBroadcastList;
import de.melvono.cyreno.core.data.CFChannel;
import de.melvono.cyreno.core.data.CFComment;
import de.melvono.cyreno.core.data.CFCommentRating;
import de.melvono.cyreno.core.data.CFConversation;
import de.melvono.cyreno.core.data.CFEpgInterval;
import de.melvono.cyreno.core.data.CFEpgIntervalChannelData;
import de.melvono.cyreno.core.data.CFEpgTvShowTipps;
import de.melvono.cyreno.core.data.CFLoginResponse;
import de.melvono.cyreno.core.data.CFPostCommentResponse;
import de.melvono.cyreno.core.data.CFRatingResponse;
import de.melvono.cyreno.core.data.CFRelatedUser;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowRating;
import de.melvono.cyreno.core.data.CFShowRatingResponse;
import de.melvono.cyreno.core.data.CFSortedChannels;
import de.melvono.cyreno.core.data.CFTvCategoryData;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.data.CFTwitterComment;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.data.CFUserProfile;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.CFUserProfileStatistics;
import de.melvono.cyreno.core.data.ChallengeResponse;
import de.melvono.cyreno.core.data.CurrentSessionResponse;
import de.melvono.cyreno.core.data.ExternalRepostResponse;
import de.melvono.cyreno.core.data.FBResponse;
import de.melvono.cyreno.core.data.RedirectResponse;
import de.melvono.cyreno.core.data.SearchResult;
import de.melvono.cyreno.core.data.TwitterActionResponse;
import de.melvono.cyreno.core.data.TwitterUserProfile;
import de.melvono.cyreno.core.enums.CategoryType;
import de.melvono.cyreno.core.enums.ChatSystemType;
import de.melvono.cyreno.core.enums.PostCommentType;
import de.melvono.cyreno.core.enums.TwitterActionsEnum;
import de.melvono.cyreno.core.enums.TwitterCommentsType;
import de.melvono.cyreno.core.enums.TwitterFriendsType;
import de.melvono.cyreno.core.enums.UserProfileInfoType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class GeneralBusinessLogic implements GeneralBusinessLogicInterface {

    private static final String TAG = GeneralBusinessLogic.class.getSimpleName();

    protected CFMainApplication cfApplication;
    protected CFServerConnector sc;
    protected Context context;
    /**
     * getCurrentUser reads the user through this manager, while the login paths write the user
     * both here (saveUserData) and to the application (setCurrentlyActiveUser), so both must be
     * updated together to stay consistent.
     */
    protected UserManagerInterface userManagerNEW;
    protected CFAdapterInterface cfAdapter;
    protected TwitterAdapterInterface twAdapter;
    /**
     * Unlike the other adapters it is not built in the constructor; registerViaFacebook and logout
     * each create it on first use after a null check.
     */
    private FBAdapter fbAdapter;
    protected CFIntentHelper cfIntentHelper;
    // ----------------------------------------------------------------------------

    /**
     * Initialize all Objects which are needed for the BusinessLogic and Backend communication
     *
     */
    public GeneralBusinessLogic(Application app) {
        // The cast requires the given Application to be a CFMainApplication; any other Application
        // subclass throws ClassCastException here.
        this.cfApplication = ((CFMainApplication) app);
        this.context = app.getApplicationContext();

        // Create the instance of CFHTTPClient

        CFHTTPClient.getCFHTTPClient(cfApplication);
        // The connector and intent helper come from the application object, so they are shared
        // with every other user of that application rather than owned by this class.
        this.sc = cfApplication.getServerConnector();
        this.cfIntentHelper = cfApplication.getIntentHelper();
        // The adapters are built after sc is assigned because they receive it; moving these lines
        // above the assignment would hand them null.
        this.cfAdapter = new CFNewAdapter(this.sc, app);

        this.twAdapter = new TwitterAdapter(this.sc);
        this.userManagerNEW = new UserManager(app);
    }

    /**
     * Let a User register using his facebook account
     */
    @Override
    public BackendResponse registerViaFacebook(String fbUserId, String accessToken) {
        if (fbAdapter == null) {
            fbAdapter = new FBAdapter(context, sc, cfApplication);
        }
        // The cast assumes the Facebook adapter returns an FBResponse; the session key read below
        // comes from that subtype.
        FBResponse response = (FBResponse) fbAdapter.registerViaFacebook(fbUserId, accessToken);
        // Only a zero error code counts as success; then the new session key is used to fetch the
        // full user, which is marked as a Facebook user before it is stored and made active.
        if (response.getError_code() == 0) {
            String sesId = response.getSession_key();
            CFUser user = cfAdapter.getCurrentUser(sesId);
            user.setSystemType(ChatSystemType.FB.toString());
            userManagerNEW.saveUserData(user);
            cfApplication.setCurrentlyActiveUser(user);
        }
        else {
            response.getError_code();
        }
        // Logged whether or not registration succeeded, so on failure the session key part may be
        // empty or null.
        Log.d("AppServiceFlow. registerViaFacebook", response.getSession_key()+"  "+response.getMessage());
        return response;
    }

    @Override
    public CFUser getPreviousUser(){
        CFUser cu = userManagerNEW.getPreviousUser();
        // toString is called on the result, so this expects the user manager to return a non-null
        // previous user.
        Log.d("CFUSer", cu.toString());
        return cu;
    }

    @Override
    public BackendResponse register(String email, String password, String username, String avatar) {
        BackendResponse response = cfAdapter.register(email, password, username, avatar);

        return response;
    }

    public SearchResult search(String searchKey){
        return cfAdapter.search(searchKey);
    }

    @Override
    public String getAbout() {
        return null;
    }

    /**
     * Returns a List of Shows for the desired category
     */
    public List<CFShow> getShowForCategory(CategoryType categoryType) {
        return cfAdapter.getShowForCategory(categoryType);
    }

    /**
     * Returns a start Data List of comments for the desired ShowId
     */
    public List<CFComment> getShowComments(String showId, Date since, Date to, boolean reload) {
        return cfAdapter.getShowComments(showId, since, to, reload, getCurrentUser().getSessionKey());
    }

    public List<CFComment> getShowCommentsBySource(String showId, Date since, Date to, String[] sources, boolean reload) {
        return cfAdapter.getShowCommentsBySource(showId, since, to, sources, reload, getCurrentUser().getSessionKey());
    }

    /**
     * Returns a Show for the desired ShowId
     */
    public CFShow getShow(String showId) {
        return cfAdapter.getShow(showId);
    }

    /**
     * Posts an iWatch for a Show, reposting it to Twitter if the user enabled this in the iWatch settings
     */
    public BackendResponse postIWatch(CFShow show) {
        // The list of external systems starts empty; Twitter is added only when the iWatch repost
        // setting is on, otherwise the iWatch goes to the backend alone.
        List<ChatSystemType> chatSystems = new ArrayList<ChatSystemType>();
        if (userManagerNEW.getUserIwatchSettings(UserManager.USER_IWATCH_REPOST))
            chatSystems.add(ChatSystemType.TW);
        BackendResponse response = cfAdapter.postIWatch(show.getId(), chatSystems, null, getCurrentUser().getSessionKey());
        // The show is remembered locally only after the backend accepts the iWatch, which is what
        // isShowWatched later reads.
        if (response.getError_code() == 0) {
            userManagerNEW.addWatchedShow(show);
        }
        return response;
    }

    public int getBuzz(String showId) {
        return cfAdapter.getBuzz(showId);
    }

    /**
     * Returns a comment for a comment id
     */
    public CFComment getComment(String commentId) {
        return cfAdapter.getComment(commentId);
    }

    /**
     * Not implemented, always returns null
     */
    @Override
    public CFUserProfileBasicInfo getUserByComment(String commentId) {

        return null;
    }

    /**
     * Not implemented, always returns false
     */
    @Override
    public boolean replyToComment(CFComment comment, Map<ChatSystemType, Boolean> chatSystems, String replyText) {
        return false;
    }

    @Override
    public void putUserPreference(String prefName, String parameterName, boolean value) {
        // Dispatches by preference group: iWatch names go to the iWatch settings, Twitter names to
        // the Twitter settings, and any other group is ignored silently; a null prefName throws
        // because equals is called on it.
        if (prefName.equals(UserManager.IWATCH_PPREFS))
            userManagerNEW.changeUserIwatchSettings(parameterName, value);
        else if (prefName.equals(UserManager.TWITTER_PREFS))
            userManagerNEW.changeUserTwitterSettings(parameterName, value);
    }

    @Override
    public boolean getUserPreference(String prefName, String parameterName) {
        // Starts at false, so an unknown group reads as false instead of raising an error.
        boolean s = false;
        if (prefName.equals(UserManager.IWATCH_PPREFS))
            s = userManagerNEW.getUserIwatchSettings(parameterName);
        else if (prefName.equals(UserManager.TWITTER_PREFS))
            s = userManagerNEW.getUserTwitterSettings(parameterName);
        return s;
    }

    public BackendResponse changePassword(String oldPassword, String newPassword) {
        BackendResponse response = cfAdapter.changePassword(oldPassword, newPassword, getCurrentUser().getSessionKey());
        return response;
    }

    public BackendResponse deleteAccount(String password) {
        // The session key is read before the request because on success the local user data is
        // deleted and the active user is set to null.
        CFUser cu = getCurrentUser();
        BackendResponse response = cfAdapter.deleteAccount(password, cu.getSessionKey());
        if (response.getError_code() == 0) {
            userManagerNEW.deleteUserData();
            cfApplication.setCurrentlyActiveUser(null);
        }
        return response;
    }


    public BackendResponse loginUser(String login, String pswd) {
        BackendResponse response = cfAdapter.loginUser(login, pswd);
        if (response.getError_code() == 0) {
            // On a zero error code the adapter's response is a CFLoginResponse, whose session key
            // is used to load the full user, marked as a CC user.
            CFLoginResponse responseGut = (CFLoginResponse)response;
            CFUser user = cfAdapter.getCurrentUser(responseGut.getSession_key());
            user.setSystemType(ChatSystemType.CC.toString());
            cfApplication.setCurrentlyActiveUser(user);
            userManagerNEW.saveUserData(user);
        }
        return response;
    }


    public boolean logout() {
        boolean success = cfAdapter.logout();
        if (success) {
            // This check reads the current user before the user manager and the application drop
            // it further down; after those lines the system type would no longer be available.
            if (getCurrentUser().getSystemType() == ChatSystemType.FB) {
                CFTrackingHelper.logEvent(context, R.array.user_logged_out_using_facebook, null);
            }
            if (fbAdapter == null) {
                fbAdapter = new FBAdapter(context, sc, cfApplication);
            }
            // The Facebook session is closed after every successful logout, whatever the user's
            // system type, creating the adapter first if this instance never had one.
            fbAdapter.facebookLogout();
            userManagerNEW.unregisterUserOnDevice();
            cfApplication.setCurrentlyActiveUser(null);
        }
        return success;
    }

    public void setCurrentUser(CFUser u) {
        cfApplication.setCurrentlyActiveUser(u);
    }

    public CFUser getCurrentUser() {
        return userManagerNEW.getCurrentUser();
    }

    public CFUser updateCurrentUserInfo() {
        // This blank user is what gets saved and published when the stored session key is null or
        // empty, so calling this without a session replaces the stored user with an empty one.
        CFUser user = new CFUser();
        CFUser oldCurrentuser = getCurrentUser();
        String sk = oldCurrentuser.getSessionKey();
        if (sk != null && sk.length() > 0) {
            user = cfAdapter.getCurrentUser(sk);
            // The login system type is set locally by the login paths, so it is copied over from
            // the previous user onto the freshly fetched one.
            user.setSystemType(oldCurrentuser.getSystemType().name());
        }
        userManagerNEW.saveUserData(user);
        cfApplication.setCurrentlyActiveUser(user);
        return user;
    }

    public boolean checkConnection() {
        return cfAdapter.checkConnection();
    }

    public void connectToTwitter(final Activity activity, final LoginActionListener listener) {
        CFUser cu = getCurrentUser();
        // The adapter's result is cast to RedirectResponse; the URL it carries is the page on
        // which the user authorizes the Twitter connection.
        RedirectResponse redirectResponse = (RedirectResponse) cfAdapter.connectToTwitter(cu.getSessionKey());
        // Without a non-empty redirect URL no dialog appears and the listener is never called.
        if (redirectResponse.getRedirectUrl() != null && redirectResponse.getRedirectUrl().length() > 0) {
            loginDialog(activity, redirectResponse.getRedirectUrl(), new CFDialogListener() {

                @Override
                public void onError(BackendResponse e) {
                    // The dialog's own error response is not passed on; the listener receives a
                    // new response whose message is just "Error".
                    BackendResponse response = new BackendResponse();
                    response.setMessage("Error");
                    listener.onLoginFailed(response);
                }

                @Override
                public void onComplete(String redirectUrl) {
                    // The final URL the web view reached is sent back to the backend; its error
                    // code decides whether the Twitter-connected flag is stored as true or false.
                    BackendResponse response = cfAdapter.loginCallback(redirectUrl);
                    Log.d("CALLBACK", response.getError_code() + " ");
                    if (response.getError_code() == 0) {
                        putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, true);
                        CFTrackingHelper.logEvent(context, R.array.user_connected_with_twitter, null);
                        listener.onLoginSuccess(response);
                    } else {
                        putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, false);
                        listener.onLoginFailed(response);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling is reported through onLoginFailed with the message "Canceled", so
                    // listeners see it as a failure.
                    BackendResponse response = new BackendResponse();
                    response.setMessage("Canceled");
                    listener.onLoginFailed(response);
                }
            });
        }
    }


    public BackendResponse disconnectTwitter() {
        // The tracking event is logged before the request, so it is recorded even when the
        // disconnect fails.
        CFTrackingHelper.logEvent(context, R.array.user_disconnected_from_twitter, null);
        BackendResponse tw = cfAdapter.disconnectTwitter(getCurrentUser().getSessionKey());
        if (tw.getError_code() == 0) {
            // Only a successful disconnect clears the local Twitter-connected flag; on failure it
            // keeps its previous value.
            userManagerNEW.changeUserTwitterSettings(UserManager.USER_TWITTER_CONNECTED, false);
        }
        return tw;
    }

    /**
     * Returns the conversation a comment belongs to
     */
    public CFConversation getConversation(CFComment comment) {
        return cfAdapter.getConversation(comment, getCurrentUser().getSessionKey());
    }

    public CFConversation getConversation(String commentId) {
        return cfAdapter.getConversation(commentId, getCurrentUser().getSessionKey());
    }

    /**
     * Returns all ratings for a comment
     */
    public List<CFCommentRating> getCommentRatings(String commentId) {
        return cfAdapter.getCommentRatings(commentId);
    }

    /**
     * Returns all twitter comments for a hashtag
     */
    public List<CFTwitterComment> getTwitterCommentsFromHashtag(String hashtag) {
        return twAdapter.getTwitterCommentsForHashtag(hashtag, getCurrentUser().getSessionKey());
    }

    public BackendResponse sendAvatar(Bitmap image) {
        CFUser cu = getCurrentUser();
        return cfAdapter.sendAvatar(image, cu.getSessionKey());
    }

    public BackendResponse forgotPassword(String email) {
        return cfAdapter.forgotPassword(email);
    }

    public CFRatingResponse rateComment(String commentId, int ratingType, List<ChatSystemType> chat) {
        // The cast assumes the adapter returns a CFRatingResponse for comment ratings.
        return (CFRatingResponse) cfAdapter.rateComment(commentId, ratingType, chat, getCurrentUser().getSessionKey());
    }

    public CFPostCommentResponse postComment(String textToPost, PostCommentType replyType, List<ChatSystemType> repostList, String showId, String commentId, List<CFRelatedUser> mentionList) {
        return (CFPostCommentResponse) cfAdapter.postComment(textToPost, replyType, repostList, getCurrentUser().getSessionKey(), showId, commentId, mentionList);
    }

    /*
     * Method that checks if a user is logged in
     */
    public boolean isUserLoggedIn(CFActivity currentActivity) {
        boolean userIsLoggedIn = true;
        // Logged in means a current user exists and has a non-empty email; a user with only a
        // session key counts as logged out.
        if (getCurrentUser() == null || getCurrentUser().getEmail() == null || getCurrentUser().getEmail().length() <= 0) {
            userIsLoggedIn = false;
            if (currentActivity != null) {  // if the user is not logged in, show a dialog, infoming this and asking to log in
                LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogRequestLoginView = inflater.inflate(R.layout.login_request_dialog, null);

                AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(currentActivity)).setView(dialogRequestLoginView);

                // The positive button opens the first-login activity through the application
                // context, not the activity.
                dialogBuilder.setPositiveButton(context.getString(R.string.to_login_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // go to the login-screen
                        Intent i = cfIntentHelper.getIntent(cfIntentHelper.getCFFIRST_LOGIN_ACTIVITY(), context);
                        // Starting an activity from a non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK on Android, otherwise startActivity throws.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }).setNegativeButton(context.getString(R.string.generic_close_dialog_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // dialog gets closed anyway - do nothing
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
        return userIsLoggedIn;
    }

    /*
     * Method that checks if a user is logged in
     */
    public boolean isUserLoggedIn() {
        // Uses the same rule as the overload above, but never shows a dialog.
        boolean userIsLoggedIn = (getCurrentUser() != null && getCurrentUser().getEmail() != null && getCurrentUser().getEmail().length() > 0);

        return userIsLoggedIn;
    }

    public BackendResponse deleteComment(String commentId) {
        return cfAdapter.deleteComment(commentId, getCurrentUser().getSessionKey());
    }


    public boolean isShowWatched(String showId) {
        return userManagerNEW.isShowWatched(showId);
    }

    public BackendResponse updateUserInfo(String screenname, String name, String lastName, String bio) {
        BackendResponse response = null;
        // Without an active user nothing is sent and null is returned, so callers must handle a
        // null response.
        if (cfApplication.getCurrentlyActiveUser() != null) {
            // Null or empty values keep the old local screen name and bio, but the raw arguments
            // still go to the backend; for example a null screenname leaves the local name
            // unchanged while null is sent. name and lastName are only sent, never applied
            // locally.
            cfApplication.getCurrentlyActiveUser().setScreen_name((screenname == null || screenname.length() == 0) ? cfApplication.getCurrentlyActiveUser().getScreen_name() : screenname);
            cfApplication.getCurrentlyActiveUser().setBio((bio == null || bio.length() == 0) ? cfApplication.getCurrentlyActiveUser().getBio() : bio);
            // The local Twitter-authorized flag is refreshed from the stored Twitter settings
            // whenever the profile is updated.
            cfApplication.getCurrentlyActiveUser().setIs_twitter_authorized(userManagerNEW.getUserTwitterSettings(UserManager.USER_TWITTER_CONNECTED));
            response = cfAdapter.updateUserInfo(screenname, name, lastName, bio, getCurrentUser().getSessionKey());
        }
        return response;
    }

    public boolean pingApi() {
        return cfAdapter.isServerAvailable();
    }

    public ExternalRepostResponse externalRepost(String commentId, boolean repostTwitter, boolean repostFacebook) {
        return (ExternalRepostResponse) cfAdapter.externalRepost(commentId, repostTwitter, repostFacebook, getCurrentUser().getSessionKey());
    }

    public TwitterActionResponse doTwitterAction(TwitterActionsEnum act, String id) {
        return (TwitterActionResponse) cfAdapter.doTwitterAction(act, id, getCurrentUser().getSessionKey());
    }

    public BackendResponse rateShow(String showId, String rating) {
        BackendResponse response = cfAdapter.rateShow(showId, rating, getCurrentUser().getSessionKey());
        if (response.getError_code() == 0) {
            CFShowRatingResponse resp = (CFShowRatingResponse) response;
            CFUser u = getCurrentUser();
            // On success the rated show id and the rating returned by the backend are recorded on
            // the user, and the user is published again as active.
            u.addCurentlyRatedShow(resp.getShow().getId(), resp.getRating());
            cfApplication.setCurrentlyActiveUser(u);
            Log.d(TAG, "after rate " + cfApplication.getCurrentlyActiveUser().getRatedShows().size());
        }
        return response;
    }

    public ArrayList<String> getUserHashtagStack() {
        return userManagerNEW.getUserHashtagStack();
    }

    public void writeUserHashtagStack(ArrayList<String> hashtags) {
        userManagerNEW.writeUserHashtagStack(hashtags);
    }

    public int getUserSharingPreference(String prefName, String parameterName) {
        // -1 marks an unknown preference group; only the sharing group is looked up.
        int p = -1;
        if (prefName.equals(UserManager.USER_SHARING_PREFS))
            p = userManagerNEW.getUserSharingSettings(parameterName);
        return p;
    }

    public void putUserSharingPreference(String prefName, String parameterName, int value) {
        if (prefName.equals(UserManager.USER_SHARING_PREFS))
            userManagerNEW.changeUserSharingSettings(parameterName, value);
    }

    public CFShow getSingleShowFromAPI(String showId) {
        List<CFShow> response = cfAdapter.getShowDetails(showId);
        // An empty result list yields a blank CFShow instead of null; when several shows come back
        // only the first is used.
        if (response.size() > 0)
            return response.get(0);
        else return new CFShow();
    }

    public List<CFShow> getShowsByID(List<String> ids) {
        String idString = "";
        // Joins the ids with commas and no trailing comma; for example the ids 12 and 34 become
        // "12,34", which is passed as one details request.
        for (Iterator<String> idIterator = ids.iterator(); idIterator.hasNext(); ) {
            idString += idIterator.next();
            if (idIterator.hasNext()) {
                idString += ",";
            }
        }
        return cfAdapter.getShowDetails(idString);
    }

    @Override
    public List<CFComment> getLastCheckins(String userId, int lastCount) {
        // getUserProfile returns a result whose type depends on the info type, so the list casts
        // here are unchecked and rely on the backend returning the matching type.
        return (List<CFComment>) cfAdapter.getUserProfile(userId, UserProfileInfoType.LAST_CHECKINS, lastCount);
    }

    @Override
    public List<CFShow> getShowHistory(String userId, int lastCount) {
        return (List<CFShow>) cfAdapter.getUserProfile(userId, UserProfileInfoType.SHOW_HISTORY, lastCount);
    }

    @Override
    public List<CFShow> getCommentedShows(String userId, int lastCount) {
        return (List<CFShow>) cfAdapter.getUserProfile(userId, UserProfileInfoType.COMMENTED_SHOWS, lastCount);
    }

    @Override
    public CFUserProfile getCompleteUserProfile(String userId) {
        // The instanceof check turns any other result, null included, into a blank profile, so
        // callers always get an object.
        Object profile = cfAdapter.getUserProfile(userId, UserProfileInfoType.COMPLETE_INFO, 0);
        return (profile instanceof CFUserProfile) ? (CFUserProfile) profile : new CFUserProfile();
    }

    @Override
    public CFUserProfileBasicInfo getBasicInfoUserProfile(String userId) {
        Object profile = cfAdapter.getUserProfile(userId, UserProfileInfoType.BASIC_INFO, 0);
        return (profile instanceof CFUserProfileBasicInfo) ? (CFUserProfileBasicInfo) profile : new CFUserProfileBasicInfo();
    }

    @Override
    public CFUserProfileStatistics getStatisticsForUserProfile(String userId) {
        Object profile = cfAdapter.getUserProfile(userId, UserProfileInfoType.STATISTICS, 0);
        return (profile instanceof CFUserProfileStatistics) ? (CFUserProfileStatistics) profile : new CFUserProfileStatistics();
    }

    @Override
    public List<CFComment> getAllCommentsForUser(String userId) {
        return cfAdapter.getAllCommentsForUser(userId);
    }

    @Override
    public List<CFComment> getAllMentionsOfUser(String userId) {
        return cfAdapter.getAllMentionsOfUser(userId);
    }

    @Override
    public List<CFCommentRating> getAllDownRatedCommentsFromUser(String userId) {
        // The three rated-comment methods differ only in the second argument: this one passes 0,
        // the up-rated variant 1 and the all-ratings variant -1, each with 0 as the third
        // argument.
        return cfAdapter.getAllRatedCommentsFromUser(userId, 0, 0);
    }

    @Override
    public List<CFCommentRating> getAllUpRatedCommentsFromUser(String userId) {
        return cfAdapter.getAllRatedCommentsFromUser(userId, 1, 0);
    }

    @Override
    public List<CFCommentRating> getAllRatedCommentsFromUser(String userId) {
        return cfAdapter.getAllRatedCommentsFromUser(userId, -1, 0);
    }

    @Override
    public List<CFShowRating> getShowRatingsForUser(String userId, int lastCount) {
        return cfAdapter.getShowRatingsFromUser(userId, lastCount);
    }


    @Override
    public TwitterUserProfile getTwitterUserProfile(String userId, String userName, Activity activity) {
        TwitterUserProfile userProfile = twAdapter.getUserTwitterProfile(userId, userName, getCurrentUser().getSessionKey());
        // 401: the user is not (or no longer) authorized at Twitter
        if (userProfile.getError_code() == 401) {
            // The reconnect prompt is posted to the UI thread; the profile carrying the 401 error
            // code is still returned to the caller.
            reconnectToTwitter(activity);
        }
        return userProfile;
    }

    @Override
    public List<CFUserProfileBasicInfo> getTwitterUserFriends(String userId, String userName, TwitterFriendsType friendsType) {
        // Any friends type other than followers or followings returns this empty list without a
        // backend call.
        List<CFUserProfileBasicInfo> friendsList = new ArrayList<CFUserProfileBasicInfo>();
        if (friendsType == TwitterFriendsType.FOLLOWERS) {
            friendsList = twAdapter.getFollowers(userId, userName, getCurrentUser().getSessionKey());
        } else if (friendsType == TwitterFriendsType.FOLLOWINGS) {
            friendsList = twAdapter.getFriends(userId, userName, getCurrentUser().getSessionKey());
        }
        return friendsList;
    }


    @Override
    public List<CFTwitterComment> getTwitterUserComments(String userId, String userScreenName, TwitterCommentsType commentType) {
        if (commentType == TwitterCommentsType.FAVOURITES) {
            return twAdapter.getTwitterCommentsFavorites(userId, userScreenName, getCurrentUser().getSessionKey());
        } else if (commentType == TwitterCommentsType.STATUSES) {
            return twAdapter.getTwitterCommentsUserTimeline(userId, userScreenName, getCurrentUser().getSessionKey());
        } else {
            // Unlike the friends lookup, an unhandled comment type (or null) returns null, not an
            // empty list.
            return null;
        }
    }

    public void reconnectToTwitter(final Activity activity) {
        // The dialog must be built on the UI thread, so it is posted through the activity; it
        // tells the user in German that no Twitter connection exists and asks whether to connect
        // now.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(activity)).setTitle("Nicht verbunden")
                        .setMessage("Du hast Dich noch nicht mit Twitter verbunden. M\u00f6chtest Du Dich jetzt mit Twitter verbinden?")
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // connectToTwitter calls the adapter directly and then posts its
                                // own dialog to the UI thread, so it is started on a separate
                                // thread instead of inside the click handler.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // The listener ignores both outcomes; the
                                        // Twitter-connected preference is still written by
                                        // connectToTwitter's own callback.
                                        connectToTwitter(activity, new LoginActionListener() {
                                            @Override
                                            public void onLoginSuccess(BackendResponse response) {
                                            }

                                            @Override
                                            public void onLoginFailed(BackendResponse response) {
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
    }

    @Override
    public BackendResponse requestActivation(String email) {
        return cfAdapter.requestActivation(email);
    }

    @Override
    public ChallengeResponse getChallenge() {
        ChallengeResponse response = cfAdapter.getChallenge();
        return response;
    }

    @Override
    public List<CFShow> searchShow(String searchstring) {
        return cfAdapter.searchShow(searchstring);
    }

    @Override
    public List<CFUserProfileBasicInfo> searchUser(String searchstring, int offset, int length) {
        return cfAdapter.searchUser(searchstring, offset, length);
    }

    /**
     * Let the system start an intent for sharing with text plain
     *
     * @param context
     * @param textbody
     * @param chooserHeading set this to null to use the default "share this"-String
     */
    public void sharePlainText(Context context, String textbody, String subject, String chooserHeading) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, textbody);
        if (subject != null) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        // A null heading falls back to the German label "Teilen"; the subject extra is added only
        // when a subject is given.
        Intent chooserIntent = Intent.createChooser(sharingIntent, (chooserHeading == null) ? "Teilen" : chooserHeading);
        // NEW_TASK lets the chooser start from any Context, including the application context.
        context.startActivity(chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /*
     * Shows a web view dialog on the UI thread that lets the user log in at the given url
     */
    private void loginDialog(final Activity activity, final String url, final CFDialogListener listener) {
        // Creating and showing the dialog happens on the UI thread, so the login methods can call
        // this from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginWebViewDialog d = new LoginWebViewDialog(activity, url, listener);
                d.show();
            }
        });
    }

    public void loginViaGoogle(final Activity activity, final LoginActionListener listener) {
        // The session key may come back null when neither the stored user nor the backend has one;
        // it is passed to the Google login request anyway.
        String sk = obtainSessionKey();
        Log.d(TAG, "GWL google login session key " + sk);
        RedirectResponse redirectResponse = (RedirectResponse) cfAdapter.loginViaGoogle(sk);
        if (redirectResponse.getRedirectUrl() != null && redirectResponse.getRedirectUrl().length() > 0) {
            Log.d(TAG, "GWL google login redirect Url " + redirectResponse.getRedirectUrl());
            loginDialog(activity, redirectResponse.getRedirectUrl(), new CFDialogListener() {

                @Override
                public void onError(BackendResponse e) {
                    // Unlike the Twitter flow, the dialog's own error response is passed to the
                    // listener unchanged.
                    listener.onLoginFailed(e);
                }

                @Override
                public void onComplete(String redirectUrl) {
                    BackendResponse response = cfAdapter.loginCallback(redirectUrl);
                    Log.d(TAG, "GWL google callback " + redirectUrl);
                    Log.d(TAG, "GWL google callback " + response.getError_code());
                    Log.d(TAG, "GWL google callback " + response.getMessage());
                    if (response.getError_code() == 0) {
                        // A successful callback carries a BackendSessionResponse; its session key
                        // loads the full user, which is marked as a Google user, saved and made
                        // active before the listener is told.
                        String sesId = ((BackendSessionResponse) response).getSession_key();
                        CFUser user = cfAdapter.getCurrentUser(sesId);
                        user.setSystemType(ChatSystemType.GOOGLE.toString());
                        userManagerNEW.saveUserData(user);
                        cfApplication.setCurrentlyActiveUser(user);
                        listener.onLoginSuccess(response);
                    } else {
                        listener.onLoginFailed(response);
                    }
                }

                // A cancelled Google dialog reports nothing, so the listener gets neither success
                // nor failure.
                @Override
                public void onCancel() {
                }
            });

        } else {
            // When the backend gives no redirect URL, the listener fails at once with that
            // response.
            listener.onLoginFailed(redirectResponse);
        }

    }

    private String obtainSessionKey() {
        CFUser cu = getCurrentUser();
        String sessionkey = cu.getSessionKey();
        // A missing stored key is fetched from the backend's current session; if that request
        // returns a non-zero error code, null is returned.
        if (sessionkey == null || sessionkey.length() == 0) {
            BackendResponse response = cfAdapter.getCurrentUserSession();
            if (response.getError_code() == 0) {
                CurrentSessionResponse currentsession = (CurrentSessionResponse) response;
                sessionkey = currentsession.getSession_key();
            } else {
                sessionkey = null;
            }
        }
        return sessionkey;
    }


    public CFUserProfileBasicInfo blockUser(String userId, boolean blockUser) {
        return cfAdapter.blockUser(userId, blockUser, getCurrentUser().getSessionKey());
    }
	
	public HashMap<String, CFUserProfileBasicInfo> getAllBlockedUser(){
		return cfAdapter.getAllBlockedUser(getCurrentUser().getSessionKey());
	}

    // --- Cyreno.tv related

    @Override
    public CFTvCategoryData getHighlightBroadcasts(CyrenoTVDataManager.ShowCache showCache) {
        // A static flag picks between two backend formats: the older one returns whole shows per
        // category, and the newer one returns containers that carry only show ids.
        if (CFTvCategoryData.isUseHighlightshows()) {
            long p1 = System.currentTimeMillis();
            Map<String, List<CFTvShowContainer>> newData = new HashMap<String, List<CFTvShowContainer>>();
            Map<String, List<CFShow>> data = cfAdapter.getHighlightShows();
            for (Map.Entry<String, List<CFShow>> entry : data.entrySet()) {
                if (!newData.containsKey(entry.getKey())) {
                    newData.put(entry.getKey(), new ArrayList<CFTvShowContainer>());
                }
                // Each show is wrapped with the broadcast it carries and written into the cache,
                // replacing any entry already stored under that id.
                for (CFShow s : entry.getValue()) {
                    CFTvShowContainer tmp = new CFTvShowContainer();
                    tmp.setShow(s);
                    tmp.setBroadcast(s.getBroadcast());
                    tmp.setShow_id(s.getId());
                    newData.get(entry.getKey()).add(tmp);
                    showCache.shows.put(s.getId(), s);
                }
            }
            long p2 = System.currentTimeMillis();
            Log.d(TAG, "getHighlightShows (old format) incl wrapping to new format in: " + (p2 - p1));
            return new CFTvCategoryData(newData);
        } else {
            long p1 = System.currentTimeMillis();
            Map<String, List<CFTvShowContainer>> data = cfAdapter.getHighlightBroadcasts();

            // create a missing show queue for all highlight shows, which aren't in our local cache
            // load all of them with one backend-call
            Map<String, List<CFTvShowContainer>> missingShowsQueue = new HashMap<String, List<CFTvShowContainer>>();
            Set<String> missingShowIds = new HashSet<String>();

            // first run for preparing shows list
            for (Map.Entry<String, List<CFTvShowContainer>> entry : data.entrySet()) {
                for (CFTvShowContainer container : entry.getValue()) {
                    // if show exists in local cache - add it immediately to container
                    if (showCache.isShowInCache(container.getShow_id())) {
                        container.setShow(showCache.shows.get(container.getShow_id()));
                    } else {
                        // else add container to to-load-queue
                        if (!missingShowsQueue.containsKey(container.getShow_id())) {
                            missingShowsQueue.put(container.getShow_id(), new ArrayList<CFTvShowContainer>());
                        }
                        missingShowsQueue.get(container.getShow_id()).add(container);
                        missingShowIds.add(container.getShow_id());
                    }
                }
            }
            // loadMissingShows fills the queued containers in place; they are the same objects
            // held in data, so data is complete when it is returned.
            loadMissingShows(missingShowsQueue, missingShowIds, showCache);
            long p2 = System.currentTimeMillis();
            Log.d(TAG, "getHighlightBroadcasts incl loading missing shows: " + (p2 - p1));

            return new CFTvCategoryData(data);
        }
    }

    @Override
    public CFEpgIntervalChannelData getEpgBroadcasts(Date starttime, Date endtime, List<String> channeIds, CyrenoTVDataManager.ShowCache showCache) {
        long p1 = System.currentTimeMillis();
        CFEpgIntervalChannelData result = new CFEpgIntervalChannelData();

        // The interval is the range every returned channel covers: the latest first-broadcast
        // start and the earliest last-broadcast end. For example, channel A 18:00-23:00 and B
        // 19:00-22:00 give 19:00-22:00. With no broadcasts the interval stays at 0 and
        // Long.MAX_VALUE.
        long t_start_max = 0;
        long t_end_min = Long.MAX_VALUE;

        Map<String, Long> channelRangeEndtimes = new HashMap<String, Long>();

        Map<String, List<CFTvShowContainer>> missingShowsQueue = new HashMap<String, List<CFTvShowContainer>>();
        Set<String> missingShowIds = new HashSet<String>();

        List<CFBroadcast> broadcasts = cfAdapter.getEpgBroadcasts(starttime, endtime, channeIds);
        for (CFBroadcast b : broadcasts) {
            // new channel
            if (!result.getEpgDataForInterval().containsKey(b.getChannel_id())) {
                result.getEpgDataForInterval().put(b.getChannel_id(), new CFBroadcastList());
                // Only the first broadcast seen for a channel adds to the start, so this is the
                // channel's earliest start only if the adapter returns each channel's broadcasts
                // in time order.
                t_start_max = Math.max(t_start_max, b.getStarttime().getTime());
            }

            // remember the endtime of the last broadcast per channel
            channelRangeEndtimes.put(b.getChannel_id(), b.getEndtime().getTime());

            // build container
            CFTvShowContainer tvContainer = new CFTvShowContainer();
            tvContainer.setBroadcast(b);
            tvContainer.setShow_id(b.getShow_id());

            // set show immediately, if show is cached
            if (showCache.isShowInCache(b.getShow_id())) {
                tvContainer.setShow(showCache.shows.get(b.getShow_id()));
            } else {
                // else add container to to-load-queue
                if (!missingShowsQueue.containsKey(b.getShow_id())) {
                    missingShowsQueue.put(b.getShow_id(), new ArrayList<CFTvShowContainer>());
                }
                missingShowsQueue.get(b.getShow_id()).add(tvContainer);
                missingShowIds.add(b.getShow_id());
            }

            // The container is added to its channel even when its show is still missing;
            // loadMissingShows fills it later through the queue entry that points to the same
            // object.
            result.getEpgDataForInterval().get(b.getChannel_id()).add(tvContainer);
        }

        for (Long l : channelRangeEndtimes.values()) {
            t_end_min = Math.min(t_end_min, l.longValue());
        }

        // set interval
        CFEpgInterval interval = new CFEpgInterval(t_start_max, t_end_min);

        Log.d("zeit", "maxStart: " + DateHelper.getCyrenoDateFormat().format(new Date(t_start_max)));
        Log.d("zeit", "minEnd: " + DateHelper.getCyrenoDateFormat().format(new Date(t_end_min)));

        result.setInterval(interval);

        // Shows are loaded after the interval is set; the containers already in the result pick
        // them up in place.
        loadMissingShows(missingShowsQueue, missingShowIds, showCache);

        long p2 = System.currentTimeMillis();
        Log.d(TAG, "getEpgBroadcasts, build data-structure and loading missingShows in: " + (p2 - p1));
        return result;
    }

    @Override
    public void loadMissingShows(Map<String, List<CFTvShowContainer>> queue, Set<String> missingShowIds, CyrenoTVDataManager.ShowCache showCache) {
        long p1 = System.currentTimeMillis();
        // load all missing shows required for all channel lists at once
        String idString = StringUtils.join(missingShowIds, ",");
        List<CFShow> shows = cfAdapter.getShowDetails(idString);
        for (CFShow s : shows) {
            // enqueue missing show to containers
            List<CFTvShowContainer> m = queue.get(s.getId());
            // A returned show with no queue entry is skipped here but still goes into the cache
            // below.
            if (m != null) {
                for (CFTvShowContainer tmp : m) {
                    tmp.setShow(s);
                }
            }
            // update local cache
            if (!showCache.isShowInCache(s.getId())) {
                showCache.shows.put(s.getId(), s);
            }
        }
        long p2 = System.currentTimeMillis();
        Log.d(TAG, "loading missing shows in: " + (p2 - p1));
    }


    @Override
    public CFSortedChannels getSortedEpgChannels() {
        long p1 = System.currentTimeMillis();

        CFSortedChannels sortedChannels = new CFSortedChannels();

        List<CFChannel> allChannels = cfAdapter.getChannels(true);


        // Sorted before the loop, so both the channel map and the default initial channels are
        // filled in comparator order.
        Collections.sort(allChannels, new CFSortedChannels.ChannelSortingComparator());

        // check if user defined some channels
        ChannelsListController chController = new ChannelsListController(context);
        // User-chosen channel ids take priority: default channels are chosen by channel number
        // only when this list is empty, otherwise the user's ids are added in their stored order.
        List<String> userDefinedChannels = chController.getChannelsId();

        for (CFChannel channel : allChannels) {

            sortedChannels.getAllChannels().put(channel.getId(), channel);
            // check if channel is initial
            if (userDefinedChannels.isEmpty() && sortedChannels.isChannelInitial(channel.getChannel_number())) {
                Log.d("TAG", " channel from DEFAULT ");
                sortedChannels.addInitialChannel(channel);
            }
            long p2 = System.currentTimeMillis();
        }
        if (!userDefinedChannels.isEmpty()) {

            for (String channelId : userDefinedChannels) {
                Log.d("TAG", " channel from user ");
                // Each stored id is resolved against the channels fetched above, so the result
                // depends on that id being among them.
                sortedChannels.addInitialChannel(sortedChannels.getAllChannels().get(channelId));
            }
        }
        return sortedChannels;
    }


    @Override
    public CFEpgTvShowTipps getTvShowTipps(CyrenoTVDataManager.ShowCache showCache) {
        CFEpgTvShowTipps result = new CFEpgTvShowTipps();
        Map<String, List<CFShow>> data = cfAdapter.getTvShowTipps();
        for (Map.Entry<String, List<CFShow>> entry : data.entrySet()) {
            // One container list is created per tipp category the first time its key appears.
            if (!result.getTvShowTipps().containsKey(entry.getKey())) {
                // initialize tipps categories
                result.getTvShowTipps().put(entry.getKey(), new ArrayList<CFTvShowContainer>());
            }
            for (CFShow s : entry.getValue()) {
                // update local show cache
                if (!showCache.isShowInCache(s.getId())) {
                    showCache.shows.put(s.getId(), s);
                }

                // wrap show into tvcontainer for upcoming shows
                CFTvShowContainer container = new CFTvShowContainer();
                container.setShow_id(s.getId());
                container.setShow(s);
                // The container is built from the show itself, so its broadcast is the one carried
                // by the show.
                container.setBroadcast(s.getBroadcast());

                result.getTvShowTipps().get(entry.getKey()).add(container);
                // Each show is also added to the result's lookup cache, in addition to its
                // category list.
                result.addToLookupCache(s);
            }
        }
        return result;
    }
}
