/*
 * Shows a centred icon inside a RelativeLayout and swaps its background between the normal,
 * pressed and active drawables. The touch listener shows the focused image on press. On release it
 * restores the normal or the active image, depending on the state held in mButtonState.
 * setActionButtonActivated changes that state from code and mirrors it in the view's selected
 * flag.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.Log;

/**
 * CFActionButton. Implements an actionbutton with two states: activated and deactivated.
 * 
 */
public class CFActionButton extends RelativeLayout {

    private static final String TAG = CFActionButton.class.getSimpleName();
    private ImageView mInnerIcon;
    private Drawable mIconDrawableNormal;
    private Drawable mIconDrawableFocused;
    private ButtonState mButtonState = ButtonState.NORMAL;
    private Drawable mIconDrawableActive;

    public CFActionButton(Context context, AttributeSet attr) {
        super(context, attr);
        // Styleable indices used below: 0 is the width, 1 the height, 2 the normal drawable, 3 the
        // focused drawable and 4 the active drawable.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.CFActionButton);

        mInnerIcon = new ImageView(context);
        mIconDrawableNormal = a.getDrawable(2);
        if (mIconDrawableNormal != null) {
            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
        }
        mIconDrawableFocused = a.getDrawable(3);
        mIconDrawableActive = a.getDrawable(4);
        // A missing width or height defaults to 0, which gives the icon a zero size.
        float width = a.getDimension(0, 0);
        float height = a.getDimension(1, 0);
        LayoutParams iconLP = new RelativeLayout.LayoutParams((int) width, (int) height);
        // -1 is RelativeLayout.TRUE, so this turns the centring rule on.
        iconLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mInnerIcon.setLayoutParams(iconLP);

        this.addView(mInnerIcon);

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Without a focused drawable, touches change no images at all.
                if (mIconDrawableFocused != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mInnerIcon.setBackgroundDrawable(mIconDrawableFocused);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (mButtonState.equals(ButtonState.ACTIVATED)) {

                            setPressed(true);
                            mInnerIcon.setBackgroundDrawable(mIconDrawableActive);
                        }
                        else {
                            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the normal click handling still
                // runs.
                return false;
            }
        });

        // Don't forget this
        a.recycle();
    }

    /**
     * Set actionButton activated with this method. Sets the state of the actionbutton to active.
     * 
     * @param activate
     * 
     */
    public void setActionButtonActivated(boolean activate) {

        // The state changes only from the opposite state, so repeated calls with the same value do
        // nothing. For example, activating twice keeps ACTIVATED and calls setSelected(true) only
        // once.
        if (activate && mButtonState.equals(ButtonState.NORMAL)) {
            // Without an active drawable the state still switches to ACTIVATED, but the icon keeps
            // its current image.
            if (mIconDrawableActive != null) {
                mInnerIcon.setBackgroundDrawable(mIconDrawableActive);
            }
            mButtonState = ButtonState.ACTIVATED;
            Log.d(TAG, Integer.toString(getDrawableState()[0]));
            this.setSelected(true);

        }
        else if (!activate && mButtonState.equals(ButtonState.ACTIVATED)) {
            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
            mButtonState = ButtonState.NORMAL;
            this.setSelected(false);
        }

    }

    /**
     * Useful method to fetch the state of the actionbtutton.
     * 
     * @return true if button is active
     */
    public boolean isActionButtonActive() {

        return mButtonState.equals(ButtonState.ACTIVATED);

    }

    /**
     * 
     * Enums defining possibles states of the actionbutton.
     * 
     */
    private enum ButtonState {

        NORMAL,
        FOCUSED,
        ACTIVATED;

    }

}
