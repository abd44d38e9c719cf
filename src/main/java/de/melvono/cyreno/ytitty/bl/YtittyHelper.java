package de.melvono.cyreno.ytitty.bl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.melvono.cyreno.ytitty.R;

public class YtittyHelper {

    /**
     * get the running time in minutes and seconds format.
     *
     * @param runtime int representing the running time in seconds
     * @return String in format min:sec min
     */
    public static String getVideoRunningTime(int runtime) {
        // runtime / 60 is already integer division, so floor does not change it. For example, 125
        // seconds gives "2:05 min".
        int min = (int) Math.floor(runtime / 60);
        int sec = runtime % 60;
        return String.format("%d:%02d min", min, sec);
    }

    /**
     * play a youtube video via youtube-uri
     *
     * @param activity the current context
     * @param videoURI the youtube-uri (without leading http://www.youtube.com/watch?v =, only the id
     */
    public static void playYoutubeVideoViaIntent(Activity activity, String videoURI) {
        // If no installed app handles the vnd.youtube scheme, startActivity throws, and a dialog
        // saying so is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoURI));
            activity.startActivity(intent);
        } catch (Exception e) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.error_no_youtube_app_heading));
            builder.setMessage(activity.getResources().getString(R.string.error_no_youtube_app_msg));
            builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }
    }

}
