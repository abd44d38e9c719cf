package de.melvono.cyreno.common_ui.ui.interfaces;

/**
 * Simple interface to request the list of shows
 */
public interface ShowLoader {
    /**
     * request a list of shows
     */
    void requestForShows(InitShowInterface listener);

    /**
     * stops and removes the requested fragment from the queue
     */
    void removeFragment(InitShowInterface listener);
}
