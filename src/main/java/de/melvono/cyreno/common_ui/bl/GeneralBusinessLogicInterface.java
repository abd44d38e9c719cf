/*
 * Combines all feature interfaces into the single type that the navigation helpers receive as
 * mApi.
 */
package de.melvono.cyreno.common_ui.bl;

public interface GeneralBusinessLogicInterface extends TwitterInterface,
        GeneralFunctionsInterface,
        ProfileInterface,
        FacebookInterface,
        CommentsStreamInterface,
        TVFunctionsInterface { }
