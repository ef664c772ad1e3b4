/*
 * Keeps each setting in two places: the default SharedPreferences and a database Hafiza record
 * whose key is "p" plus the setting name. On a read, the two are reconciled and the database value
 * wins, being written back into both stores. The static prefs, context and helper are shared by
 * all callers and must be set by the constructor, initPreferences or setupPreferences before the
 * key-only getters and put methods are used. The InContext writers open preferences from their own
 * context argument. Writes try commit and fall back to apply if commit reports failure, and then
 * save the database record.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CPreferences {

    public CPreferences(Context context) {
        initPreferences(context);
    }

    /**
     * Null until one of the init paths runs. Each init call replaces it.
     */
    private static SharedPreferences prefs;
    private static Context context;
    /**
     * Created on the first init only. Later init calls reuse it and pass it to DatabaseManager
     * again.
     */
    private static MySQLiteHelper dbHelper;

    /**
     * Integers are stored as strings, so the value is parsed from the synced string. A non-numeric
     * value such as "abc" makes parseInt throw, and the passed default is returned.
     */
    public static int getInt(Context context, String name, int defaultvalue)
    {
        initPreferences(context);

        try {
            defaultvalue = Integer.parseInt(getStringSynced(name,String.valueOf(defaultvalue), false));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return defaultvalue;
    }

    public static String getString(String key,String defaultvalue)
    {
        return getStringSynced(key,defaultvalue,true);
    }

    // Reads the value from the preferences and the database copy, and writes the database value back if they differ.
    public static String getStringSynced(String key,String defaultvalue,boolean useCache)
    {

        String fallbackValue = "";

        try {

            // If prefs was never initialised, this throws, and the outer catch returns an empty
            // string rather than defaultvalue.
            String storedPref = prefs.getString(key,defaultvalue);

            Hafiza memory;

            try {

                DatabaseManager.getInstance();

                // If the database lookup fails, the preferences value is returned unchanged.
                memory = MySQLiteHelper.queryMemory("p" + key,true,false,useCache);

            } catch (Exception e) {
                e.printStackTrace();
                return storedPref;
            }

            String value;

            try {

                if (memory != null)
                {
                    value = memory.getValue();
                }
                else
                {
                    // With no database record, the preferences value is saved to both stores,
                    // which seeds the database copy.
                    putString(key,storedPref);
                    value = storedPref;
                }

                // Matching values need no write.
                if (value.equals(storedPref))
                {
                    return value;
                }

                // This fallback is used only if the write-back below throws. It prefers a
                // non-empty database value over the preferences value.
                if (!value.isEmpty())
                    fallbackValue = value;
                else
                    fallbackValue = storedPref;

            } catch (Exception e) {
                e.printStackTrace();
                return storedPref;
            }

            try {

                // The database value overrides the preferences value. For example, prefs "a" and
                // database "b" leave both stores at "b" and return "b".
                putString(key, value);
                return value;

            } catch (Exception e) {
                e.printStackTrace();
                return fallbackValue;
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return fallbackValue;
    }

    public static boolean getBoolean(String key,boolean defaultvalue)
    {
        return getBooleanSynced(key,defaultvalue,true);


    }

    // Reads the value from the preferences and the database copy, and writes the database value back if they differ.
    public static boolean getBooleanSynced(String key,boolean defaultvalue,boolean useCache)
    {

        try {
            // The parameter is reused to hold the preferences value, so later failures return what
            // prefs held.
            defaultvalue = prefs.getBoolean(key,defaultvalue);

            try {
                DatabaseManager.getInstance();

                Hafiza memory = MySQLiteHelper.queryMemory("p" + key,true,false,useCache);

                boolean storedvalue;

                if (memory != null)
                {
                    // Only the exact string "1" reads as true; any other stored text means false.
                    storedvalue = memory.getValue().equals("1");
                }
                else
                {
                    putBoolean(key,defaultvalue);
                    storedvalue = defaultvalue;
                }

                // The database wins here too. For example, prefs true and database "0" set prefs
                // to false, and false is returned.
                if (storedvalue != defaultvalue)
                {
                    putBoolean(key,storedvalue);
                }

                return storedvalue;


            } catch (Exception e) {
                e.printStackTrace();
                return defaultvalue;
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return defaultvalue;
    }




    /**
     * Identical to setupPreferences. Both set context and prefs every call, but create the helper
     * only once.
     */
    private static void initPreferences(Context context)
    {
        CPreferences.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (dbHelper == null)
            dbHelper = new MySQLiteHelper(CPreferences.context);
        DatabaseManager.initializeInstance(dbHelper);

    }

    public static void setupPreferences(Context context)
    {
        CPreferences.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (dbHelper == null)
            dbHelper = new MySQLiteHelper(CPreferences.context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    public static void saveIntToDatabase(String key, int value)
    {
        DatabaseManager.getInstance();
        // Writes only the database record. The next synced read then copies this value into
        // preferences. Every record uses the same fixed date string.
        MySQLiteHelper.saveMemory(new Hafiza("2016-01-01 00:00:00","p" + key,String.valueOf(value)));
    }

    public static void saveStringToDatabase(String key, String value)
    {

        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(new Hafiza("2016-01-01 00:00:00","p" + key,value));
    }


    public static void saveBooleanToDatabase(String key, boolean value)
    {
        // Booleans are stored as "1" or "0", the format getBooleanSynced reads.
        Hafiza hafiza = new Hafiza("2016-01-01 00:00:00","p" + key,(value ? "1" : "0"));
        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(hafiza);
    }

    public static void putStringInContext(Context context,String key,String value)
    {

        // Uses preferences from the given context instead of the static field, so this part works
        // before any init call.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // commit writes synchronously and returns false on failure, which triggers a second,
        // asynchronous write through apply.
        if (!prefs.edit().putString(key, value).commit())
            prefs.edit().putString(key, value).apply();

        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(new Hafiza("2016-01-01 00:00:00","p" + key,value));

    }


    public static void putBooleanInContext(Context context,String key,boolean value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (!prefs.edit().putBoolean(key,value).commit())
            prefs.edit().putBoolean(key, value).apply();

        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(new Hafiza("2016-01-01 00:00:00","p" + key,(value ? "1" : "0")));
    }

    /**
     * The int is stored as a string, so getInt can read it back through the string sync path.
     */
    public static void putInt(String key, int value)
    {
        if (!prefs.edit().putString(key, String.valueOf(value)).commit())
            prefs.edit().putString(key, String.valueOf(value)).apply();


        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(new Hafiza("2016-01-01 00:00:00","p" + key,String.valueOf(value)));
    }


    public static void putString(String key,String value)
    {

        if (!prefs.edit().putString(key, value).commit())
            prefs.edit().putString(key, value).apply();

        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(new Hafiza("2016-01-01 00:00:00","p" + key,value));

    }



    /**
     * Writes "1" or "0" to the database, matching getBooleanSynced and saveBooleanToDatabase.
     */
    public static void putBoolean(String key,boolean value)
    {

        if (!prefs.edit().putBoolean(key, value).commit())
            prefs.edit().putBoolean(key, value).apply();

        Hafiza hafiza = new Hafiza("2016-01-01 00:00:00","p" + key,(value ? "1" : "0"));
        DatabaseManager.getInstance();
        MySQLiteHelper.saveMemory(hafiza);
    }



}
