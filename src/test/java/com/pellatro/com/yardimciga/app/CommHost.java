/*
 * Backs the contacts, call log and SMS inbox providers with one in-memory SQLite database. install
 * creates the three tables, registers this class under each authority and grants permissions. row
 * and contact insert data, and query maps each request's authority to a table. install must run
 * before row or contact, because it creates db. mainScreen and type drive CEYDActivity through its
 * input field and send button.
 */
package com.pellatro.com.yardimciga.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the communication tests: the contacts, call log and SMS inbox providers
 * answer from an in-memory database with the platform's column names, and commands are typed into
 * the main screen.
 */
public class CommHost extends TestProvider {
    /**
     * Shared by all three authorities and replaced on every install call, so rows from an earlier
     * test are dropped.
     */
    static SQLiteDatabase db;

    static void install(String... permissions) {
        CEYDActivity.initialize(RuntimeEnvironment.getApplication());
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table phones(display_name, data1, photo_uri, is_super_primary, data2, display_name_source, display_name_alt)");
        db.execSQL("create table calls(_id integer primary key, name, date, duration, number, type)");
        db.execSQL("create table inbox(address, date, body, read)");
        // The same provider class serves all three authorities, and query tells them apart by the
        // Uri authority.
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(CommHost.class, authority);
        }
        // Only the listed permissions are granted; install() with no arguments grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Takes alternating column names and values. Numbers are stored as long and everything else as
     * its string form; for example ("read", 0) stores 0L and ("body", "") stores an empty string.
     */
    static void row(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Number) {
                values.put((String) columnsAndValues[i], ((Number) value).longValue());
            } else {
                values.put((String) columnsAndValues[i], String.valueOf(value));
            }
        }
        db.insert(table, null, values);
    }

    static void contact(String name, String number) {
        // data2 2 is the platform's mobile phone type, and is_super_primary 0 marks the number as
        // not the default.
        row("phones", "display_name", name, "data1", number, "is_super_primary", 0, "data2", 2);
    }

    /** The main screen, rules loaded and speech off (what is shown is checked). */
    static CEYDActivity mainScreen() {
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        // Commands typed before the rules have loaded would not be recognised, so this waits for
        // them.
        StartTest.waitFor(() -> main.rulesLoaded);
        // Speech is switched off so that answers are checked only in the chat text.
        main.speechEnabled = false;
        return main;
    }

    /** Types text into the main screen, then waits until the chat shows expected after it. */
    static void type(CEYDActivity main, String text, String expected) {
        // The current chat length is remembered so that only text added after this command is
        // searched for expected.
        int shown = main.chatText().length();
        ((EditText) main.findViewById(R.id.input)).setText(text);
        main.findViewById(R.id.send).performClick();
        // Runs the tasks posted to the main looper by the click before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            StartTest.waitFor(() -> main.chatText().substring(shown).contains(expected));
        } catch (AssertionError e) {
            // On a timeout, the error is rethrown with the whole chat as its message, so the
            // failure shows what was actually answered.
            throw new AssertionError(main.chatText());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Authority sms maps to inbox, call_log to calls, and any other authority to phones; the
        // Uri path is ignored.
        String table = "sms".equals(uri.getAuthority()) ? "inbox" : "call_log".equals(uri.getAuthority()) ? "calls" : "phones";
        // An empty selection becomes null, so SQLite gets no empty WHERE clause.
        return db.query(table, projection, selection == null || selection.isEmpty() ? null : selection, args, null, null, sortOrder);
    }
}
