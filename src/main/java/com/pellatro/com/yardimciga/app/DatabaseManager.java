/*
 * Shares one helper and one writable SQLiteDatabase across the app. initializeInstance must run
 * before getInstance, and later calls keep the first helper. openDatabase opens the database
 * through the helper when none is held and otherwise returns the held one, counting each call.
 * closeDatabase(true) closes and forgets it so the next open reopens it; closeDatabase(false) does
 * nothing.
 */
package com.pellatro.com.yardimciga.app;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe singleton helper class.
 */
public class DatabaseManager
{
    protected static MySQLiteHelper helper;

    private static DatabaseManager instance;

    private AtomicInteger openCount = new AtomicInteger();

    private SQLiteDatabase database;







    public static synchronized void initializeInstance(MySQLiteHelper helper)
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
            // Only the first call stores a helper; helpers passed later are ignored.
            DatabaseManager.helper = helper;
        }
    }

    /**
     * Throws until initializeInstance has run.
     */
    public static synchronized DatabaseManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized void flush() {
    }

    public synchronized void closeDatabase(boolean bClose) {
        if (bClose) {
            if (this.database != null) {
                this.database.close();
            }

            this.database = null;
        }
    }

    public synchronized SQLiteDatabase openDatabase()
    {

        // Both branches open only when no database is held. If opening fails, the error is printed
        // and null is returned.
        if (this.openCount.incrementAndGet() == 1)
        {
            if (this.database == null)
            {
                try {
                    this.database = DatabaseManager.helper.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (this.database == null) {
                try {
                    this.database = DatabaseManager.helper.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this.database;
    }

}
