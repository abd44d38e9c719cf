package de.melvono.cyreno.common_ui.ui.interfaces;

import android.os.Bundle;

/**
 * Interface for clicks on comment details
 */
public interface OnCommentDetailsClickInterface {

    /**
     * Open a User Profile
     */
    void openUserProfile(Bundle bundle);

    /**
     * Answer a comment(open a new comment from)
     */
    void answerComment(Bundle bundle);

    /**
     * Open comments ratings list
     */
    void openCommentRatings(Bundle bundle);

    /**
     * Open comment conversation
     */
    void openCommentConversation(Bundle bundle);

    /**
     * As with the methods above, all arguments for the target travel in the bundle.
     */
    void openTwitterHashTagView(Bundle bundle);

    /**
     * Same signature as in OnHidenLinksTextViewClickInterface, so one class can serve both with
     * one method.
     */
    void openUrlInWebView(Bundle bundle);

}
