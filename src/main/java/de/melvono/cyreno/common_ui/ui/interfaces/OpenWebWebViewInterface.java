/*
 * Callback that asks its implementer to open a web view described by a bundle.
 */
package de.melvono.cyreno.common_ui.ui.interfaces;

import android.os.Bundle;

public interface OpenWebWebViewInterface {

    void openWebView(Bundle bundle);
}
