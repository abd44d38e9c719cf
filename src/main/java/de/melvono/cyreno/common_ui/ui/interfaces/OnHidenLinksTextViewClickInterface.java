/*
 * Callback for opening a link, described by a bundle, in a web view.
 */
package de.melvono.cyreno.common_ui.ui.interfaces;

import android.os.Bundle;

public interface OnHidenLinksTextViewClickInterface {


    void openUrlInWebView(Bundle bundle);
}
