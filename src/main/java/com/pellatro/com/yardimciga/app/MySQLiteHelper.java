/*
 * Keeps the app's SQLite database. It creates and upgrades the Hatirlatma, Hafiza, Sozluk, Iliski
 * and CACHE tables, and offers mostly static methods that read and write Hatirlatma, Hafiza and
 * Iliski rows. Each query method opens the database through DatabaseManager, binds its arguments
 * with ?, maps cursor columns by position onto Hatirlatma, Hafiza or Iliski objects, closes the
 * cursor and calls DatabaseManager's flush when done. Most errors are caught and printed, so
 * callers get an empty list, null, 0, false or an unfilled object; existsReminder is the exception
 * and lets one through. Hafiza reads and writes also pass through the static memoryCache, and four
 * instance methods hold a per-instance read lock while they query.
 */
package com.pellatro.com.yardimciga.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Column names. Several share one value: dateColumn and timestampColumn are both Tarih, and
	 * baseIdColumn, reminderIdColumn and relationIdColumn are all id, so either constant names the
	 * same column. SQLite matches column names without regard to case, which is why queries that
	 * write Id or ID reach the id column.
	 */
	private final static String variableColumn = "Degisken";
	private final static String valueColumn = "Deger";
	private final static String dateColumn = "Tarih";
	private final static String baseIdColumn = "id";
	private final static String wordColumn = "Kelime";
	private final static String meaningColumn = "Anlam";
	private final static String reminderIdColumn = "id";
	private final static String timestampColumn = "Tarih";
	private final static String addressColumn = "Adres";
	private final static String descriptionColumn = "Aciklama";
	private final static String typeColumn = "Tip";
	private final static String longitudeColumn = "Longitude";
	private final static String latitudeColumn = "Latitude";
	private final static String doneColumn = "Yapildi";
	private final static String titleColumn = "Title";
	private final static String gDateColumn = "GTarih";
	private final static String allDayColumn = "TumGun";
	/**
	 * Last text built by formatNow. formatNow(false) returns it unchanged until a forced call
	 * replaces it. It is static, so all callers share it, and no lock guards it.
	 */
	private static String lastFormattedDate;


	/**
	 * Raise this together with a new "oldVersion <= previous version" step in onUpgrade. A database already at
	 * this version runs neither onCreate nor onUpgrade.
	 */
	private final static int DATABASE_VERSION = 11;
	/**
	 * Also the file name that exportDatabase and importDatabase look for under the app's databases
	 * directory.
	 */
	private final static String DATABASE_NAME = "YardimciDB";
	private final static String REMINDER_TABLE = "Hatirlatma";
	private final static String MEMORY_TABLE = "Hafiza";

	private final static String DICTIONARY_TABLE = "Sozluk";
	private final static String relationIdColumn = "id";

	private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
	/**
	 * Projection for getReminder. Its order fixes the cursor indexes read there, from 0 for id
	 * through 10 for TumGun. The Image column is left out, so getReminder does not load it into a
	 * Hatirlatma.
	 */
	private final static String[] reminderColumns = {reminderIdColumn,timestampColumn,addressColumn,descriptionColumn,typeColumn,longitudeColumn,latitudeColumn,doneColumn,titleColumn,gDateColumn,allDayColumn};

    /**
     * Static and shared by every helper. It maps a memory variable name to the last Hafiza read or
     * written for it. An entry is replaced when its value differs and removed when the memory
     * deletes drop its rows.
     * Names with no row are not cached, so lookups for them always go to the database. Access does
     * not go through rwLock.
     */
    private static final Map<String, Hafiza> memoryCache  =  new HashMap<String, Hafiza>();
    /**
     * Per instance, not static, so two helper objects do not exclude each other. The read lock is
     * taken by the methods whose names end in Locked and by getReminder. It is held while the
     * query runs and the cursor is read, and released in finally.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();

	/**
	 * Hands this helper to DatabaseManager.initializeInstance, which is how the static methods
	 * below, all of which go through DatabaseManager.getInstance(), reach a database.
	 */
	public MySQLiteHelper(Context context) {
		super(context,DATABASE_NAME ,null, DATABASE_VERSION);
		DatabaseManager.initializeInstance(this);
	} 

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Runs only for a database that has no version yet. The CREATE TABLE statements sit
        // outside any try, so a failure there propagates to SQLiteOpenHelper. The index and CACHE
        // steps catch and print their errors, so a failure there leaves the tables in place.
        if (db != null) {
            // Column order in this statement does not matter to readers, because every query names
            // its columns. A new column therefore needs an onUpgrade step as well as an entry in
            // each SELECT list that should read it.
            String sql = "CREATE TABLE " + REMINDER_TABLE
                    + " ( " + reminderIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + timestampColumn + " TEXT, " + addressColumn + " TEXT,"
                    + descriptionColumn + " TEXT," + typeColumn + " TEXT," + longitudeColumn + " TEXT," + latitudeColumn + " TEXT,Image BLOB," + doneColumn + " INT, " +
                    titleColumn + " TEXT," + gDateColumn + " TEXT,"+ allDayColumn +" INT)";
            db.execSQL(sql);
        }
        if (db != null) {
            String sql = "CREATE TABLE " + MEMORY_TABLE
                    + " ( " + baseIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + dateColumn + " TEXT, " + variableColumn + " TEXT,"
                    + valueColumn + " TEXT )";
            db.execSQL(sql);
        }
		if(db != null) {
            String sql = "CREATE TABLE " + DICTIONARY_TABLE
                    + " ( " + baseIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + wordColumn + " TEXT, " + meaningColumn + " TEXT )";
            db.execSQL(sql);
        }
		if(db != null) {
            // Iliski is written as a literal table name, and its IliskiIsmi column has no
            // constant. Every Iliski query below repeats both names as text.
            String sql = "CREATE TABLE " + "Iliski"
                    + " ( " + baseIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, IliskiIsmi TEXT, " + variableColumn + " TEXT,"
                    + valueColumn + " TEXT )";
            db.execSQL(sql);
        }
		try {
            if (db != null) {
                // The indexes follow the lookups below. indDegisken serves the Degisken = ? memory
                // queries, and indTarih1 serves the Tarih comparison of deleteMemoriesOlderThan.
                // indHatirlatma uses dateColumn, which is Tarih like timestampColumn, so it covers
                // Tip, Tarih and Adres.
                String sql = "CREATE INDEX indDegisken ON " + MEMORY_TABLE
                        + "(" + variableColumn + ");";
                db.execSQL(sql);
                sql = "CREATE INDEX indTarih1 ON " + MEMORY_TABLE
                        + "(" + dateColumn + ");";
                db.execSQL(sql);
                sql = "CREATE INDEX indHatirlatma ON " + REMINDER_TABLE
                        + "(" + typeColumn + "," + dateColumn + "," + addressColumn + ");";
                db.execSQL(sql);
                sql = "CREATE INDEX indHatirlatma1 ON " + REMINDER_TABLE
                        + "(" + descriptionColumn + "," + typeColumn + "," + doneColumn + "," + addressColumn + ");";
                db.execSQL(sql);
            }
		}
		catch(Exception e1) {
			// All four CREATE INDEX statements share this try, so one failure skips the ones after
			// it.
			e1.printStackTrace();
		}
        if(db != null) {
            // CACHE has no primary key and is created only here and in upgrade step 10. A failure
            // is printed, and unlike a failed table above it does not end onCreate with an
            // exception.
            String sql = "CREATE TABLE CACHE (ID INTEGER,URL TEXT,METHOD TEXT,REQUEST TEXT,RESPONSE TEXT,LDELETEFLAG INTEGER,LUPDATEFLAG TEXT)";
            try {
                db.execSQL(sql);
            }
            catch(Exception e1) {
                e1.printStackTrace();
            }
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
        // Steps are cumulative: a database at oldVersion runs every step whose threshold is at
        // least oldVersion, in ascending order. Upgrading from 7 runs the GTarih column, Iliski table,
        // TumGun column and CACHE table steps.
        if (oldVersion <= 2 && db != null) {
            // Steps 2, 3, 4, 6, 8 and 10 are not wrapped in try, so an error in any of them ends
            // onUpgrade with an exception. Steps 5, 7 and 9 catch and print their errors and
            // continue with the next step.
            sql = "ALTER TABLE " + REMINDER_TABLE
                    + " ADD COLUMN Image BLOB";
            db.execSQL(sql);
        }
        if (oldVersion <= 3&& db != null) {
            sql = "ALTER TABLE " + REMINDER_TABLE
                    + " ADD COLUMN " + doneColumn + " INT";
            db.execSQL(sql);
        }
        // Hafiza and Sozluk are created together, each behind its own null check. Later steps
        // index Hafiza, so this step must stay ahead of step 5.
        if (oldVersion <= 4) {
            if (db != null) {
                sql = "CREATE TABLE " + MEMORY_TABLE
                        + " ( " + baseIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + dateColumn + " TEXT, " + variableColumn + " TEXT,"
                        + valueColumn + " TEXT )";
                db.execSQL(sql);
            }
            if (db != null) {
                sql = "CREATE TABLE " + DICTIONARY_TABLE
                        + " ( " + baseIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + wordColumn + " TEXT, " + meaningColumn + " TEXT )";
                db.execSQL(sql);
            }
        }
        try {
            // The same four indexes as onCreate. One failure skips the rest of this group but not
            // the later steps.
            if (oldVersion <= 5 && db != null) {
                sql = "CREATE INDEX indDegisken ON " + MEMORY_TABLE
                        + "(" + variableColumn + ");";
                db.execSQL(sql);
                sql = "CREATE INDEX indTarih1 ON " + MEMORY_TABLE
                        + "(" + dateColumn + ");";
                db.execSQL(sql);
                sql = "CREATE INDEX indHatirlatma ON " + REMINDER_TABLE
                        + "(" + typeColumn + "," + dateColumn + "," + addressColumn + ");";
                db.execSQL(sql);
                sql = "CREATE INDEX indHatirlatma1 ON " + REMINDER_TABLE
                        + "(" + descriptionColumn + "," + typeColumn + "," + doneColumn + "," + addressColumn + ");";
                db.execSQL(sql);
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
        if (oldVersion <= 6&& db != null) {
            sql = "ALTER TABLE " + REMINDER_TABLE
                    + " ADD COLUMN " + titleColumn + " TEXT";
            db.execSQL(sql);
        }
        try {
            if (oldVersion <= 7&& db != null) {
                sql = "ALTER TABLE " + REMINDER_TABLE
                        + " ADD COLUMN " + gDateColumn + " TEXT";
                db.execSQL(sql);
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
        if (oldVersion <= 8&& db != null) {
            sql = "CREATE TABLE " + "Iliski"
                    + " ( " + baseIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, IliskiIsmi TEXT, " + variableColumn + " TEXT,"
                    + valueColumn + " TEXT )";
            db.execSQL(sql);
        }
        try {
            if (oldVersion <= 9&& db != null) {
                sql = "ALTER TABLE " + REMINDER_TABLE
                        + " ADD COLUMN " + allDayColumn + " INT";
                db.execSQL(sql);
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
        if (oldVersion <= 10 && db != null) {
            sql = "CREATE TABLE CACHE (ID INTEGER,URL TEXT,METHOD TEXT,REQUEST TEXT,RESPONSE TEXT,LDELETEFLAG INTEGER,LUPDATEFLAG TEXT)";
            db.execSQL(sql);
        }

        try {
            // onCreate runs after all steps. When Hatirlatma already exists, its CREATE TABLE
            // throws at once, so none of onCreate's later statements run, and the exception is
            // only printed.
            onCreate(db);
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
	}

	/**
	 * Returns every Iliski row whose Degisken and Deger both equal the arguments exactly, in the
	 * order SQLite returns them. The list is empty when nothing matches or on error.
	 */
	public static List<Iliski> findRelations(String name,String value) {
		List<Iliski> iliskiList = new LinkedList<Iliski>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			String selectQuery = "Select "+baseIdColumn+",IliskiIsmi,"+variableColumn+","+valueColumn+" from "+"Iliski WHERE "+variableColumn + " = ? and " + valueColumn+"=?";
			if(database!=null)
				cursor = database.rawQuery(selectQuery, new String[]{name, value});

			// The count check and moveToFirst guard the do-while, which reads a row before testing
			// moveToNext and so needs at least one row.
			if (cursor != null)
				if (cursor.getCount() > 0)
					if (cursor.moveToFirst()) {
						do {
							Iliski relation=new Iliski();
							// id is read as text and parsed. A parse failure jumps to the catch
							// outside the loop, so the rows already added are still returned.
							relation.setId(Integer.parseInt(cursor.getString(0)));
							relation.setRelationName(cursor.getString(1));
							relation.setVariable(cursor.getString(2));
							relation.setValue(cursor.getString(3));
							iliskiList.add(relation);
						} while (cursor.moveToNext());
					}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// flush runs only when openDatabase returned a database, unlike the delete and insert
			// methods below, which flush on every path.
			if(database!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}
		return iliskiList;
	}

	/**
	 * Returns the Hatirlatma rows of one Tip with all eleven reminderColumns. With includeDone
	 * false, only rows whose Yapildi is 0 are kept. With includePastDue false, rows are kept whose
	 * Tarih sorts after the current value of CEYDActivity.getDateTime(0), and so are rows whose
	 * TumGun is 2, whatever their Tarih.
	 */
	public List<Hatirlatma> findActiveRemindersLocked(String type, boolean includeDone, boolean includePastDue) {
		List<Hatirlatma> reminders = new LinkedList<Hatirlatma>();
		String selectQuery = "SELECT " + reminderIdColumn + "," + timestampColumn + "," + addressColumn + "," + descriptionColumn + "," + typeColumn + ","+ longitudeColumn+","+latitudeColumn+","+  doneColumn+","
				+ titleColumn + ","  + gDateColumn+","+ allDayColumn+ " FROM "+"Hatirlatma" + " where " + typeColumn + "=?";
		List<String> selectionArgs = new LinkedList<String>();
		selectionArgs.add(type);
		if (!includeDone) {
			// The 0 is written into the SQL text, so it adds no ? and selectionArgs still holds
			// one entry per placeholder.
			selectQuery = selectQuery + " AND " + doneColumn + " =" + 0;
		}

		if (!includePastDue) {
			// The comparison is in text order, which follows time order only when both values
			// share one zero-padded layout, such as the one formatNow builds. The parentheses keep
			// the OR from escaping the Tip and Yapildi conditions.
			selectQuery = selectQuery + " AND (" + timestampColumn + "> ? or "+allDayColumn+"=='2' )" ;
			selectionArgs.add(String.valueOf(CEYDActivity.getDateTime(0)));
		}

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {
			// The lock is taken after openDatabase and before the query. The outer finally
			// releases it even when reading fails.
			readLock.lock();
			Cursor cursor = null;
			if (db != null)
				cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));

			try {
				if (cursor != null)
					if (cursor.getCount() > 0)
						if (cursor.moveToFirst()) {
							do {
								Hatirlatma reminder = new Hatirlatma();
								// Columns are read by position, so these reads must follow the
								// SELECT order above, from 0 for id through 10 for TumGun.
								reminder.setId(Integer.parseInt(cursor.getString(0)));
								reminder.setTimestamp(cursor.getString(1));
								reminder.setAddress(cursor.getString(2));
								reminder.setDescription(cursor.getString(3));
								reminder.setType(cursor.getString(4));
								reminder.setLongitude(cursor.getString(5));
								reminder.setLatitude(cursor.getString(6));
								reminder.setDone(cursor.getInt(7));
								reminder.setTitle(cursor.getString(8));
								reminder.setGDate(cursor.getString(9));
								reminder.setAllDay(cursor.getInt(10));
								reminders.add(reminder);
							} while (cursor.moveToNext());
						}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} finally {
			readLock.unlock();
			if (db != null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}
		return reminders;
	}

    /**
     * Groups the Hatirlatma rows of one Tip whose Tarih lies strictly between startDate and
     * endDate by Adres, giving one Hatirlatma per address, most frequent first. Each aggregate is
     * taken on its own, so the id, description, coordinates and title of one result can come from
     * different rows of the group, and Tarih is the earliest. For example, three rows at Adres A
     * and one at B give A first with count 3, then B with count 1.
     */
    public List<Hatirlatma> findReminderSummariesLocked(String type,String startDate,String endDate) {
        List<Hatirlatma> reminders = new LinkedList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if(readLock!=null) {
            readLock.lock();
        }
        Cursor cursor = null;
        try {
            // COUNT(Adres) skips NULLs, so rows without an address form one group with count 0,
            // which sorts at the end.
            String selectQuery = "Select MAX(ID),MAX("+addressColumn+"),MAX("+descriptionColumn+"),MAX("+longitudeColumn+"),MAX("+latitudeColumn+"),MIN("+timestampColumn+"),MAX("+titleColumn+"),COUNT("+addressColumn+"),MAX("+gDateColumn+") from "+REMINDER_TABLE+" WHERE "+typeColumn + " = ? AND "+timestampColumn+"> ? AND "+timestampColumn+"< ? GROUP BY "+addressColumn+" ORDER BY COUNT("+addressColumn+") DESC";
            if(db!=null)
                cursor = db.rawQuery(selectQuery, new String[]{type, startDate, endDate});

            if (cursor != null)
                if (cursor.getCount() > 0)
                    if (cursor.moveToFirst()) {

                        do {
                            Hatirlatma reminder = new Hatirlatma();
                            reminder.setId(cursor.getInt(0));

                            reminder.setAddress(cursor.getString(1));
                            reminder.setDescription(cursor.getString(2));
                            // Tip is copied from the argument and Yapildi is fixed at 0, because
                            // the grouped SELECT returns neither. setCount is filled only by these
                            // grouped queries.
                            reminder.setType(type);
                            reminder.setLongitude(cursor.getString(3));
                            reminder.setLatitude(cursor.getString(4));
                            reminder.setTimestamp(cursor.getString(5));
                            reminder.setDone(0);
                            reminder.setTitle(cursor.getString(6));
                            reminder.setCount(cursor.getInt(7));
                            reminder.setGDate(cursor.getString(8));
                            reminders.add(reminder);

                        } while (cursor.moveToNext());
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            if(readLock!=null) {
                readLock.unlock();
            }
            if(db!=null) {
                DatabaseManager dbManager=DatabaseManager.getInstance();
                if(dbManager!=null)
                    dbManager.flush();
            }

        }

        return reminders;
    }

	/**
	 * Groups rows like findReminderSummariesLocked, adding a second window on the time of day, and
	 * both bounds are strict. For example, startTime 08:00:00 and endTime 12:00:00 keep a row at
	 * 09:30:00 and drop one at exactly 08:00:00.
	 */
	public List<Hatirlatma> findReminderSummariesInRangeLocked(String type,String startDate,String endDate,String startTime,String endTime) {
        List<Hatirlatma> reminders = new LinkedList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        readLock.lock();
        Cursor cursor = null;
        try {
            // substr(Tarih,-8) is the HH:mm:ss part of the timestamp
            String selectQuery = "Select MAX(ID),MAX("+addressColumn+"),MAX("+descriptionColumn+"),MAX("+longitudeColumn+"),MAX("+latitudeColumn+"),MIN("+timestampColumn+"),MAX("+titleColumn+"),COUNT("+addressColumn+"),MAX("+gDateColumn+") from "+REMINDER_TABLE+" WHERE "+typeColumn + " = ? AND "+timestampColumn+"> ? AND "+timestampColumn+"< ? AND substr("+timestampColumn+",-8)> ? AND substr("+timestampColumn+",-8)< ? GROUP BY "+addressColumn+" ORDER BY COUNT("+addressColumn+") DESC";
            if(db!=null)
                cursor = db.rawQuery(selectQuery, new String[]{type, startDate, endDate, startTime, endTime});

            if (cursor != null)
                if (cursor.getCount() > 0)
                    if (cursor.moveToFirst()) {

                        do {
                            Hatirlatma reminder = new Hatirlatma();
                            reminder.setId(cursor.getInt(0));

                            reminder.setAddress(cursor.getString(1));
                            reminder.setDescription(cursor.getString(2));
                            reminder.setType(type);
                            reminder.setLongitude(cursor.getString(3));
                            reminder.setLatitude(cursor.getString(4));
                            reminder.setTimestamp(cursor.getString(5));
                            reminder.setDone(0);
                            reminder.setTitle(cursor.getString(6));
                            reminder.setCount(cursor.getInt(7));
                            reminder.setGDate(cursor.getString(8));
                            reminders.add(reminder);

                        } while (cursor.moveToNext());
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            readLock.unlock();
            if(db!=null) {
                DatabaseManager dbManager=DatabaseManager.getInstance();
                if(dbManager!=null)
                    dbManager.flush();
            }
        }

        return reminders;
    }

	/**
	 * Returns a Hatirlatma filled from the row with this id. When no row matches or the read
	 * fails, it returns the new, unfilled Hatirlatma built below. It does not return null, so
	 * callers have to recognise an empty result by its fields.
	 */
	public Hatirlatma getReminder(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Hatirlatma reminder = new Hatirlatma();
        readLock.lock();
        Cursor cursor = null;
        try {
            if(db!=null)
                cursor = db.query(REMINDER_TABLE, reminderColumns, " " + reminderIdColumn
                            + " = ?", // selections
                    new String[] { String.valueOf(id) }, // selection args
                    null, // group by
                    null, // having
                    null, // order by
                    null); // limit

            if (cursor != null)
                if (cursor.getCount() > 0) {
                    // id is the primary key, so at most one row matches and only the first is
                    // read.
                    cursor.moveToFirst();
                    reminder.setId(Integer.parseInt(cursor.getString(0)));
                    reminder.setTimestamp(cursor.getString(1));
                    reminder.setAddress(cursor.getString(2));
                    reminder.setDescription(cursor.getString(3));
                    reminder.setType(cursor.getString(4));
                    reminder.setLongitude(cursor.getString(5));
                    reminder.setLatitude(cursor.getString(6));
                    reminder.setDone(cursor.getInt(7));
                    reminder.setTitle(cursor.getString(8));
                    reminder.setGDate(cursor.getString(9));
                    reminder.setAllDay(cursor.getInt(10));
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            readLock.unlock();
            if(db!=null) {
                DatabaseManager dbManager=DatabaseManager.getInstance();
                if(dbManager!=null)
                    dbManager.flush();
            }
        }

        return reminder;
    }

	/**
	 * Inserts one Iliski row. With replace, rows with the same variable and relation name are
	 * deleted first. A null relation name throws inside the try, so nothing is inserted.
	 * Flush still runs on every path.
	 */
	public static void saveRelation(Iliski iliskiElement, boolean replace) {
        try {
            String value = iliskiElement.getValue();

            if(replace) {
                // deleteRelation opens the database and flushes on its own before this method
                // opens it again.
                deleteRelation(iliskiElement.getVariable(),iliskiElement.getRelationName());
            }

            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put(variableColumn, iliskiElement.getVariable());
            values.put(valueColumn, value);
            values.put("IliskiIsmi", iliskiElement.getRelationName());
            // IliskiIsmi was already put above, and this branch only overwrites it.
            if(iliskiElement.getRelationName().isEmpty()) {
                // without a relation name, use the next number after the highest existing one
                try {
                    String relationTitle = "";
                    DatabaseManager.getInstance();
                    // With ordered, queryRelations sorts IliskiIsmi descending as a number, so the
                    // first row holds the highest name. Names 0 to 10 give 11, and no rows give 0.
                    // A non-numeric first name makes parseInt throw, and IliskiIsmi keeps the name
                    // set above.
                    List<Iliski> relationList = MySQLiteHelper.queryRelations(iliskiElement.getVariable(), true);
                    if(relationList !=null) {
                        if (relationList.size() > 0) {
                            String lastName = relationList.get(0).getRelationName();
                            // An empty highest name counts as 0, so the new name becomes 1.
                            relationTitle = String.valueOf(Integer.parseInt(lastName.isEmpty() ? "0" : lastName) + 1);
                        }
                    }
                    values.put("IliskiIsmi", !relationTitle.isEmpty() ? relationTitle : "0");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // With a null database nothing is inserted and nothing is printed, and flush still
            // runs.
            if(database!=null)
                database.insert("Iliski", // table
                        null, //nullColumnHack
                        values); // key/value -> keys = column names/ values = column values
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally{
            DatabaseManager dbManager=DatabaseManager.getInstance();
            if(dbManager!=null)
                dbManager.flush();
        }
	}

	/**
	 * Returns all Iliski rows of one Degisken in the order SQLite returns them, without the
	 * numeric sort that saveRelation asks for.
	 */
	public static List<Iliski> findRelationsByVariable(String name) {
        return queryRelations(name, false);
	}

	/**
	 * Copies the database file from the app's databases directory under
	 * Environment.getDataDirectory() to a file named YardimciDB at the root of external storage,
	 * replacing it. Returns true only when external storage is writable, the database file exists
	 * and the copy finishes. Otherwise it returns false, and any exception is printed.
	 */
	public static boolean exportDatabase() {
		try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();
	 
			if (sd.canWrite()) {
	            String currentDBPath = "//data//"+ CEYDActivity.appPackageName + "//databases//" + DATABASE_NAME;
	            String backupDBPath = "YardimciDB";
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);
	 
	            if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                try {
						dst.transferFrom(src, 0, src.size());
	                } catch (Throwable e) {
	                    // After a failed copy both channels are closed and the error is rethrown,
	                    // and the outer catch turns it into false.
	                    try {
	                        if(src != null) {
	                            src.close();
	                        }
	                        if(dst != null) {
	                            dst.close();
	                        }
	                    } catch (Exception e1) {
	                        e1.printStackTrace();
	                    }
	                    throw e;
	                }
	                try {
	                    src.close();
	                    dst.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return true;
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
		return false;
	}

	/**
	 * Copies the external-storage YardimciDB file over the live database file, the reverse of
	 * exportDatabase. It goes ahead only when the live database file exists. A missing backup
	 * makes FileInputStream throw, and the catch turns that into false.
	 */
	public static boolean importDatabase() {
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();
	        if (sd.canWrite()) {
	            String currentDBPath = "//data//"+ CEYDActivity.appPackageName + "//databases//" + DATABASE_NAME;
	            String backupDBPath = "YardimciDB";
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);
	 
	            if (currentDB.exists()) {
					FileChannel src = new FileInputStream(backupDB).getChannel();
					FileChannel dst = new FileOutputStream(currentDB).getChannel();
	                try {
						dst.transferFrom(src, 0, src.size());
	                } catch (Throwable e) {
	                    if(src != null) {
	                    	src.close();
	                    }
	                    if(dst != null) {
	                    	dst.close();
	                    }
	                    throw e;
	                }
	                src.close();
	                dst.close();
	                return true;
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
		return false;
	}

	/**
	 * Returns the rows of one Degisken with an exact IliskiIsmi. saveRelation's replace step
	 * deletes rows by the same pair.
	 */
	public static List<Iliski> findRelationsByName(String name,String relationName) {
		List<Iliski> iliskiList = new LinkedList<Iliski>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			String selectQuery = "Select "+baseIdColumn+",IliskiIsmi,"+variableColumn+","+valueColumn+" from "+"Iliski WHERE "+variableColumn + " = ? and IliskiIsmi=?";
			if(database!=null)
				cursor = database.rawQuery(selectQuery, new String[]{name, relationName});

			if (cursor != null)
				if (cursor.getCount() > 0)
					if (cursor.moveToFirst()) {
						do {
							Iliski relation=new Iliski();
							relation.setId(Integer.parseInt(cursor.getString(0)));
							relation.setRelationName(cursor.getString(1));
							relation.setVariable(cursor.getString(2));
							relation.setValue(cursor.getString(3));
							iliskiList.add(relation);
						} while (cursor.moveToNext());
					}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(database!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}
		return iliskiList;
	}

	/**
	 * value is bound as a LIKE pattern with no wildcards added, so callers supply % or _
	 * themselves. Without them it matches like equality, except that SQLite's LIKE ignores ASCII
	 * letter case. Degisken and IliskiIsmi must match exactly.
	 */
	public static List<Iliski> findRelationsByValueLike(String name,String value,String relationName) {
		List<Iliski> iliskiList = new LinkedList<Iliski>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = null;
		try {
			String selectQuery = "Select "+baseIdColumn+",IliskiIsmi,"+variableColumn+","+valueColumn+" from "+"Iliski WHERE "+variableColumn + " = ? and " + valueColumn+ " like ? and IliskiIsmi=?";
			if(database!=null)
				cursor = database.rawQuery(selectQuery, new String[]{name, value, relationName});

			if (cursor != null)
				if (cursor.getCount() > 0)
					if (cursor.moveToFirst()) {
						do {
							Iliski relation=new Iliski();
							relation.setId(Integer.parseInt(cursor.getString(0)));
							relation.setRelationName(cursor.getString(1));
							relation.setVariable(cursor.getString(2));
							relation.setValue(cursor.getString(3));
							iliskiList.add(relation);
						} while (cursor.moveToNext());
					}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(database!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}
		return iliskiList;
	}

	/**
	 * Returns all Iliski rows of one variable. With ordered, they are sorted by IliskiIsmi
	 * descending as a number, which saveRelation uses to find the highest name.
	 */
	private static List<Iliski> queryRelations(String name, boolean ordered) {
		List<Iliski> iliskiList = new LinkedList<Iliski>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            String selectQuery = "Select "+baseIdColumn+",IliskiIsmi,"+variableColumn+","+valueColumn+" from "+"Iliski WHERE "+variableColumn + " = ?";
            if(ordered) {
                // CAST turns a non-numeric IliskiIsmi into 0, so such names sort with 0 instead of
                // failing the query. For example, names 2, 10 and x sort as 10, 2, x, whereas text
                // order would put 2 above 10.
                selectQuery += " ORDER BY CAST(IliskiIsmi AS INTEGER) DESC";
            }

            if(database!=null)
                cursor = database.rawQuery(selectQuery, new String[]{name});

            if (cursor != null)
                if (cursor.getCount() > 0)
                    if (cursor.moveToFirst()) {
                        do {
                            Iliski relation=new Iliski();
                            relation.setId(Integer.parseInt(cursor.getString(0)));
                            relation.setRelationName(cursor.getString(1));
                            relation.setVariable(cursor.getString(2));
                            relation.setValue(cursor.getString(3));
                            iliskiList.add(relation);
                        } while (cursor.moveToNext());
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(database!=null) {
                DatabaseManager dbManager=DatabaseManager.getInstance();
                if(dbManager!=null)
                    dbManager.flush();
            }
        }
        return iliskiList;
	}

	/**
	 * Deletes rows by variable and IliskiIsmi.
	 */
	public static void deleteRelation(String variable, String relationName) {

		// Only rows matching both values exactly are removed. When nothing matches, nothing
		// happens, and the number of deleted rows is not returned.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try
		{
			String whereClause = variableColumn+" = ? and IliskiIsmi = ?";

			if(database!=null)
				database.delete("Iliski", whereClause, new String[]{variable, relationName});
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
	}


	/**
	 * Deletes every Iliski row of the variable, whatever its IliskiIsmi, and discards the number
	 * of deleted rows.
	 */
	public static void deleteRelations(String variable) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try
		{
			String whereClause = variableColumn+" = ?";

			if(database!=null)
				database.delete("Iliski", whereClause, new String[]{variable});
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
	}

	/**
	 * Counts rows by running the full SELECT and taking the cursor's row count. Returns 0 when
	 * there are no rows or on error.
	 */
	public static int countRelations(String name) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int result = 0;
        Cursor cursor = null;
        try {
            String selectQuery = "Select "+baseIdColumn+",IliskiIsmi,"+variableColumn+","+valueColumn+" from "+"Iliski WHERE "+variableColumn + " = ?";
            if(database!=null)
                cursor = database.rawQuery(selectQuery, new String[]{name});

            if (cursor != null)
                if (cursor.getCount() > 0)
                    result = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(database!=null) {
                DatabaseManager dbManager=DatabaseManager.getInstance();
                if(dbManager!=null)
                    dbManager.flush();
            }
        }
        return result;
    }

	/**
	 * Returns the number of rows deleted, 0 on error. The variable is dropped from memoryCache.
	 */
	public static int deleteMemoryById(Hafiza memory) {

		int result = 0;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try {
			if (database != null) {
				String whereClause = baseIdColumn + " = ?";
				String[] whereArgs = {String.valueOf(memory.getId())};
				// The cache entry is dropped only when the database was opened. It is dropped by
				// variable, even though other rows of that variable may remain, so the next cached
				// lookup reloads it from them.
				result = database.delete(MEMORY_TABLE, whereClause, whereArgs);
				memoryCache.remove(memory.getVariable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager dbInstance = DatabaseManager.getInstance();
			if (dbInstance != null)
				dbInstance.flush();
		}
		return result;
	}

	/**
	 * memoryName is used as a LIKE pattern as given. Always returns 0, whatever was deleted;
	 * memoryCache is emptied, so no deleted value is read or kept from it.
	 */
	public static int deleteMemoriesLike(String memoryName){
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try
		{
			String whereClause = variableColumn+" like ?";
			if(database!=null)
				database.delete(MEMORY_TABLE, whereClause, new String[]{memoryName});
			// The cache is cleared even when the database is null and nothing was deleted.
			memoryCache.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
		return 0;
	}

	/**
	 * With controlBeforeAdd, existsReminder is called with the reminder's Tip, title and
	 * description and an empty timestamp, so Tarih plays no part, and an empty title or
	 * description drops that condition too. Returns false only in that duplicate case. Otherwise
	 * it returns true, even when the insert failed or the database was null.
	 */
	public static boolean addReminder(Hatirlatma reminderObject, boolean controlBeforeAdd) {
		if(controlBeforeAdd) {
			if(existsReminder(reminderObject.getType(),reminderObject.getTitle(),reminderObject.getDescription(),"")) {
				return false;
			}
		}

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {

			ContentValues values = new ContentValues();
			// The Image column is not set, so new rows hold NULL there.
			values.put(timestampColumn, reminderObject.getTimestamp());
			values.put(addressColumn, reminderObject.getAddress());
			values.put(descriptionColumn, reminderObject.getDescription());
			values.put(titleColumn, reminderObject.getTitle());
			values.put(typeColumn, reminderObject.getType());
			values.put(longitudeColumn, reminderObject.getLongitude());
			values.put(latitudeColumn, reminderObject.getLatitude());
			values.put(doneColumn, reminderObject.getDone());
			values.put(gDateColumn, reminderObject.getGDate());
			values.put(allDayColumn, reminderObject.getAllDay());

			if(database!=null)
				database.insert("Hatirlatma", // table
						null, //nullColumnHack
						values);
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
		return true;
	}

	/**
	 * Unlike addReminder, it does not check for duplicates and returns nothing. An empty GTarih is
	 * replaced by the Tarih value, so the row still has a GTarih for findReminders to sort on. A
	 * null GTarih throws at isEmpty, the catch prints it, and no row is inserted.
	 */
	public static void insertReminder(Hatirlatma reminderObject) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {

			ContentValues values = new ContentValues();
			String gDate = reminderObject.getGDate();
			if(reminderObject.getGDate() .isEmpty()){
				gDate = reminderObject.getTimestamp();
			}
			values.put(timestampColumn, reminderObject.getTimestamp());
			values.put(addressColumn, reminderObject.getAddress());
			values.put(descriptionColumn, reminderObject.getDescription());
			values.put(titleColumn, reminderObject.getTitle());
			values.put(typeColumn, reminderObject.getType());
			values.put(longitudeColumn, reminderObject.getLongitude());
			values.put(latitudeColumn, reminderObject.getLatitude());
			values.put(doneColumn, reminderObject.getDone());
			values.put(gDateColumn, gDate);

			// For Tip ZAMANLAYICI, TumGun holds getTimerValue() instead of getAllDay(), so readers
			// of that Tip get the timer value back through setAllDay.
			if(reminderObject.getType().equals("ZAMANLAYICI")) {
				values.put(allDayColumn, reminderObject.getTimerValue());
			}else
				values.put(allDayColumn, reminderObject.getAllDay());

			if(database!=null)
				database.insert("Hatirlatma", // table
						null, //nullColumnHack
						values);
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
	}

	/**
	 * Deletes by id only, and the other fields of hatirlatma are not looked at.
	 */
	public static void deleteReminder(Hatirlatma hatirlatma) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try {
			if (database != null) {
				database.delete(REMINDER_TABLE, reminderIdColumn + " = ?",
						new String[]{String.valueOf(hatirlatma.getId())});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager dbInstance = DatabaseManager.getInstance();
			if (dbInstance != null)
				dbInstance.flush();
		}
	}

	/**
	 * Returns true when at least one Hatirlatma row matches every non-empty argument exactly. An
	 * empty argument drops its condition, so four empty arguments match any row. Arguments must
	 * not be null, because isEmpty would throw, and since the outer try has only a finally, that
	 * exception leaves the method after flush.
	 */
	public static boolean existsReminder(String type,String name, String description, String timestamp) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// WHERE 1=1 lets each optional condition be added as AND ... . selectionArgs receives
			// its values in the same order the ? marks are added.
			String selectQuery = "Select Id from "+"Hatirlatma WHERE 1=1 ";
			List<String> selectionArgs = new LinkedList<String>();
			if(!description.isEmpty()) {
				selectQuery = "Select Id from "+"Hatirlatma WHERE 1=1 "+" AND "+descriptionColumn+" =?";
				selectionArgs.add(description);
			}

			if(!name.isEmpty()) {
				selectQuery +=" AND "+ titleColumn +" =?";
				selectionArgs.add(name);
			}
			if(!type.isEmpty()) {
				selectQuery +=" AND "+ typeColumn +" = ?";
				selectionArgs.add(type);
			}

			if(!timestamp.isEmpty()) {
				selectQuery += " AND  "+timestampColumn + "=?";
				selectionArgs.add(timestamp);
			}

			boolean toReturn = false;

			if(database!=null)
				cursor = database.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));
				try {
					if (cursor != null)
						if (cursor.getCount() > 0)
							if (cursor.moveToFirst()) {
								do {
									// The flag is set on the first row, so any match at all gives
									// true.
									toReturn = true;
								} while (cursor.moveToNext());
							}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			return toReturn;
		} finally {
			if(database!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}

		}

	}

	/**
	 * Groups one Tip by Adres using only the time-of-day window, over all dates. Unlike the other
	 * summaries it does not read GTarih and does not take the read lock, so each result keeps
	 * whatever gDate a new Hatirlatma starts with.
	 */
	public static List<Hatirlatma> findReminderSummariesByTime(String type,String startTime,String endTime) {
		List<Hatirlatma> reminders = new LinkedList<>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor cursor = null;
			try {
				// Eight columns are selected, without GTarih, so index 7 is the count.
				String selectQuery = "Select Max(ID),MAX("+addressColumn+"),MAX("+descriptionColumn+"),MAX("+longitudeColumn+"),MAX("+latitudeColumn+"),Min("+timestampColumn+"),Max("+titleColumn+"),COUNT("+addressColumn+") from "+REMINDER_TABLE+" WHERE "+typeColumn + " = ? AND substr("+timestampColumn+",-8)> ? AND substr("+timestampColumn+",-8)< ? GROUP BY "+addressColumn+" ORDER BY COUNT("+addressColumn+") DESC";
				if(db!=null)
					cursor = db.rawQuery(selectQuery, new String[]{type, startTime, endTime});

				if (cursor != null)
					if (cursor.getCount() > 0)
						if (cursor.moveToFirst()) {

							do {
								Hatirlatma reminder = new Hatirlatma();
								reminder.setId(cursor.getInt(0));

								reminder.setAddress(cursor.getString(1));
								reminder.setDescription(cursor.getString(2));
								reminder.setType(type);
								reminder.setLongitude(cursor.getString(3));
								reminder.setLatitude(cursor.getString(4));
								reminder.setTimestamp(cursor.getString(5));
								reminder.setTitle(cursor.getString(6));
								reminder.setCount(cursor.getInt(7));
								reminder.setDone(0);
								reminders.add(reminder);

							} while (cursor.moveToNext());
						}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} finally {
			if(db!=null) {

				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}

		}

		return reminders;
	}

    /**
     * Groups rows like findReminderSummariesLocked, with optional substring filters. Each filter
     * clause ends in AND, so the closing Tarih < ? completes the WHERE. For example, address home
     * with name and description empty and includeDone false gives Tip = ? AND Tarih > ? AND Adres
     * Like ? AND Yapildi = 0 AND Tarih < ?, with arguments type, start, %home%, end.
     */
    public static List<Hatirlatma> findReminderSummaries(String type,String name, String address,String description, boolean includeDone,String start,String end) {
        List<Hatirlatma> reminders = new LinkedList<Hatirlatma>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {

            String selectQuery = "Select MAX(ID),MAX("+addressColumn+"),MAX("+descriptionColumn+"),MAX("+longitudeColumn+"),MAX("+latitudeColumn+"),MIN("+timestampColumn+"),MAX("+titleColumn+"),COUNT("+addressColumn+"),MAX("+gDateColumn+") from "+REMINDER_TABLE+" WHERE "+typeColumn + " = ? AND "+timestampColumn+"> ? AND ";
            List<String> selectionArgs = new LinkedList<String>();
            selectionArgs.add(type);
            selectionArgs.add(start);
            if(!address.isEmpty()) {
                selectQuery = selectQuery+ addressColumn +" Like ? AND ";
                // The argument is wrapped in % for a substring match. An empty filter is skipped
                // because %% would still drop rows whose column is NULL.
                selectionArgs.add("%"+address+"%");
            }
            if(!name.isEmpty()) {
                selectQuery = selectQuery+ titleColumn +" Like ? AND ";
                selectionArgs.add("%"+name+"%");
            }
            if(!description.isEmpty()) {
                selectQuery = selectQuery +descriptionColumn+" Like ? AND ";
                selectionArgs.add("%"+description+"%");
            }
            selectQuery = selectQuery + (includeDone?"":"Yapildi = 0 AND ")+timestampColumn+"< ? GROUP BY "+addressColumn+" ORDER BY COUNT("+addressColumn+") DESC";
            selectionArgs.add(end);

            if (db != null)
                cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));

            if (cursor != null)
                if (cursor.getCount() > 0)
                    if (cursor.moveToFirst()) {

                        do {
                            Hatirlatma reminder = new Hatirlatma();
                            reminder.setId(cursor.getInt(0));

                            reminder.setAddress(cursor.getString(1));
                            reminder.setDescription(cursor.getString(2));
                            reminder.setType(type);
                            reminder.setLongitude(cursor.getString(3));
                            reminder.setLatitude(cursor.getString(4));
                            reminder.setTimestamp(cursor.getString(5));
                            reminder.setDone(0);
                            reminder.setTitle(cursor.getString(6));
                            reminder.setCount(cursor.getInt(7));
                            reminder.setGDate(cursor.getString(8));
                            reminders.add(reminder);

                        } while (cursor.moveToNext());
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if(db!=null) {
                DatabaseManager dbManager=DatabaseManager.getInstance();
                if(dbManager!=null)
                    dbManager.flush();
            }

        }

        return reminders;
    }

    /**
     * Returns the current local time as yyyy-MM-dd HH:mm:ss, using the default locale and time
     * zone. Without forced, a value formatted earlier is returned as it is, so repeated calls give
     * the same text until a forced call or now() refreshes it. The fixed width and zero padding
     * make text order follow time order, which the Tarih comparisons here depend on when stored
     * values use this layout.
     */
    public static String formatNow(boolean forced) {
        if (MySQLiteHelper.lastFormattedDate == null || forced)
        {

            final String FORMAT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat df = new SimpleDateFormat(FORMAT);

            Calendar calendar = Calendar.getInstance();

            MySQLiteHelper.lastFormattedDate = df.format(calendar.getTime());

        }

        return MySQLiteHelper.lastFormattedDate;
    }

 	/**
 	 * Always reformats, so it returns the present time and also updates the value that later
 	 * formatNow(false) calls return.
 	 */
 	public static String now()
	{
		return formatNow(true);
    }

    /**
     * Looks up an exact name through the cache. A cached entry is returned without a query;
     * otherwise the newest row of the name is loaded and cached. Returns null when the name has no
     * row.
     */
    public static Hafiza getMemory(String memoryName) {
		return findMemory(memoryName, true);
	}

	/**
	 * Deletes the variable's rows whose value contains memory's value, matched as LIKE %value%,
	 * and drops the variable from memoryCache, so the next read or save goes to the database. A
	 * null database throws inside the try and is only printed.
	 */
	public static void deleteMemory(Hafiza memory) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try
		{
			String query = "DELETE from Hafiza WHERE "+variableColumn+" = ? and "+valueColumn+" LIKE ?";

			// An execSQL failure skips the cache removal and setTransactionSuccessful, so the
			// transaction rolls back and the cache entry stays. An empty value gives %%, which
			// deletes every row of the variable with a non-NULL Deger.
			db.beginTransactionNonExclusive();
			try {
				db.execSQL(query, new Object[]{memory.getVariable(), "%"+memory.getValue()+"%"});
				memoryCache.remove(memory.getVariable());
				db.setTransactionSuccessful();
			} catch(Exception e3){
				e3.printStackTrace();

			}finally {
				db.endTransaction();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}

	}

    /**
     * Makes memory the variable's stored value by one of three routes, chosen by memoryCache. A
     * cached entry with an equal value returns at once without touching the database. A cached
     * entry with a different value is replaced, and an UPDATE writes Deger to every row of that
     * Degisken, leaving their ids and Tarih as they were. With no cached entry, all rows of the
     * variable are deleted and one new row is inserted.
     */
    public static void saveMemory(Hafiza memory) {
        try {
            if (MySQLiteHelper.memoryCache != null) {
                Hafiza cachedMemory = MySQLiteHelper.memoryCache.get(memory.getVariable());
                if (cachedMemory != null) {
                    // Equality is tested on the value only, so a changed Tarih alone is not
                    // written.
                    if (cachedMemory.getValue().equals(memory.getValue()))
                        return;
                    else {
                        MySQLiteHelper.memoryCache.remove(memory.getVariable());
                        MySQLiteHelper.memoryCache.put(memory.getVariable(), memory);
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        try {
                            db.beginTransactionNonExclusive();
                            String query = "UPDATE " + MySQLiteHelper.MEMORY_TABLE + " SET " + valueColumn + "=? WHERE  " + variableColumn + " = ?";
                            db.execSQL(query, new Object[]{memory.getValue(), memory.getVariable()});
                            db.setTransactionSuccessful();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        } finally {
                            db.endTransaction();
							DatabaseManager dbManager=DatabaseManager.getInstance();
							if(dbManager!=null)
								dbManager.flush();
                        }
                        return;
                    }
                } else {
                    MySQLiteHelper.memoryCache.put(memory.getVariable(), memory);
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    try {

                        db.beginTransactionNonExclusive();
                        String query = "DELETE from " + MEMORY_TABLE + " WHERE " + variableColumn + " = ?";

                        // Deleting before inserting removes any extra rows that storeMemory(...,
                        // false) may have added, so the variable ends with a single row carrying
                        // memory's Tarih.
                        db.execSQL(query, new Object[]{memory.getVariable()});

                        query = "INSERT INTO " + MEMORY_TABLE + " ('" + dateColumn + "','" + variableColumn + "','" + valueColumn + "') VALUES (?,?,?);";

                        db.execSQL(query, new Object[]{memory.getTimestamp(), memory.getVariable(), memory.getValue()});
                        db.setTransactionSuccessful();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    } finally {
                        db.endTransaction();
						DatabaseManager dbManager=DatabaseManager.getInstance();
						if(dbManager!=null)
							dbManager.flush();
                    }
                }
            } else {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
				try {
					database.beginTransactionNonExclusive();
					String query = "DELETE from " + MEMORY_TABLE + " WHERE " + "" + variableColumn + " = ?";

					database.execSQL(query, new Object[]{memory.getVariable()});
					query = "INSERT INTO " + MEMORY_TABLE + " ('" + dateColumn + "','" + variableColumn + "','" + valueColumn + "') VALUES (?,?,?);";
					database.execSQL(query, new Object[]{memory.getTimestamp(), memory.getVariable(), memory.getValue()});
					database.setTransactionSuccessful();
				} catch (Exception e3) {
					e3.printStackTrace();
				} finally {
					database.endTransaction();
					DatabaseManager dbManager=DatabaseManager.getInstance();
					if(dbManager!=null)
						dbManager.flush();
				}
			}
        }catch(Exception e2)
        {
            try{
                e2.printStackTrace();
            } catch(Exception e44)
            {
                e44.printStackTrace();
            }
        }
    }

	/**
	 * With equal true, the name is matched exactly and the newest row is picked. With equal false,
	 * it is matched ignoring case through lower(), and the oldest row is picked. Both consult
	 * memoryCache first.
	 */
	public static Hafiza findMemory(String memoryName,boolean equal) {
		return loadMemory(memoryName, equal, false);
	}


    /**
     * With delete true, all rows of the variable are replaced by one new row inside a transaction,
     * like saveMemory without its cache shortcut. With delete false, another row is inserted and
     * older ones are kept, so the history grows and exact lookups see the newest. Either way,
     * memoryCache ends with an entry for the variable: it is replaced when the value differs and
     * left alone when the value is equal.
     */
    public static void storeMemory(Hafiza memory,boolean delete) {
		if(delete) {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			try
			{
				String query = "DELETE from Hafiza WHERE "+variableColumn+" = ?";
				database.beginTransactionNonExclusive();
				try {
					database.execSQL(query, new Object[]{memory.getVariable()});
					database.execSQL("INSERT INTO "+MEMORY_TABLE+" ('"+dateColumn+"','"+variableColumn+"','"+valueColumn+"') VALUES (?,?,?);",
							new Object[]{memory.getTimestamp(), memory.getVariable(), memory.getValue()});
					// The cache is updated inside the transaction after both statements, so if
					// either execSQL throws the cache is left untouched.
					if(memoryCache != null) {
						Hafiza oldMemory = memoryCache.get(memory.getVariable());
						if (oldMemory != null) {
							if (!oldMemory.getValue().equals(memory.getValue())) {
								memoryCache.remove(memory.getVariable());
								memoryCache.put(memory.getVariable(), memory);
							}
						} else {
							memoryCache.put(memory.getVariable(), memory);
						}
					}
					database.setTransactionSuccessful();
				} catch(Exception e3){
					e3.printStackTrace();
				}finally {
					database.endTransaction();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			finally{
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		} else {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put(dateColumn, memory.getTimestamp());
				values.put(valueColumn, memory.getValue());
				values.put(variableColumn, memory.getVariable());
				if(db!=null)
					db.insert(MEMORY_TABLE, // table
						null, //nullColumnHack
						values);
					if(memoryCache != null) {
						Hafiza oldMemory = memoryCache.get(memory.getVariable());
						if (oldMemory != null) {
							// When the cached value is equal, the older cached object stays, so
							// its id and Tarih belong to an earlier row.
							if (!oldMemory.getValue().equals(memory.getValue())) {
								memoryCache.remove(memory.getVariable());
								memoryCache.put(memory.getVariable(), memory);
							}
						} else {
							memoryCache.put(memory.getVariable(), memory);
						}
					}
			} catch(Exception e) {
				e.printStackTrace();
			}
			finally{
					DatabaseManager dbManager=DatabaseManager.getInstance();
					if(dbManager!=null)
						dbManager.flush();
			}
		}
    }

	/**
	 * Always consults and fills memoryCache.
	 */
	private static Hafiza loadMemory(String memoryName,boolean equal, boolean equalValue) {
		return queryMemory(memoryName, equal, equalValue, true);
	}

    /**
     * With cache set, a hit under the exact memoryName key returns before any query, whatever
     * equal asks for. Otherwise LIMIT 0,1 keeps one row: the highest Id for an exact match, or the
     * lowest Id among names that match ignoring case.
     */
    public static Hafiza queryMemory(String memoryName, boolean equal, boolean equalValue,boolean cache) {

        Hafiza memory = null;
        if (cache) {
            Hafiza cachedMemory = MySQLiteHelper.memoryCache != null ? MySQLiteHelper.memoryCache.get(memoryName) : null;
            if (cachedMemory != null) {
                return cachedMemory;
            }
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try {
            String selectQuery = "Select Id," + dateColumn + "," + variableColumn + "," + valueColumn + " from " + MEMORY_TABLE + " WHERE " + variableColumn + " = ? ORDER BY Id Desc LIMIT 0,1";
            if (!equal) {
                // SQLite's lower() folds only ASCII letters by default, so other letters must
                // match in case.
                selectQuery = "Select Id," + dateColumn + "," + variableColumn + "," + valueColumn + " from " + MEMORY_TABLE + " WHERE lower(" + variableColumn + ") = lower(?) ORDER BY Id LIMIT 0,1";
            }

            if (database != null)
                cursor = database.rawQuery(selectQuery, new String[]{memoryName});

            if (cursor != null)
                if (cursor.getCount() > 0)
                    if (cursor.moveToFirst()) {
                        memory = new Hafiza();
                        memory.setId(Integer.parseInt(cursor.getString(0)));
                        memory.setTimestamp(cursor.getString(1));
                        memory.setVariable(cursor.getString(2));
                        memory.setValue(cursor.getString(3));
                    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager dbManager = DatabaseManager.getInstance();
                if (dbManager != null)
                    dbManager.flush();
            }
        }
        // A found row is cached under its stored name, not under memoryName. For example, with
        // equal false a lookup of Ad finds the row ad and caches it under ad, so a second lookup
        // of Ad misses the cache and queries again.
        if (cache) {
            if (MySQLiteHelper.memoryCache != null && memory != null) {
                if (MySQLiteHelper.memoryCache.containsKey(memory.getVariable())) {
                    Hafiza cachedMemory = MySQLiteHelper.memoryCache.get(memory.getVariable());
                    // When the cached value equals the loaded one, the freshly loaded object is
                    // returned but the cached object stays in the map.
                    if (cachedMemory.getValue().equals(memory.getValue()))
                        return memory;
                    else {
                        MySQLiteHelper.memoryCache.remove(memory.getVariable());
                    }
                }
                MySQLiteHelper.memoryCache.put(memory.getVariable(), memory);
            }
        }
        return memory;
    }

	/**
	 * Lists Hafiza rows whose Degisken starts with topic, sorted by Deger descending as text, with
	 * the prefix cut from each name, and skips memoryCache. SQLite's LIKE ignores ASCII case, so
	 * names starting with Topic also match, while String.replace removes only lower-case topic,
	 * and every occurrence of it. For example, topicA becomes A.
	 */
	public static List<Hafiza> findTopicMemories() {
		List<Hafiza> memories = new LinkedList<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String selectQuery = "Select Id,"+dateColumn+","+variableColumn+","+valueColumn+" from "+MEMORY_TABLE+" WHERE "+variableColumn + " LIKE 'topic%' ORDER BY "+valueColumn+" Desc" ;

			if(db!=null)
				cursor = db.rawQuery(selectQuery, null);
			if (cursor != null)
				if (cursor.getCount() > 0)
					if (cursor.moveToFirst()) {
						do {
							Hafiza memory=new Hafiza();

							memory.setId(Integer.parseInt(cursor.getString(0)));
							memory.setTimestamp(cursor.getString(1));
							String variable=cursor.getString(2);
							memory.setVariable(variable.replace("topic",""));
							memory.setValue(cursor.getString(3));
							memories.add(memory);
						} while (cursor.moveToNext());
					}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
			if(db!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}
		return memories;
	}

	/**
	 * Returns all rows of one exact Degisken, highest id first, read straight from the database
	 * without consulting or filling memoryCache. It shows every row that storeMemory(..., false)
	 * has added.
	 */
	public static List<Hafiza> findMemories(String memoryName) {
		List<Hafiza> memories = new LinkedList<>();

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String selectQuery = "Select Id,"+dateColumn+","+variableColumn+","+valueColumn+" from "+MEMORY_TABLE+" WHERE "+variableColumn + " = ? ORDER BY Id Desc";

			if(db!=null)
				cursor = db.rawQuery(selectQuery, new String[]{memoryName});
			if (cursor != null)
				if (cursor.getCount() > 0)
					if (cursor.moveToFirst()) {
						do {
							Hafiza memory=new Hafiza();

							memory.setId(Integer.parseInt(cursor.getString(0)));
							memory.setTimestamp(cursor.getString(1));
							memory.setVariable(cursor.getString(2));
							memory.setValue(cursor.getString(3));
							memories.add(memory);
						} while (cursor.moveToNext());
					}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(db!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}
		return memories;
	}

	/**
	 * Looks only at the row of this Tip with the greatest Tarih in text order. Returns true when
	 * that row's title equals name and description is empty or equals the row's description. The
	 * comparisons use Java equals and are case-sensitive, and a NULL title in the row gives false.
	 */
	public static boolean isLastReminderMatch(String type,String name,String description) {

		boolean toReturn = false;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {

			String selectQuery = "Select " + typeColumn
					+ "," + titleColumn + "," + descriptionColumn + "," + timestampColumn
					+ " from Hatirlatma  WHERE " + typeColumn + "=? ";
			selectQuery = selectQuery+" ORDER by "+timestampColumn+" DESC LIMIT 0,1";
			Cursor cursor = null;

			if(database!=null)
				cursor = database.rawQuery(selectQuery, new String[]{type});

				try {
					if (cursor != null)
						if (cursor.getCount() > 0)
							if (cursor.moveToFirst()) {
								String rowType=cursor.getString(0);
								String rowTitle=cursor.getString(1);
								String rowDescription=cursor.getString(2);
								if(type.equals(rowType)&&name.equals(rowTitle) &&(description.isEmpty()||description.equals(rowDescription))) {
									toReturn=true;
								}
							}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (cursor != null) {
						cursor.close();
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if(database!=null) {

				DatabaseManager dbManager = DatabaseManager.getInstance();
				if (dbManager != null)
					dbManager.flush();
			}

		}
		return toReturn;
	}

	/**
	 * Builds one of two queries. Without an address, description selects all rows when empty, or a
	 * substring or exact match depending on exactDescription; Tip is then compared ignoring case
	 * and the title exactly, ordered by Yapildi and then GTarih newest first. With an address, the
	 * query is rebuilt from scratch: Adres must start with the address, description is always a
	 * substring match, Tip is compared exactly, and ordering uses Tarih instead of GTarih. limit1
	 * keeps only the first row in both cases.
	 */
	public static List<Hatirlatma> findReminders(String type,String name,String address,String description,boolean includeDone,boolean limit1,boolean exactDescription) {
		List<Hatirlatma> reminders = new LinkedList<Hatirlatma>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase()	;
		List<String> selectionArgs = new LinkedList<String>();
		try {

			String selectQuery;
			if(description.isEmpty()) {
				selectQuery = "Select Id,"+timestampColumn+","+addressColumn+","+descriptionColumn+","+typeColumn+","+longitudeColumn+","+latitudeColumn+","+doneColumn+","+titleColumn +","+ gDateColumn+","+ allDayColumn+" from "+REMINDER_TABLE+" WHERE "+" 1=1 ";
			} else if(!exactDescription) {
				selectQuery = "Select Id,"+timestampColumn+","+addressColumn+","+descriptionColumn+","+typeColumn+","+longitudeColumn+","+latitudeColumn+","+doneColumn+","+titleColumn +","+ gDateColumn+","+ allDayColumn+" from "+REMINDER_TABLE+" WHERE "+descriptionColumn+" Like ?";
				selectionArgs.add("%"+description+"%");
			} else {
				selectQuery = "Select Id,"+timestampColumn+","+addressColumn+","+descriptionColumn+","+typeColumn+","+longitudeColumn+","+latitudeColumn+","+doneColumn+","+titleColumn +","+gDateColumn+","+allDayColumn+" from "+REMINDER_TABLE+" WHERE "+descriptionColumn+" = ?";
				selectionArgs.add(description);
			}
			if(!type.isEmpty()) {
				selectQuery +=" AND lower("+typeColumn+") = lower(?) ";
				selectionArgs.add(type);
			}
			if(!name.isEmpty()) {
				selectQuery +=" AND "+ titleColumn +" = ? ";
				selectionArgs.add(name);
			}

			// With includeDone false the Yapildi condition is appended. Ascending Yapildi puts
			// open rows before done ones.
			selectQuery +=(includeDone?"":("AND "+doneColumn+" = "+"0"))+" ORDER BY "+doneColumn+" ASC,"+gDateColumn+" DESC";

			if(limit1) {
				selectQuery +=" LIMIT 0,1";
			}

			if(!address.isEmpty()) {
				String typeOfAddress = address;
				// The two short forms are mapped to iş yeri before the prefix match, so all three
				// spellings find the same rows.
				if(typeOfAddress.equals("işyeri")||typeOfAddress.equals("iş")) {
					typeOfAddress="iş yeri";
				}
				// Clearing drops the description, type and name arguments collected above, and the
				// rebuilt query adds them back in its own order.
				selectionArgs.clear();
				selectQuery = "Select Id,"+timestampColumn+","+addressColumn+","+descriptionColumn+","+typeColumn+","+longitudeColumn+","+latitudeColumn+","+doneColumn+","+titleColumn +","+gDateColumn+","+allDayColumn+" from "+"Hatirlatma"+" WHERE ("+addressColumn+" Like ?) AND ("+descriptionColumn+" Like ?)";
				selectionArgs.add(typeOfAddress+"%");
				// An empty description gives %%, which still drops rows whose Aciklama is NULL.
				selectionArgs.add("%"+description+"%");

				if(!type.isEmpty()) {
					selectQuery +=" AND ("+typeColumn+" = ?) ";
					selectionArgs.add(type);
				}
				if(!name.isEmpty()) {
					selectQuery +=" AND ("+ titleColumn +" = ?) ";
					selectionArgs.add(name);
				}

				selectQuery +=(includeDone?"":("AND ("+doneColumn+" = "+"0)"))+" ORDER BY "+doneColumn+" ASC,"+timestampColumn+" DESC";

				if(limit1) {
					selectQuery +=" LIMIT 0,1";
				}
			}

			Cursor cursor = null;
			if(database!=null)
				cursor = database.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));
			try {
						if (cursor != null)
							if (cursor.getCount() > 0)
							if (cursor.moveToFirst()) {
								do {
								Hatirlatma reminder = new Hatirlatma();
								reminder.setId(Integer.parseInt(cursor.getString(0)));
								reminder.setTimestamp(cursor.getString(1));
								reminder.setAddress(cursor.getString(2));
								reminder.setDescription(cursor.getString(3));
								reminder.setType(cursor.getString(4));
								reminder.setLongitude(cursor.getString(5));
								reminder.setLatitude(cursor.getString(6));
								reminder.setDone(cursor.getInt(7));
								reminder.setTitle(cursor.getString(8));
								reminder.setGDate(cursor.getString(9));
								reminder.setAllDay(cursor.getInt(10));
								reminders.add(reminder);
								} while (cursor.moveToNext());
							}

			} catch (Exception e) {
						e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(database!=null) {
				DatabaseManager dbManager=DatabaseManager.getInstance();
				if(dbManager!=null)
					dbManager.flush();
			}
		}

		return reminders;
	}

	/**
	 * Overwrites every reminderColumns field except id in the row with the reminder's id, and
	 * leaves Image as it was. Returns the number of rows changed: 1 on a match, and 0 when no row
	 * has that id, the database is null or the update throws.
	 */
	public static int updateReminder(Hatirlatma reminder) {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			int result = 0;
			try {
				ContentValues values = new ContentValues();
				values.put(timestampColumn,reminder.getTimestamp());
				values.put(gDateColumn,reminder.getGDate());
				values.put(addressColumn,reminder.getAddress());
				values.put(descriptionColumn,reminder.getDescription());
				values.put(titleColumn,reminder.getTitle());
				values.put(typeColumn,reminder.getType());
				values.put(allDayColumn,reminder.getAllDay());
				values.put(longitudeColumn,reminder.getLongitude());
				values.put(latitudeColumn,reminder.getLatitude());
				values.put(doneColumn, reminder.getDone());
			result = 0;
				if(database!=null)
					result = database.update(REMINDER_TABLE, //table
					values, // column/value
					reminderIdColumn + " = ?", // selections
					new String[] { String.valueOf(reminder.getId()) });
			} catch(Exception e) {
				e.printStackTrace();
			}
			finally{
					DatabaseManager dbManager=DatabaseManager.getInstance();
					if(dbManager!=null)
						dbManager.flush();
			}
			return result;
	}

	/**
	 * Deletes memories whose variable starts with key and whose Tarih is earlier than date as
	 * text. memoryCache is emptied, so no deleted value is read or kept from it.
	 */
	public static void deleteMemoriesOlderThan(String key, String date) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try
		{
			String whereClause = variableColumn+" like ? and "+dateColumn+"< ?";
			if(db!=null)
				db.delete(MEMORY_TABLE, whereClause, new String[]{key+"%", date});
			memoryCache.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
	}

	/**
	 * Deletes Hatirlatma rows whose Tip starts with type, matched by LIKE and so ignoring ASCII
	 * case, and whose Tarih sorts before timestamp as text. An empty type gives %, which deletes
	 * rows of any non-NULL Tip older than timestamp.
	 */
	public static void deleteRemindersOlderThan(String type,String timestamp) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try
		{
			String whereClause = typeColumn+" like ? and "+timestampColumn+"< ?";
			if(db!=null)
				db.delete(REMINDER_TABLE, whereClause, new String[]{type+"%", timestamp});
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
	}



	/**
	 * Deletes rows matching every argument that is neither null nor empty, each by exact equality.
	 * Arguments left null or empty add no condition, so with all five empty every Hatirlatma row
	 * is deleted.
	 */
	public static void deleteReminders(String type,String name,String description,String address,String  date) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try
		{
			String query = "DELETE from "+REMINDER_TABLE+" WHERE 1=1 ";
			List<String> bindArgs = new LinkedList<String>();
			if(type!=null) {
				if(!type.isEmpty()) {
					// The Tip clause replaces the base text instead of appending to it, which
					// yields the same WHERE 1=1 prefix followed by the Tip condition. Later
					// clauses append after it.
					query = "DELETE from "+REMINDER_TABLE+" WHERE 1=1 AND "+typeColumn+" = ? ";
					bindArgs.add(type);
				}
			}
			if(name!=null) {
				if(!name.isEmpty()) {
					query += "AND "+titleColumn+" = ? ";
					bindArgs.add(name);
				}
			}
			if(description!=null) {
				if(!description.isEmpty()) {
					query += "AND "+descriptionColumn+" = ? ";
					bindArgs.add(description);
				}
			}
			if(address!=null) {
				if(!address.isEmpty()) {
					query += "AND "+addressColumn+" = ? ";
					bindArgs.add(address);
				}
			}
			if(date!=null) {
				if(!date.isEmpty()) {
					query += "AND "+timestampColumn+" = ? ";
					bindArgs.add(date);
				}
			}
			// bindArgs.toArray() follows the order the AND clauses were appended. With no
			// conditions it is an empty array, matching a statement with no ?.
			if(db!=null)
				db.execSQL(query, bindArgs.toArray());
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			DatabaseManager dbManager=DatabaseManager.getInstance();
			if(dbManager!=null)
				dbManager.flush();
		}
	}

}
