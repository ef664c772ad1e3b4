/*
 * Stores request and response text in the SQLite CACHE table and maps rows to and from CACHE_POCO.
 * The mapping is title to URL, subtitle to METHOD, detail to REQUEST, note to RESPONSE, status to
 * LDELETEFLAG and createdDate to LUPDATEFLAG. saveCache first deletes the matching row once it is
 * older than the given minutes, then asks findCache whether a row remains to decide between
 * inserting, replacing and returning the cached row. Each public method opens its own
 * MySQLiteHelper and closes it before returning.
 */
package com.pellatro.com.yardimciga.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @category ORM
 */
class CacheStore {

    private static final String TAG = "CACHE_ORM";

    private static final String TABLE_NAME = "CACHE";

    private static final String DATA_TYPE_INTEGER = "INTEGER";
    private static final String COLUMN_NAME_ID = "ID";

    private static final String DATA_TYPE_TEXT = "TEXT";
    private static final String COLUMN_NAME_URL = "URL";

    private static final String COLUMN_NAME_METHOD = "METHOD";

    private static final String COLUMN_NAME_REQUEST_MODEL = "REQUEST";

    private static final String COLUMN_NAME_RESPONSE = "RESPONSE";

    private static final String DATA_TYPE_INTEGER1 = "INTEGER";
    private static final String COLUMN_NAME_LDELETEFLAG = "LDELETEFLAG";

    private static final String DATA_TYPE_TEXT1 = "TEXT";
    /**
     * Holds text in SIMPLE_DATE_FORMAT's layout, which saveCache compares as text against SQLite's
     * datetime() output.
     */
    private static final String COLUMN_NAME_DATE = "LUPDATEFLAG";

    /**
     * There is no primary key or unique constraint, so several rows can share URL, METHOD and
     * REQUEST; findCache returns only the first row the cursor yields.
     */
    public static final String CREATE_TABLE_QUERY =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " " + DATA_TYPE_INTEGER + "," +
                    COLUMN_NAME_URL + " " + DATA_TYPE_TEXT + "," +
                    COLUMN_NAME_METHOD + " " + DATA_TYPE_TEXT + "," +
                    COLUMN_NAME_REQUEST_MODEL + " " + DATA_TYPE_TEXT + "," +
                    COLUMN_NAME_RESPONSE + " " + DATA_TYPE_TEXT + "," +
                    COLUMN_NAME_LDELETEFLAG + " " + DATA_TYPE_INTEGER1 + "," +
                    COLUMN_NAME_DATE + " " + DATA_TYPE_TEXT1 + ")";

    public static final String DELETE_TABLE_QUERY =
            "DROP TABLE IF EXISTS " + TABLE_NAME + " ";

