package de.melvono.cyreno.common_ui.ui.interfaces;

/**
 * Interface for identifying if a new comment was added to the comments list in mainactivity
 * So we can identify which tab should flash
 *
 */
public interface OnNewCommentsAddedListener {
    /**
     * if tab is already selected
     * and new comment was added
     * clear flashing effect on a tab
     */
    public void clearFadingAnimationOnTab();
    /**Called when new comment
     * was added to a comments list
     */
    public void onNewCommentsAdded();
}
