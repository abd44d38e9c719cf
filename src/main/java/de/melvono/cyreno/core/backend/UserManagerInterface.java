/*
 * Declares the per-device user store: reading and saving the current and previous user,
 * watched-show checks, three groups of keyed settings, the hashtag list and two ways of wiping the
 * data.
 */
package de.melvono.cyreno.core.backend;

import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFUser;

import java.util.ArrayList;

public interface UserManagerInterface {

    CFUser getCurrentUser();

    boolean isShowWatched(String showId);

    void addWatchedShow(CFShow show);

    void saveUserData(CFUser user);

    void unregisterUserOnDevice();

    void    changeUserIwatchSettings(String param, boolean value);

    void    changeUserTwitterSettings(String param, boolean value);

    void    changeUserSharingSettings(String param, int flag);

    boolean getUserIwatchSettings(String param);

    boolean getUserTwitterSettings(String param);

    /**
     * In UserManager a missing or unreadable key yields -1, the undefined flag.
     */
    int getUserSharingSettings(String param);

    CFUser getPreviousUser();

    ArrayList<String> getUserHashtagStack();

    void writeUserHashtagStack(ArrayList<String> stack);

    void deleteUserData();


}
