package de.melvono.cyreno.common_ui.ui.interfaces;

/**
 * Interface for the callback of the main activity
 *
 */
public interface OnTimeUpdate {
    /**
     * Called when an update of the current actual time
     * was done
     */
    public void onTimeUpdateFinished();
}
