package de.melvono.cyreno.common_ui.ui.interfaces;

/**
 * Implemented by lists that can be narrowed by free text typed by the user.
 */
public interface SearchInterface {

    /**
     * Filter the current list and show only the items that containg the words.
     * @param    searchTerms the search string used for the filter logic
     */
    void search(String searchTerms);

    /**
     * Remove the filter.
     */
    void clearSearch();
}
