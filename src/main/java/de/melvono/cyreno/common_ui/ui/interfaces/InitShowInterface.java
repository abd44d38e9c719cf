package de.melvono.cyreno.common_ui.ui.interfaces;

import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.CategoryType;

import java.util.HashMap;
import java.util.List;

/**
 * Listener handed to ShowLoader.requestForShows; results arrive grouped by category in
 * onShowFinishLoadPopulate.
 */
public interface InitShowInterface {
    /**
     * Called when the loading of the fragments is finished.
     * <p/>
     * However, this is not necessary an synchronous call. So there is no guarantee that the fragment is ready.
     */
    void onShowFinishLoadPopulate(HashMap<CategoryType,List<CFShow>> categories);
    void madeRequestForLoadShow();
}
