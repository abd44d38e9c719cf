/*
 * A table row that inflates tv_show_person_item into itself, then looks up the role and name text
 * views. It exposes them through getters so callers can fill in the text. A view id missing from
 * the layout makes its getter return null.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;


public class TVShowPersonItem extends TableRow {
    
    private TextView role;
    private TextView name;

    public TVShowPersonItem(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.tv_show_person_item, this);
        
        role = (TextView) findViewById(R.id.tv_show_person_role);
        name = (TextView) findViewById(R.id.tv_show_person_name);
    }
    
    public TextView getRoleTextView(){
        return role;
    }
    
    public TextView getNameTextView(){
        return name;
    }

}
