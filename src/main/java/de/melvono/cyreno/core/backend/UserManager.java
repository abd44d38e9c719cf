/*
 * Keeps the signed-in user's profile and per-user settings in several private SharedPreferences
 * files, each looked up through the Context given to the constructor. Profile fields live in the
 * current-user file and become a CFUser by passing the file's whole map to setParameters on one
 * shared CFUser instance. Logging out copies email, screen name and system into the previous-user
 * file before wiping the rest. Settings are split into boolean iWatch and Twitter files and a file
 * of int sharing flags, and turning the Twitter connection off resets dependent entries in all
 * three. Every write uses commit(), which stores to disk before returning.
 */
package de.melvono.cyreno.core.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.R;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.enums.ChatSystemType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class UserManager implements UserManagerInterface{

    private static final String TAG = UserManager.class.getSimpleName();
    /**
     * Names of the SharedPreferences files, one per kind of data.
     */
    public static String CURRENT_USER = "currentUser";

    public static String PREVIOUS_USER = "previousUser";
    public static String WATCHED_SHOWS = "watchedShows";
    public static String TWITTER_PREFS = "twitterPrefs";
    public static String IWATCH_PPREFS = "iwatchPrefs";
    public static String USER_HASHTAGS = "userHashtags";
    public static String USER_SHARING_PREFS = "sharingPrefs";
    public static String USER_RATED_SHOWS = "ratedShowsPrefs";
    public static String USER_RATED_COMMENTS = "ratedCommentsPrefs";


    /**
     * Keys inside the current-user file; the previous-user file reuses the email, screen name and
     * system keys.
     */
    public static String USER_AVATAR = "avatar";
    public static String USER_SCREEN_NAME = "screen_name";
    public static String USER_EMAIL = "email";
    public static String USER_SYSTEM = "system";
    public static String USER_ID = "userId";
    public static String USER_SESSION_ID = "currentSessionId";

    /**
     * Keys inside the Twitter settings file; writing false under the connected key triggers the
     * reset in changeUserTwitterSettings.
     */
    public static String USER_TWITTER_CONNECTED = "isTWConnected";
    public static String USER_TWITTER_VISIBILITY = "isTWVisible";
    public static String USER_TWITTER_FAVOUR_ON = "isFavour";
    public static String USER_TWITTER_FAVOUR_DONT_ASK = "dontAsk";

    /**
     * Keys inside the sharing file, holding one of the int flags below.
     */
    public static String USER_TWITTER_COMMENT_SHARE = "isTWCommentShared";
    public static String USER_CYRENO_COMMENT_SHARE = "isCFCommentShared";
    public static String USER_FACEBOOK_COMMENT_SHARE = "isFBCommentShared";

    /**
     * Keys inside the iWatch settings file.
     */
    public static String USER_IWATCH_REPOST = "iWatchRepost";
    public static String USER_IWATCH_DONOTASK = "iWatchDoNotAsk";

    /**
     * Tri-state values for the sharing file; the undefined value is also what
     * getUserSharingSettings returns for a missing key.
     */
    public static final int USER_SHARING_FALSE_FLAG = 0;
    public static final int USER_SHARING_TRUE_FLAG = 1;
    public static final int USER_SHARING_UNDEFINED_FLAG = -1;


    /**
     * The one CFUser whose setParameters builds the user returned by getCurrentUser,
     * getPreviousUser and AsyncReadPreferences.
     */
    private CFUser currentCFuser;
    private SharedPreferences userData;
    /**
     * Source of every SharedPreferences file used by this class.
     */
    private Context context;

    public UserManager(Context context){
        currentCFuser = new CFUser();
        this.context = context;
    }

  @Override
  public CFUser getCurrentUser(){
      Log.d(TAG, "~!@#!@#!@$@ get current user");
      SharedPreferences currentuser = context.getSharedPreferences(CURRENT_USER, Context.MODE_PRIVATE);
      // getAll returns every stored key, so the user is built from whatever saveUserDataAsync
      // wrote; after a logout the map is empty.
      CFUser user = currentCFuser.setParameters((Map<String, Object>) currentuser.getAll());
      Log.d("UMangm - get user Current", "+++"  + currentuser.getAll().toString());
      return user;
  }




    /**
     * Adds the show to the watched-shows list, storing its end time.
     */
    @Override
    public void addWatchedShow(CFShow show){

       SharedPreferences watchedShows = context.getSharedPreferences(WATCHED_SHOWS, Context.MODE_PRIVATE);
       SharedPreferences.Editor watchedShowsEditor = watchedShows.edit();
       // Key is the show id and value the broadcast end time in epoch milliseconds, read back by
       // isShowWatched; adding the same show again overwrites the end time.
       watchedShowsEditor.putLong(show.getId(), show.getBroadcast().getEndtime().getTime());
       watchedShowsEditor.commit();
    }

    /**
     * Indicates if the show is marked as watched and has not ended yet
     * (check via endtime).
     */
    @Override
    public boolean isShowWatched(String showId){
        SharedPreferences watchedShows = context.getSharedPreferences(WATCHED_SHOWS, Context.MODE_PRIVATE);
        // A show never added reads as 0, the epoch instant, before being passed to
        // DateHelper.isInPast.
        Date endTime = new Date(watchedShows.getLong(showId, 0));
        boolean isInPast = DateHelper.isInPast(endTime);
        return !isInPast;
    }

    @Override
    public void saveUserData(CFUser user) {
        saveUserDataAsync(user);
    }

    /**
     * Despite the name, this runs on the caller's thread. A stored non-empty value always wins
     * over the incoming one, so the user only fills fields still empty on the device; a stored system
     * type NONE counts as empty. A changed email or session key is not written while an older one
     * is stored.
     */
    private void saveUserDataAsync(CFUser user){
        Log.d(TAG, "~!@#!@#!@$@save data");
        SharedPreferences currentUser = context.getSharedPreferences(CURRENT_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor currentUserEditor = currentUser.edit();
        // Each stored field defaults to the empty string, which the checks below treat as unset.
        String ava = currentUser.getString(USER_AVATAR, "");
        String email = currentUser.getString(USER_EMAIL,"");
        String id = currentUser.getString(USER_ID, "");
        String screenName = currentUser.getString(USER_SCREEN_NAME, "");
        String sId = currentUser.getString(USER_SESSION_ID, "");
        String system = currentUser.getString(USER_SYSTEM, "");
        if(ava.length()==0 && user.getAvatar()!=null){ava = user.getAvatar();}
        if(email.length()==0 && user.getEmail()!=null){email = user.getEmail();}
        if(id.length()==0 &&  user.getId()!=null){id = user.getId();}
        if(screenName.length()==0&& user.getScreen_name()!=null){ screenName = user.getScreen_name();}
        if(sId.length()==0&& user.getSessionKey()!=null){ sId = user.getSessionKey();}
        // Example: a stored "NONE" with a non-null incoming type is replaced by that type's name,
        // any other stored name is kept, and a null incoming type leaves even "NONE" in place.
        if((system.length()==0 || system.equals(ChatSystemType.NONE.name())) && user.getSystemType()!=null){ system = user.getSystemType().name();}
        currentUserEditor.putString(USER_EMAIL, email);
        currentUserEditor.putString(USER_AVATAR, ava);
        currentUserEditor.putString(USER_ID, id);
        currentUserEditor.putString(USER_SCREEN_NAME, screenName);
        currentUserEditor.putString(USER_SESSION_ID, sId);
        currentUserEditor.putString(USER_SYSTEM, system);
        // This goes to the Twitter file, not through currentUserEditor, and runs on every save, so
        // a user not authorized on Twitter also triggers the reset cascade in
        // changeUserTwitterSettings.
        changeUserTwitterSettings(USER_TWITTER_CONNECTED, user.isIs_twitter_authorized());
        // The profile fields are committed only here, after the Twitter change has already been
        // written.
        currentUserEditor.commit();
    }

    @Override
    public void unregisterUserOnDevice() {

        SharedPreferences currentUser = context.getSharedPreferences(CURRENT_USER, Context.MODE_PRIVATE);
        SharedPreferences prevUser = context.getSharedPreferences(PREVIOUS_USER, Context.MODE_PRIVATE);

        //save previous user settings for login screen
        SharedPreferences.Editor prevUserEditor = prevUser.edit();
        // The file is emptied first so it ends up holding only the three keys copied below, which
        // getPreviousUser later turns into a CFUser.
        prevUserEditor.clear().commit();
        // The copy must run before the current-user file is cleared below; afterwards every read
        // would return the empty default.
        prevUserEditor.putString(USER_EMAIL, currentUser.getString(USER_EMAIL, ""));
        prevUserEditor.putString(USER_SCREEN_NAME, currentUser.getString(USER_SCREEN_NAME,""));
        prevUserEditor.putString(USER_SYSTEM, currentUser.getString(USER_SYSTEM,""));
        prevUserEditor.commit();

        SharedPreferences.Editor currentUserEditor = currentUser.edit();
        currentUserEditor.clear().commit();
        //LOGOUT
        SharedPreferences watchedShows = context.getSharedPreferences(WATCHED_SHOWS, Context.MODE_PRIVATE);
        watchedShows.edit().clear().commit();

        SharedPreferences userIwatchPrefs = context.getSharedPreferences(IWATCH_PPREFS, Context.MODE_PRIVATE);
        userIwatchPrefs.edit().clear().commit();

        SharedPreferences userTwitterPrefs = context.getSharedPreferences(TWITTER_PREFS, Context.MODE_PRIVATE);
        userTwitterPrefs.edit().clear().commit();

        SharedPreferences userHashtags = context.getSharedPreferences(USER_HASHTAGS, Context.MODE_PRIVATE);
        userHashtags.edit().clear().commit();

        SharedPreferences userSharingPrefs = context.getSharedPreferences(USER_SHARING_PREFS, Context.MODE_PRIVATE);
        userSharingPrefs.edit().clear().commit();
    }

    @Override
    public void changeUserIwatchSettings(String param, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(IWATCH_PPREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(param, value);
        editor.commit();
        Log.d("UserSettingsManager", "change!" + param + " MANAGER " + prefs.getAll().toString() );
    }

    @Override
    public void changeUserTwitterSettings(String param, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(TWITTER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(param, value);
        editor.commit();
        // Only a disconnect cascades: the iWatch repost flag and both favour flags become false
        // and Twitter comment sharing returns to undefined. The nested calls use other keys, so
        // they do not cascade again.
        if(param.equals(USER_TWITTER_CONNECTED) && !value) {
            changeUserIwatchSettings(USER_IWATCH_REPOST, value);
            changeUserSharingSettings(USER_TWITTER_COMMENT_SHARE, USER_SHARING_UNDEFINED_FLAG);
            changeUserTwitterSettings(USER_TWITTER_FAVOUR_ON, false);
            changeUserTwitterSettings(USER_TWITTER_FAVOUR_DONT_ASK, false);
        }
        Log.d("UserSettingsManager", "change!Twitter" + param + " MANAGER " + prefs.getAll().toString() );
    }

    @Override
    public void changeUserSharingSettings(String param, int value) {
        SharedPreferences prefs = context.getSharedPreferences(USER_SHARING_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Callers pass one of the three USER_SHARING flags, but any int is stored as given.
        editor.putInt(param, value);
        editor.commit();
        Log.d("UserSettingsManager", "change!UserSharingPrefs" + param + " MANAGER " + prefs.getAll().toString() );
    }

    @Override
    public boolean getUserIwatchSettings(String param) {
        SharedPreferences prefs = context.getSharedPreferences(IWATCH_PPREFS, Context.MODE_PRIVATE);
        // A missing key reads as false; unlike the Twitter and sharing getters, a value of another
        // type is not caught here.
        boolean s = prefs.getBoolean(param, false);
        Log.d("UserSettingsManager", "get!" + param + " !MANAGER " + s + " ALL " + prefs.getAll().toString() );
        return s;
    }

    @Override
    public boolean getUserTwitterSettings(String param) {
        SharedPreferences prefs = context.getSharedPreferences(TWITTER_PREFS, Context.MODE_PRIVATE);
        boolean s = false;
        // getBoolean throws ClassCastException when the key holds a non-boolean value; the
        // exception is logged and false is returned.
        try{
            s = prefs.getBoolean(param, false);
            Log.d("UserSettingsManager", "get!" + param + " !MANAGER " + s + " ALL " + prefs.getAll().toString() );
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }

        return s;
    }

    @Override
    public int getUserSharingSettings(String param) {
        SharedPreferences prefs = context.getSharedPreferences(USER_SHARING_PREFS, Context.MODE_PRIVATE);
        // -1 equals USER_SHARING_UNDEFINED_FLAG, so both a missing key and a value of the wrong
        // type read as undefined.
        int s = -1;
        try{
            s = prefs.getInt(param, -1);
            Log.d("UserSettingsManager", "get!" + param + " !MANAGER " + s + " ALL " + prefs.getAll().toString() );
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
        return s;
    }

    @Override
    public CFUser getPreviousUser() {

        SharedPreferences prefs = context.getSharedPreferences(PREVIOUS_USER, Context.MODE_PRIVATE);
        // Same path as getCurrentUser, but over the three keys saved by unregisterUserOnDevice;
        // after deleteUserData the map is empty.
        CFUser user = currentCFuser.setParameters((Map<String, Object>) prefs.getAll());
        Log.d("UMangm - get user Current", "+++" + prefs.getAll().toString());
        return user;
    }

    @Override
    public ArrayList<String> getUserHashtagStack() {
        SharedPreferences prefs = context.getSharedPreferences(USER_HASHTAGS, Context.MODE_PRIVATE);
        ArrayList<String> hashtags = new ArrayList<String>();
        // Only indices below this resource limit are read. Example: with a limit of 5 and keys
        // hashtag_0 and hashtag_2 stored, the result is a two-element list in index order, with
        // the gap skipped.
        int hashtagMemSize = context.getResources().getInteger(R.integer.user_hashtag_memory_size);
        for (int i = 0; i < hashtagMemSize; i++){
            if(prefs.contains("hashtag_"+i)){
                hashtags.add(prefs.getString("hashtag_"+i, ""));

            }
        }
        Log.d(TAG,  "reading USER HASHTAGS: " + prefs.getAll().toString());
        return hashtags;
    }

    @Override
    public void writeUserHashtagStack(ArrayList<String> stack) {
        try{
            SharedPreferences prefs = context.getSharedPreferences(USER_HASHTAGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The file is cleared first, then only indices 0 to size-1 are written.
            editor.clear();
            // No limit is applied here: with a limit of 5, a seven-entry stack also stores
            // hashtag_5 and hashtag_6, which getUserHashtagStack never reads.
            for(int i = 0; i < stack.size(); i++){
                editor.putString("hashtag_"+i, stack.get(i));
            }
            // Logged before the commit, so this shows the previously stored hashtags.
            Log.d(TAG, "writing USER HASHTAGS: " + prefs.getAll().toString());
            editor.commit();
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }

    }

    @Override
    public void deleteUserData() {

        SharedPreferences currentUser = context.getSharedPreferences(CURRENT_USER, Context.MODE_PRIVATE);
        SharedPreferences prevUser = context.getSharedPreferences(PREVIOUS_USER, Context.MODE_PRIVATE);

        SharedPreferences.Editor prevUserEditor = prevUser.edit();
        // Unlike unregisterUserOnDevice, nothing is carried over, so getPreviousUser afterwards
        // builds from an empty map.
        prevUserEditor.clear().commit();

        SharedPreferences.Editor currentUserEditor = currentUser.edit();
        currentUserEditor.clear().commit();

        SharedPreferences watchedShows = context.getSharedPreferences(WATCHED_SHOWS, Context.MODE_PRIVATE);
        watchedShows.edit().clear().commit();

        SharedPreferences userIwatchPrefs = context.getSharedPreferences(IWATCH_PPREFS, Context.MODE_PRIVATE);
        userIwatchPrefs.edit().clear().commit();

        SharedPreferences userTwitterPrefs = context.getSharedPreferences(TWITTER_PREFS, Context.MODE_PRIVATE);
        userTwitterPrefs.edit().clear().commit();

        SharedPreferences userHashtags = context.getSharedPreferences(USER_HASHTAGS, Context.MODE_PRIVATE);
        userHashtags.edit().clear().commit();

        SharedPreferences userSharingPrefs = context.getSharedPreferences(USER_SHARING_PREFS, Context.MODE_PRIVATE);
        userSharingPrefs.edit().clear().commit();
    }


    /**
     * Reads the file named by the first argument into a CFUser through the shared instance, off
     * the main thread when executed.
     */
    private class AsyncReadPreferences extends AsyncTask<String, Void, CFUser> {


        @Override
        protected CFUser doInBackground(String... typeOfPrefers) {
            String preferencesType = typeOfPrefers[0];
            SharedPreferences prefs = context.getSharedPreferences(preferencesType, Context.MODE_PRIVATE);
            CFUser user = currentCFuser.setParameters((Map<String, Object>) prefs.getAll());
            Log.d("UMangm - get user Current", "+++" + prefs.getAll().toString());
            return user;
        }
    }

    /**
     * Runs the profile merge of saveUserDataAsync for the first user on a background thread.
     */
    private class AsyncSharedPreferences extends AsyncTask<CFUser, Void, Void>{


        @Override
        protected Void doInBackground(CFUser... user) {
            saveUserDataAsync(user[0]);
            return null;
        }
    }
}
