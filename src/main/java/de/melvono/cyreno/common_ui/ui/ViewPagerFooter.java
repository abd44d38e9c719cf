/*
 * Drives three footer buttons as page indicators through static fields shared by every caller.
 * initButton must run first and binds btn1 to btn3 from the given footer view, otherwise btnAction
 * fails on null fields. The buttons are disabled, so they only display the position.
 */
package de.melvono.cyreno.common_ui.ui;

import android.view.View;
import android.widget.Button;

import de.melvono.cyreno.common_ui.R;

public class ViewPagerFooter {
    private static Button _btn1;
    private static Button _btn2;
    private static Button _btn3;

    public static void initButton(View footerView) {
        _btn1 = (Button) footerView.findViewById(R.id.btn1);
        _btn2 = (Button) footerView.findViewById(R.id.btn2);
        _btn3 = (Button) footerView.findViewById(R.id.btn3);

        _btn1.setEnabled(false);
        _btn2.setEnabled(false);
        _btn3.setEnabled(false);

        setButton(_btn1, "1", 40, 40, true);
        setButton(_btn2, "", 20, 20, false);
        setButton(_btn3, "", 20, 20, false);
    }

    /**
     * The button for the position is sized 40 by 40 and pressed, and the other two get 20 by 20
     * and unpressed; for example, position 1 enlarges btn2. Any position other than 0, 1 or 2
     * leaves all three unchanged.
     */
    public static void btnAction(int position) {
        switch (position) {
            case 0:
                setButton(_btn1, "1", 40, 40, true);
                setButton(_btn2, "", 20, 20, false);
                setButton(_btn3, "", 20, 20, false);
                break;
            case 1:
                setButton(_btn2, "2", 40, 40, true);
                setButton(_btn1, "", 20, 20, false);
                setButton(_btn3, "", 20, 20, false);
                break;
            case 2:
                setButton(_btn3, "3", 40, 40, true);
                setButton(_btn1, "", 20, 20, false);
                setButton(_btn2, "", 20, 20, false);
                break;
        }
    }

    /**
     * The sizes go to setWidth and setHeight as pixels. The name argument is not read here.
     */
    private static void setButton(Button btnName, String name, int height,
                                  int width, boolean active) {
        btnName.setWidth(width);
        btnName.setHeight(height);
        btnName.setPressed(active);
    }

}
