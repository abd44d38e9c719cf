/*
 * A clickable row that inflates user_profile_info_item into itself from either constructor and
 * then calls init. init must run after inflation, because findViewById searches only the inflated
 * children. It also sets the list-row selector background so that presses show.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;


public class UserProfileInfoItem extends LinearLayout {

    private TextView infoText;

    public UserProfileInfoItem(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.user_profile_info_item, this);
        init();
    }

    public UserProfileInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_profile_info_item, this);
        init();
    }

    private void init() {
        infoText = (TextView) findViewById(R.id.user_profile_item_text);
        this.setClickable(true);
        this.setBackgroundResource(R.drawable.cf_list_row_selector);
    }

    public TextView getInfoTextView() {
        return infoText;
    }

}
