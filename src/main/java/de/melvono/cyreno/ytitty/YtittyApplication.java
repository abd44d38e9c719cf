/*
 * Application subclass that lazily builds and keeps one api manager and one intent helper, then
 * hands both to a navigation helper in onCreate. Later getters return the same instances; the data
 * manager comes from YtittyDataManager.getInstance, and the action bar gets a tiled striped
 * background.
 */
package de.melvono.cyreno.ytitty;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.actionbarsherlock.app.ActionBar;

import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.ytitty.bl.YtittyApiManager;
import de.melvono.cyreno.ytitty.bl.YtittyApiManagerInterface;
import de.melvono.cyreno.ytitty.bl.YtittyDataManager;
import de.melvono.cyreno.ytitty.bl.YtittyMainNavigationHelper;
import de.melvono.cyreno.ytitty.ui.activities.YtittyMainTabsActivity;

/**
 * The Application which is stored during the lifetime of the app in memory to provide globally available
 * handles to helper classes like the api manager, data manager and intent helper.
 *
 */
public class YtittyApplication extends CFMainApplication {
    
    public static final String YTITTY_LANDING_URL = "http://landing.example/";
    
    private static final String TAG = YtittyApplication.class.getSimpleName();

    private YtittyApiManagerInterface apiManager;
    
    private YtittyIntentHelper intentHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Going through the getters creates the manager and helper on first use, so the navigation
        // helper shares the instances that every later call returns.
        mNavigationHelper = new YtittyMainNavigationHelper(this, getApiManager(),
                                                           getIntentHelper());
    }

    public YtittyApiManagerInterface getYtittyApiManager() {
    	// The cast holds because getApiManager only ever stores a YtittyApiManager.
    	return (YtittyApiManager) getApiManager();
    }

    @Override
    public GeneralBusinessLogicInterface getApiManager() {
        if (apiManager != null) {
            return apiManager;
        }

        apiManager = new YtittyApiManager(this);
        return apiManager;
    }

    public String getMainPage() {
        return YtittyIntentHelper.getClassName(YtittyMainTabsActivity.class);
    }

    @Override
    public YtittyIntentHelper getIntentHelper() {
        if(intentHelper != null){
            return intentHelper;
        }

        intentHelper = new YtittyIntentHelper();
        return intentHelper;
    }

    public YtittyDataManager getDataManager() {
        return YtittyDataManager.getInstance(this);
    }

    @Override
    public void setActionBarBackgroundDrawableFix(ActionBar actionbar) {
        // The resource must be a BitmapDrawable for this cast and the tile mode call to work.
        BitmapDrawable bg = (BitmapDrawable) this.getResources().getDrawable(
                R.drawable.bg_striped_img);
        // REPEAT on both axes tiles the image across the bar instead of stretching it.
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionbar.setBackgroundDrawable(bg);
    }
}
