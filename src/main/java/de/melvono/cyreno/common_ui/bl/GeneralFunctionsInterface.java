package de.melvono.cyreno.common_ui.bl;

import android.content.Context;

import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFUserProfileBasicInfo;
import de.melvono.cyreno.core.data.ChallengeResponse;

import java.util.List;

public interface GeneralFunctionsInterface {
    public String getAbout();

   public boolean checkConnection();

   /**
    * Three lookups: several shows by a list of ids, one show through getSingleShowFromAPI, and one
    * show through getShow.
    */
   public List<CFShow> getShowsByID(List<String> id);
   public CFShow getSingleShowFromAPI(String showId);
   public CFShow getShow(String showId);


   public List<CFShow> searchShow(String query);

   /**
    * page and countPerPage pick one slice of the matching users.
    */
   public List<CFUserProfileBasicInfo> searchUser(String query, int page, int countPerPage);

   public ChallengeResponse getChallenge();

   public BackendResponse rateShow(String id, String score);

   public BackendResponse postIWatch(CFShow show);

   public boolean isShowWatched(String id);

   public int getBuzz(String id);

   public void sharePlainText(Context context, String subjectString, String shareString, String caption);

}
