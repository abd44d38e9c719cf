package de.cyreno.android.backend.api.cookies;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Used to manage Cyreno API session, which is based on cookies
 */
public class CFCookiesStore implements CookieStore {

    private static final String CF_COOKIES_NAME_COLUMN_NAME = "name";
    private static final String CF_COOKIES_VALUE_COLUMN_NAME = "value";
    private static final String CF_COOKIES_DOMAIN_COLUMN_NAME = "domain";
    private static final String CF_COOKIES_PATH_COLUMN_NAME = "path";
    private static final String CF_COOKIES_VERSION_COLUMN_NAME = "version";
    private static final String CF_COOKIES_EXPIRE_DATE_COLUMN_NAME = "expiry_date";

    private static final String CF_COOKIES_TABLE_NAME = "cf_cookies";

    /**
     * getCookies reads by index, so the column order here must stay as is: id is 0, name 1, value
     * 2, domain 3, path 4, version 5, expiry 6.
     */
    private static final String CREATE_COOKIES_TABLE =
            String.format(
                    "CREATE TABLE %s (id INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, " +
                            "%s TEXT, %s INTEGER, %s INTEGER);",
                    CF_COOKIES_TABLE_NAME,
                    CF_COOKIES_NAME_COLUMN_NAME,
                    CF_COOKIES_VALUE_COLUMN_NAME,
                    CF_COOKIES_DOMAIN_COLUMN_NAME,
                    CF_COOKIES_PATH_COLUMN_NAME,
                    CF_COOKIES_VERSION_COLUMN_NAME,
                    CF_COOKIES_EXPIRE_DATE_COLUMN_NAME);

    private SQLiteDatabase db;

    /**
     * Getting the writable database runs onCreate the first time, which creates the table.
     */
    public CFCookiesStore(Context context) {
        CFCookiesDBHelper dbHelper = new CFCookiesDBHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    @Override
    public void addCookie(Cookie cookie) {
        ContentValues values = new ContentValues();
        values.put(CF_COOKIES_NAME_COLUMN_NAME, cookie.getName());
        values.put(CF_COOKIES_VALUE_COLUMN_NAME, cookie.getValue());
        values.put(CF_COOKIES_DOMAIN_COLUMN_NAME, cookie.getDomain());
        values.put(CF_COOKIES_PATH_COLUMN_NAME, cookie.getPath());
        values.put(CF_COOKIES_VERSION_COLUMN_NAME, cookie.getVersion());
        // Expiry is stored as epoch milliseconds so clearExpired can compare it numerically.
        // A session cookie has no expiry date and is stored with a null expiry.
        if (cookie.getExpiryDate() != null) {
            values.put(CF_COOKIES_EXPIRE_DATE_COLUMN_NAME, cookie.getExpiryDate().getTime());
        } else {
            values.putNull(CF_COOKIES_EXPIRE_DATE_COLUMN_NAME);
        }
        // A cookie with the same name, domain and path replaces the earlier row.
        db.delete(CF_COOKIES_TABLE_NAME,
                CF_COOKIES_NAME_COLUMN_NAME + " = ? AND IFNULL(" + CF_COOKIES_DOMAIN_COLUMN_NAME
                        + ", '') = ? AND IFNULL(" + CF_COOKIES_PATH_COLUMN_NAME + ", '') = ?",
                new String[] {cookie.getName(),
                        cookie.getDomain() == null ? "" : cookie.getDomain(),
                        cookie.getPath() == null ? "" : cookie.getPath()});
        db.insert(CF_COOKIES_TABLE_NAME, null, values);
    }

    /**
     * Removes all persisted cookies
     */
    public void clear() {
        db.delete(CF_COOKIES_TABLE_NAME, null, null);
    }

    /**
     * Remove all cookies which expire date is before the given expireDate
     * @param date date to be used as a limit to determine if a cookie is expired
     * @return true if and only if this store was purged
     */
    public boolean clearExpired(Date date) {
        // Deletes rows whose expiry is strictly before the given time. The condition is built from
        // a long, so it needs no quoting.
        int deletedAmount = db.delete(CF_COOKIES_TABLE_NAME,
                CF_COOKIES_EXPIRE_DATE_COLUMN_NAME+"<"+date.getTime(), null);
        return deletedAmount > 0;
    }

    @Override
    public List<Cookie> getCookies() {
        // With every argument null, this reads all columns of all rows. Expired cookies are
        // returned until clearExpired removes them.
        Cursor cursor =
                db.query(
                        CF_COOKIES_TABLE_NAME,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        List<Cookie> res = new ArrayList<Cookie>();
        while (cursor.moveToNext()) {
            // These indexes follow the column order of CREATE_COOKIES_TABLE, with index 0 being
            // the id.
            BasicClientCookie cookie = new BasicClientCookie(cursor.getString(1), cursor.getString(2));
            cookie.setDomain(cursor.getString(3));
            cookie.setPath(cursor.getString(4));
            cookie.setVersion(cursor.getInt(5));
            if (!cursor.isNull(6)) {
                cookie.setExpiryDate(new Date(cursor.getLong(6)));
            }
            res.add(cookie);
        }
        cursor.close();
        return res;
    }

    public void shutDown() {
        db.close();
    }

    /**
     * Used to interact with the SQLite DB
     */
    private class CFCookiesDBHelper extends SQLiteOpenHelper {

        public CFCookiesDBHelper(Context context) {
            // The database file is named after the table. onUpgrade is only called once the
            // version 1 here is raised.
            super(context, CF_COOKIES_TABLE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_COOKIES_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
