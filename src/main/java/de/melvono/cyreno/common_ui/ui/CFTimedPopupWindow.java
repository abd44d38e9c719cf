/*
 * Extends PopupWindow so that it closes itself after a set time. Each constructor only forwards to
 * PopupWindow, while the three overridden show methods show the window and then start a countdown.
 * When the countdown ends, the shared runnable calls dismiss().
 */
package de.melvono.cyreno.common_ui.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class CFTimedPopupWindow extends PopupWindow{
    
    /**
     * A Handler built with no arguments posts to the looper of the thread that constructs the
     * window, so the dismiss runs on that thread.
     */
    private Handler mTimerHandler = new Handler();
    private int mShowDuration = 2000;
    
    private Runnable timerRunnable = new Runnable() {
        
        @Override
        public void run() {
            dismiss();
        }
    };
    
    public CFTimedPopupWindow(){
        super();
    }
    
    public CFTimedPopupWindow(int width, int height){
        super(width, height);
    }
    
    public CFTimedPopupWindow(Context context) {
        super(context);
    }
    
    public CFTimedPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
       
    public CFTimedPopupWindow(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CFTimedPopupWindow(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public CFTimedPopupWindow(View contentView){
        super(contentView);
    }
    
    public CFTimedPopupWindow(View contentView, int width, int height){
        super(contentView, width, height);
    }
    
    public CFTimedPopupWindow(View contentView, int width, int height, boolean focusable){
        super(contentView, width, height, focusable);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        startTimer();
    }
    
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        startTimer();
    };
    
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        startTimer();
    };
    
    private void startTimer(){
        // Removing the pending runnable first makes a repeated show restart the countdown instead
        // of queuing a second, earlier dismiss.
        mTimerHandler.removeCallbacks(timerRunnable);
        mTimerHandler.postDelayed(timerRunnable, mShowDuration);
    }

    public int getmShowDuration() {
        return mShowDuration;
    }

    /**
     * A new duration affects only later show calls; a countdown already posted keeps the delay it
     * was given, 2000 ms by default.
     */
    public void setmShowDuration(int mShowDuration) {
        this.mShowDuration = mShowDuration;
    }


}