    /**
     * The format has minute precision, so a time of 14:05:59 is written as 14:05.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * Casts the cursor to CACHE_POCO
     * @param cursor - Cursor
     * @return - CACHE_POCO
     */
    private static CACHE_POCO cursorToPoco(Cursor cursor) {
        CACHE_POCO poco = new CACHE_POCO();
        poco.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID)));
        poco.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)));
        poco.setSubtitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_METHOD)));
        poco.setDetail(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REQUEST_MODEL)));
        poco.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RESPONSE)));
        poco.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LDELETEFLAG)));
        // A null or unparsable date makes parse throw; the row is still returned, with createdDate
        // set to null.
        final String date = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE));
        try {
            poco.setCreatedDate(SIMPLE_DATE_FORMAT.parse(date));
        } catch (Exception ignored) {
            Log.e(TAG, "Failed to parse date " + date + " for Post " + poco.getId());
            poco.setCreatedDate(null);
        }

        return poco;
    }

    /**
     * Removes the [CACHE] (if) existed whose created date before {Minutes}
     * Finds the [CACHE] (if) exists
     * If cache does not exists, then insert it
     * Otherwise, return the updated object
     * @param cx - Context
     * @param entry - Post Poco Object
     * @param min - Cache expiration time in min
     * @return - CACHE_POCO - updated CACHE_POCO
     */
    public static CACHE_POCO saveCache(Context cx, CACHE_POCO entry, int min, boolean upsert) {
        MySQLiteHelper helper = null;
        try {
            helper = new MySQLiteHelper(cx);
            // remove the matching entry once it is older than the given minutes
            SQLiteDatabase db = helper.getWritableDatabase();
            // min is joined into the SQLite modifier, so 30 gives datetime('now', '-30
            // minutes','localtime'). String.valueOf turns a null field into the text "null", which
            // is then matched literally.
            db.execSQL("DELETE FROM CACHE WHERE " +
                    "URL = ? and ID = ? and REQUEST = ? and METHOD = ? and LUPDATEFLAG <= datetime('now', '-" + min + " minutes','localtime')",
                    new Object[]{String.valueOf(entry.getTitle()), String.valueOf(entry.getId()), String.valueOf(entry.getDetail()), String.valueOf(entry.getSubtitle())});
            db.close();

            db = helper.getWritableDatabase();
            ContentValues values = toContentValues(entry);

            // findCache matches on URL, METHOD and REQUEST only. ID is not part of its filter,
            // nor of the upsert delete below, unlike the other deletes here.
            CACHE_POCO existingPoco = findCache(cx, entry.getTitle(), entry.getSubtitle(), entry.getDetail());

            // When getNote returns null, isEmpty throws and the catch below returns an empty
            // CACHE_POCO.
            if (existingPoco == null) {
                // no cache exists
                if (entry.getNote().isEmpty()) {
                    db.delete(TABLE_NAME, "URL = ? and REQUEST = ? and ID = ? and METHOD = ?",
                            new String[]{String.valueOf(entry.getTitle()), String.valueOf(entry.getDetail()), String.valueOf(entry.getId()), String.valueOf(entry.getSubtitle())});
                } else {
                    db.insert(TABLE_NAME, "null", values);
                }
            } else {
                if (!entry.getNote().isEmpty()) {
                    // With upsert, the rows findCache matches are deleted and entry's values take their
                    // place. Without upsert, entry's values are inserted beside the existing row.
                    if (upsert) {
                        db.delete(TABLE_NAME, "URL = ? and REQUEST = ? and METHOD = ?",
                                new String[]{String.valueOf(entry.getTitle()), String.valueOf(entry.getDetail()), String.valueOf(entry.getSubtitle())});
                    }
                    // An insert happens only when the cached response is non-empty; with upsert
                    // and an empty cached response, the key's rows are deleted and nothing
                    // replaces them.
                    if (!existingPoco.getNote().isEmpty()) {
                        db.insert(TABLE_NAME, "null", values);
                    }
                } else {
                    // An empty response with a cached row acts as a read: the stored row is
                    // returned in place of the argument.
                    entry = existingPoco;
                }
            }

            db.close();
        } catch (Exception ignored) {
            // Any failure returns a CACHE_POCO built from four empty strings, not null.
            entry = new CACHE_POCO("", "", "", "");
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
        return entry;
    }

    /**
     * With a null createdDate the date column is left out, and the inserted row's date is NULL;
     * the expiry delete's "<=" is never true for NULL, so such rows are not removed by age.
     */
    private static ContentValues toContentValues(CACHE_POCO poco) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, poco.getId());
        values.put(COLUMN_NAME_URL, poco.getTitle());
        values.put(COLUMN_NAME_METHOD, poco.getSubtitle());
        values.put(COLUMN_NAME_REQUEST_MODEL, poco.getDetail());
        values.put(COLUMN_NAME_RESPONSE, poco.getNote());
        values.put(COLUMN_NAME_LDELETEFLAG, poco.getStatus());
        if (poco.getCreatedDate() != null) {
            values.put(COLUMN_NAME_DATE, SIMPLE_DATE_FORMAT.format(poco.getCreatedDate()));
        }
        return values;
    }

    /**
     * Find Cache Poco Object by URI
     * @param cx - Context
     * @param uri - URI
     * @return CACHE_POCO
     */
    public static CACHE_POCO findCache(Context cx, String uri, String method, String requestmodel) {
        SQLiteDatabase db = null;
        CACHE_POCO cachedPoco = null;

        MySQLiteHelper helper = null;
        try {
            helper = new MySQLiteHelper(cx);
            db = helper.getReadableDatabase();

            if (db != null) {
                // Only the first matching row is mapped; null arguments become the text "null".
                final Cursor c = db.rawQuery("SELECT *,datetime('now','-1 minutes','localtime') as now1 FROM CACHE " + "WHERE URL = ? and REQUEST = ? and METHOD = ?",
                        new String[]{String.valueOf(uri), String.valueOf(requestmodel), String.valueOf(method)});

                if (c.getCount() > 0) {
                    c.moveToFirst();
                    cachedPoco = cursorToPoco(c);
                }
                c.close();
            }

            if (db != null) {
                db.close();
            }
        } catch (Exception ignore) {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception ignored) {
            }
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
        return cachedPoco;
    }

    /**
     * Find Cache Poco Object by ID
     * @param cx - Context
     * @param id - long
     * @return CACHE_POCO
     */
    public static CACHE_POCO findCacheById(Context cx, long id) {
        SQLiteDatabase db = null;
        CACHE_POCO cachedPoco = null;

        MySQLiteHelper helper = null;
        try {
            helper = new MySQLiteHelper(cx);
            db = helper.getReadableDatabase();

            if (db != null) {
                final String message = "Loading Post[" + id + "]...";
                final Cursor c = db.rawQuery("SELECT * FROM CACHE " + "WHERE ID = " + id, null);

                if (c.getCount() > 0) {
                    c.moveToFirst();
                    cachedPoco = cursorToPoco(c);
                }
                c.close();
            }

            if (db != null) {
                db.close();
            }
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
        return cachedPoco;
    }

}
