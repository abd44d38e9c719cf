/*
 * Base class for the action-bar navigation helpers. Subclasses supply the options-menu and
 * action-bar callbacks, while the shared code opens either the first-login screen or the user
 * settings screen, depending on the current user. startLoadRegisteredUsersTask starts a
 * LoadRegisteredUsersThread that fetches the current user from mApi off the calling thread. That
 * thread posts the user as an ON_USERS_LOADED message to a SwitchToProfileHandler, which builds
 * and starts the matching intent on the handler's thread.
 */
package de.melvono.cyreno.common_ui.bl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.melvono.cyreno.common_ui.CFIntentHelper;
import de.melvono.cyreno.core.data.CFUser;

public abstract class CFAbstractNavigationHelper {
    /**
     * Message code shared by the thread and the handler; it is the only what value handleMessage
     * acts on, and any other value is ignored.
     */
    private static final int ON_USERS_LOADED = 9876;

    /**
     * Put into the "action" extra when the first-login screen is opened; it is static, so every
     * helper sends the same value.
     */
    protected static boolean GO_BACK = true;

    protected Application mApp;

    protected GeneralBusinessLogicInterface mApi;

    protected CFIntentHelper mIntentHelper;

    public CFAbstractNavigationHelper(Application app, GeneralBusinessLogicInterface api, CFIntentHelper intentHelper) {
       mApp = app;
       mApi = api;
       mIntentHelper = intentHelper;
    }

    public abstract boolean onCreateOptionsMenu(SherlockFragmentActivity calling, Menu menu, MenuInflater inflater);
    
    
    public abstract boolean onOptionsItemSelected(SherlockFragmentActivity calling, MenuItem item);

    public abstract boolean onPrepareActionBar(SherlockFragmentActivity calling);

    public abstract boolean onPrepareOptionsMenu(SherlockFragmentActivity calling, Menu menu);
    
    /**
     * The handler is constructed here on the caller's thread and so binds to that thread's Looper;
     * the caller therefore needs a Looper (usually the UI thread), or the Handler constructor
     * throws.
     */
    public void startLoadRegisteredUsersTask(Context context) {
        LoadRegisteredUsersThread thr = new LoadRegisteredUsersThread(
                new SwitchToProfileHandler(context, mIntentHelper));
        thr.start();
    }

    protected static class SwitchToProfileHandler extends Handler {
       Context mContext;

       CFIntentHelper mIntentHelper;

       public SwitchToProfileHandler(Context context, CFIntentHelper intentHelper) {
          mContext = context;
          mIntentHelper = intentHelper;
       }

       @Override
       public void handleMessage(Message msg) {
          switch (msg.what) {
            case ON_USERS_LOADED: {
                CFUser user = (CFUser) msg.obj;
                Intent naviIntent = null;
          
                // A null user, a null email or an empty email all count as having no registered
                // account; for example, a user whose email is "" is sent to the first-login
                // screen.
                if (user == null ||user.getEmail() == null || user.getEmail().length() <= 0) {
                   naviIntent = mIntentHelper.getIntent(mIntentHelper.getCFFIRST_LOGIN_ACTIVITY(), mContext);
                   naviIntent.putExtra("action", GO_BACK);
                }
                else {
                   naviIntent = mIntentHelper.getIntent(mIntentHelper.getUSER_SETTINGS(), mContext);
                   naviIntent.putExtra("user_id", user.getId());
                   naviIntent.putExtra("user_email", user.getEmail());
                   
                }
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a second copy.
                naviIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(naviIntent);
    
                break;
             }
          }
       }
    }
    
    protected class LoadRegisteredUsersThread extends Thread {
       private Handler handler;

       public LoadRegisteredUsersThread(Handler handler) {
          this.handler = handler;
       }

       public void run() {
          Message msg = handler.obtainMessage(ON_USERS_LOADED);
          // getCurrentUser runs on this background thread; only the resulting user object crosses
          // back to the handler's thread.
          CFUser user = mApi.getCurrentUser();
          msg.obj = user;
          handler.sendMessage(msg);
       }
    }
}
