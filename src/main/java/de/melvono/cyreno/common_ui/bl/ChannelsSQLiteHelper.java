/*
 * Opens channellist.db and creates its channels table, which stores each channel's id (the primary
 * key), its name and its display order number. On any version upgrade the table is dropped and
 * recreated, so all stored channels are lost.
 */
package de.melvono.cyreno.common_ui.bl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.melvono.cyreno.core.Log;

public class ChannelsSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Lists the columns in table-creation order; ChannelsListController splits this string into
	 * column names, and its three-value inserts rely on this same order.
	 */
	public static final String ALL = "order_number, channel_id, name";
	private static final String TAG = ChannelsSQLiteHelper.class.getSimpleName();

	public static final String USER_ORDER = "order_number";
	public static final String CHANNEL_ID = "channel_id";
	public static final String NAME = "name";

	public static final String TABLE_NAME = "channels";

	private static final String DATABASE_NAME = "channellist.db";
	private static final int DATABASE_VERSION = 1;

	// Creating database
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" 
			+ USER_ORDER +			    " integer not null, "
			+ CHANNEL_ID +		" text primary key, "				
			+ NAME +				    " text "
			+ " );";

	public ChannelsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	       db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
