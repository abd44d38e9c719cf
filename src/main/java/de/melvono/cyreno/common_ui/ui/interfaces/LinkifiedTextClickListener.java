package de.melvono.cyreno.common_ui.ui.interfaces;

import android.view.View;

/**
 * Interface for handling redirect via PopUp
 */
public interface LinkifiedTextClickListener {
    /**
     * Open the link in a WebView when clicked
     *
     * @param v the view from which the request comes
     */
    void onLikifiedTextClick(View v, String link);
}
