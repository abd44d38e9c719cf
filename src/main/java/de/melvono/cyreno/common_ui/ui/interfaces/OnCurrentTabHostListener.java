package de.melvono.cyreno.common_ui.ui.interfaces;

/**
 * Lets a fragment ask the host whether its tab, given by tag, is showing.
 */
public interface OnCurrentTabHostListener {
    /**
     * Checks if User is on current opened Tab-host tab
     * @return Returns true if User is on current opened tab else false
     */
    public boolean isTabVisibleToUser(String tabHostTag);
}
