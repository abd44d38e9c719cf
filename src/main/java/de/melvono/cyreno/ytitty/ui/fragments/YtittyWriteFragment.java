package de.melvono.cyreno.ytitty.ui.fragments;

import de.melvono.cyreno.common_ui.ui.fragment.CommentWriteFragment;

/**
 * Ytitty's comment-writing screen, hosted by YtittyCommentWriteActivity.
 */
public class YtittyWriteFragment extends CommentWriteFragment {
}
