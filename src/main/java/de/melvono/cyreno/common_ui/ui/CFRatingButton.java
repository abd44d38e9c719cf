/*
 * Builds a compound rating control in code: an icon centered at the top and a number centered at
 * the bottom, both styled from the CFActionButton attribute set. The constructor reads the
 * drawables, icon size and starting number, then a touch listener swaps the icon while a finger is
 * down. setActionButtonActivated switches the icon, the selected state and the text color together
 * between a normal and an activated look, and isActionButtonActive reports it.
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
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.Log;

public class CFRatingButton extends RelativeLayout {

    private static final String TAG = CFActionButton.class.getSimpleName();

    private Drawable mIconDrawableNormal;
    private Drawable mIconDrawableFocused;
    private Drawable mIconDrawableActive;

    private ImageView mInnerIcon;
    private final int INNER_ICON_ID = 11;


    private TextView mRatingText;
    private final int INNER_TEXT_ID = 12;

    private int mRatingValue;

    private enum ButtonState {
        NORMAL, FOCUSED, ACTIVATED
    }

    /**
     * Starts NORMAL; setActionButtonActivated moves it between NORMAL and ACTIVATED, and the touch
     * listener reads it on release to choose which icon to restore.
     */
    private ButtonState mButtonState = ButtonState.NORMAL;

    public CFRatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CFActionButton);


        mInnerIcon = new ImageView(context);
        mInnerIcon.setId(INNER_ICON_ID);

        mRatingText = new TextView(context);
        mRatingText.setId(INNER_TEXT_ID);



        // Attribute indices 2, 3 and 4 feed the normal, focused and active icon fields; only the
        // normal one is applied here, the others wait for touch and activation.
        mIconDrawableNormal = a.getDrawable(2);

        if (mIconDrawableNormal != null) {
            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
        }

        mIconDrawableFocused = a.getDrawable(3);

        mIconDrawableActive = a.getDrawable(4);



        // Missing size attributes give 0, so the icon gets a zero-pixel box; a read value such as
        // 48.7 is truncated to 48 by the int cast below.
        float iconWidth = a.getDimension(0, 0);
        float iconHeight = a.getDimension(1, 0);

        mRatingValue = a.getInt(5, 0);
        mRatingText.setText(Integer.toString(mRatingValue));
        mRatingText.setTextColor(getResources().getColor(R.color.cf_text_light_gray));

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) iconWidth, (int) iconHeight);
        // -1 is RelativeLayout.TRUE, so the icon is pinned to the top edge and centered, and the
        // text below is pinned to the bottom the same way.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        RelativeLayout.LayoutParams ratingTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        ratingTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        mInnerIcon.setLayoutParams(iconParams);

        this.addView(mInnerIcon);



        mRatingText.setLayoutParams(ratingTextParams);

        this.addView(mRatingText);

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a focused drawable the listener does nothing, so a button styled with
                // only a normal icon keeps it through every touch.
                if (mIconDrawableFocused != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mInnerIcon.setBackgroundDrawable(mIconDrawableFocused);

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // On release or cancel the icon follows the current state, so an activated
                        // button returns to its active icon rather than the normal one.
                        if (mButtonState.equals(ButtonState.ACTIVATED)) {
                            setPressed(true);
                            mInnerIcon.setBackgroundDrawable(mIconDrawableActive);
                        } else {
                            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // including click listeners, still runs.
                return false;
            }
        });

        a.recycle();

    }

    public void setActionButtonActivated(boolean active) {
        // Work is done only on a real change: activating an active button, or deactivating a
        // normal one, changes nothing.
        if (active && mButtonState.equals(ButtonState.NORMAL)) {
            if (mIconDrawableActive != null) {
                this.mInnerIcon.setBackgroundDrawable(mIconDrawableActive);
            }
            mButtonState = ButtonState.ACTIVATED;
            Log.d(TAG, Integer.toString(getDrawableState()[0]));
            setSelected(true);
            mRatingText.setTextColor(getResources().getColor(R.color.rating_active_text_color));
        } else {
            if (!active && mButtonState.equals(ButtonState.ACTIVATED)) {
                mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
                mButtonState = ButtonState.NORMAL;
                setSelected(false);
                mRatingText.setTextColor(getResources().getColor(R.color.cf_text_light_gray));
            }
        }
    }


    public boolean isActionButtonActive() {
        return mButtonState.equals(ButtonState.ACTIVATED);
    }

    /**
     * Updates the stored value and the label together; any int is shown as is, e.g. -3 as "-3".
     */
    public void setRatingValue(int value) {
        mRatingValue = value;
        mRatingText.setText(Integer.toString(mRatingValue));
    }
}
