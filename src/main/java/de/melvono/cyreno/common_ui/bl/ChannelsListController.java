/*
 * Keeps an ordered list of channel ids and names in the local channels table and reads the ids
 * back in their stored order. storeListOfChannels writes the whole list in one AsyncTask and
 * closes the helper once it finishes; removeChannel deletes one row on a plain thread;
 * getChannelsId reads synchronously on the caller's thread. Each channel's position in the stored
 * list becomes its order_number, so getChannelsId returns ids in the order they were last stored.
 */
package de.melvono.cyreno.common_ui.bl;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.data.CFChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelsListController {
    private static final String TAG = ChannelsListController.class.getSimpleName();
    private ChannelsSQLiteHelper dbHelper;
    private SQLiteDatabase readdb;
    private SQLiteDatabase writedb;
    private Context context;

    public ChannelsListController(Context context) {
        this.context = context;
        dbHelper = new ChannelsSQLiteHelper(context);
    }

    /**
     * Returns only rows whose channel_id is not null, sorted ascending by order_number; when the
     * table is empty the result is an empty list.
     */
    public ArrayList<String> getChannelsId() {
        readdb = dbHelper.getReadableDatabase();
        Cursor c = readdb.query(
                ChannelsSQLiteHelper.TABLE_NAME,
                ChannelsSQLiteHelper.ALL.replace(" ", "").split(","), ChannelsSQLiteHelper.CHANNEL_ID + " is not null", null,
                null, null, ChannelsSQLiteHelper.USER_ORDER);
        Log.d(TAG, c.getCount() + " list of ids from DB");

        ArrayList<String> channelList = new ArrayList<String>();

        if (c != null) {
            while (c.moveToNext()) {
                channelList.add(c.getString(c
                        .getColumnIndexOrThrow(ChannelsSQLiteHelper.CHANNEL_ID)));
            }

            // The cursor and the read handle are closed only after every row has been copied into
            // the list.
            c.close();
            readdb.close();
            return channelList;
        }
        return channelList;
    }

    public void storeListOfChannels(List<CFChannel> channelList) {
        new StoreChannels(channelList).execute();
    }

    /**
     * All inserts run in one transaction that is committed only when every row succeeded, so a
     * single failed insert rolls back the whole batch. k still returns the number of inserts that
     * executed before the rollback.
     */
    private int storeListOfChannelsInner(List<CFChannel> channelList) {
        Log.d(TAG, channelList.size() + " to store");
        writedb = dbHelper.getWritableDatabase();
        writedb.beginTransaction();
        int k = 0;
        for (CFChannel ch : channelList) {
            // q is only written to the debug log; the statement actually executed is the bound one
            // compiled below.
            String q = "insert or replace into "
                    + ChannelsSQLiteHelper.TABLE_NAME + " values "
                    + "(" + getValuesForBulkInsert(channelList.indexOf(ch), ch) + ");";
            Log.d(TAG, q);
            // values are bound as parameters so quotes in ids or names cannot break the statement
            SQLiteStatement update = writedb.compileStatement("insert or replace into "
                    + ChannelsSQLiteHelper.TABLE_NAME + " values (?, ?, ?);");
            // The list index becomes order_number; for example, the third channel gets 2. Because
            // of "insert or replace", a channel id that is already stored has its order and name
            // overwritten.
            update.bindLong(1, channelList.indexOf(ch));
            update.bindString(2, String.valueOf(ch.getId()));
            update.bindString(3, String.valueOf(ch.getName()));
            try {
                update.execute();
                k++;
            } catch (Exception e) {
            } finally {
                update.close();
            }

        }

        if (k == channelList.size()) {
            writedb.setTransactionSuccessful();
        }
        writedb.endTransaction();
        return k;
    }

    /**
     * Returns at once; the delete runs on a new thread and matches the row by channel_id.
     */
    public void removeChannel(final CFChannel ch) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int c = db.delete(ChannelsSQLiteHelper.TABLE_NAME, ChannelsSQLiteHelper.CHANNEL_ID + "=?",
                        new String[]{ch.getId()});
                Log.d(TAG, "row deleted " + c);
            }
        }).start();

    }

   /**
    * Closes the helper's database handles; StoreChannels calls this after every store.
    */
   public void onClose() {
      dbHelper.close();
   }

   /**
    * Builds text such as 0,"c1","News" for the logged statement only.
    */
   private String getValuesForBulkInsert(int position, CFChannel ch) throws Resources.NotFoundException {
      StringBuilder sb = new StringBuilder();
      sb.append(position);
      sb.append(",");
      sb.append("\"" + ch.getId() + "\"");
      sb.append(",");
      sb.append("\"" + ch.getName() + "\"");
      return sb.toString();
   }

   private class StoreChannels extends AsyncTask<Void, Void, Integer> {
      private List<CFChannel> channels;

      public StoreChannels(List<CFChannel> channels) {
         this.channels = channels;
      }

      @Override
      protected Integer doInBackground(Void... params) {
         return storeListOfChannelsInner(channels);
      }

      @Override
      protected void onPostExecute(Integer integer) {
         super.onPostExecute(integer);
         // Runs on the UI thread after storeListOfChannelsInner has finished, so the helper is
         // closed only once the write is done.
         onClose();
         Log.d(TAG, integer + " channels stored");

      }
   }
}
