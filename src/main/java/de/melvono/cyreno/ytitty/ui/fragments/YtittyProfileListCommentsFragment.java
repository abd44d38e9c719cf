package de.melvono.cyreno.ytitty.ui.fragments;

import de.melvono.cyreno.common_ui.ui.fragment.UserProfileCommentsAndRatingsFragment;

/**
 * Ytitty's list of a user's comments, rated comments or mentions. It takes the same "params"
 * bundle as UserProfileCommentsAndRatingsFragment.
 */
public class YtittyProfileListCommentsFragment extends UserProfileCommentsAndRatingsFragment {
}
