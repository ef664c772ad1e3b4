/*
 * Builds a list of Hatirlatma reminder entries from two sources: calendar event instances in a
 * time window around now, and contact birthdays that fall tomorrow. getRemindersWithOffsets
 * collects calendar ids and display names and queries CalendarContract.Instances once per
 * calendar. It converts each row to a CalendarEvent and then to a Hatirlatma whose dates are
 * formatted as "dd MMMM kk:mm" in the requested language, and sorts those entries by parsing the
 * formatted dates back. Birthday entries from queryBirthdays are appended after that sort.
 * getReminders and loadNextDayReminders call it with some arguments fixed.
 */
package com.pellatro.com.yardimciga.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

class ReminderHelper {

    /**
     * Maps each calendar _id to its display name, visible or not. A null cursor gives an empty
     * map. An error while reading is printed and the entries read so far are returned, and the
     * cursor is closed in finally.
     */
    private static HashMap<String, String> getCalendarNames(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        Cursor cursor = null;

        Uri calendar = Uri.parse("content://com.android.calendar/calendars");
        cursor = cr.query(calendar, new String[]{CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.VISIBLE}, null, null, null);

        HashMap<String, String> calnames = new HashMap<String, String>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String displayname = cursor.getString(1);
                        String isvisible = cursor.getString(2);
                        boolean isVisible = !isvisible.equals("0");
                        calnames.put(id, displayname);

                    }
                }
            } catch (AssertionError ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return calnames;
    }

    /**
     * Collects column 0 of every row into a set, so a duplicate id counts once. Reading starts
     * with moveToNext, so the cursor must be positioned before its first row; closing it stays
     * with the caller.
     */
    private static HashSet<String> getCalendarIds(Cursor cursor) {
        HashSet<String> calendarIds = new HashSet<String>();
        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String displayname = cursor.getString(1);
                    String isvisible = cursor.getString(2);
                    boolean isVisible = !isvisible.equals("0");
                    calendarIds.add(id);

                }
            }
        } catch (AssertionError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return calendarIds;
    }

    /**
     * Returns a cursor over birthday events whose start date falls on the day after the given
     * time, or null when the query throws. The caller closes it.
     */
    public static Cursor queryBirthdays(Context context, Calendar today) {
        final Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.START_DATE};

        // This moves the caller's Calendar forward 24 hours, so the object passed in ends up
        // changed.
        today.add(Calendar.HOUR, 24);
        // Builds a quoted LIKE pattern '%-MM-dd' from tomorrow's two-digit month and day, so a
        // stored yyyy-MM-dd start date matches in any year.
        String date = "'%-" + DateFormat.format("MM-dd", today) + "'";
        String where = ContactsContract.Data.MIMETYPE + "= ? AND " +
                ContactsContract.CommonDataKinds.Event.TYPE + "=" +
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " +
                ContactsContract.CommonDataKinds.Event.START_DATE + " LIKE " + date;
        // Only the MIME type is bound as an argument; the birthday type and the date are written
        // into the selection text itself.
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(uri, projection, where, selectionArgs, null);
        } catch (Exception ex) {
            Log.e("err", ex.getMessage());
        }

        return cursor;
    }

    /**
     * The column order must match the projection used for Instances: title, begin, end, allDay,
     * description, eventLocation, eventStatus. begin and end are epoch milliseconds. Any allDay
     * value other than "0" counts as all-day, and a null one throws NullPointerException.
     */
    private static CalendarEvent readCalendarEvent(Cursor cursor) {
        return new CalendarEvent(
                cursor.getString(0),
                new Date(cursor.getLong(1)),
                new Date(cursor.getLong(2)),
                !cursor.getString(3).equals("0"),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6));
    }

    /**
     * With dayOffset 1 and hourOffset 0, an upcoming window runs from now
     * to now + 86,400,000 ms. Otherwise it runs from one day before now to one day after.
     */
    public static List<Hatirlatma> getRemindersWithOffsets(final String languageCode, final Context ctx, int dayOffset, int hourOffset, String lastSecond, String lastThird, boolean isUpcoming) {

        // calendar can be for future or past
        List<Hatirlatma> reminders = new ArrayList<>();
        // Calendar ids come from one query and names from a second one. Each calendar then gets
        // its own Instances query, and a failure in that query only skips that calendar. A null
        // calendar cursor returns the empty list before any birthdays are read.
        ContentResolver cr = ctx.getContentResolver();

        Cursor cursor = null;
        // Below API 14 the older column names displayName and selected are requested.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
                    (new String[]{"_id", "displayName", "selected"}), null, null, null);

        } else {
            cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), new String[]{CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.VISIBLE,}, null, null, null);

        }
        if (cursor == null) {
            return reminders;
        }
        HashSet<String> calendarIds = getCalendarIds(cursor);
        cursor.close();

        HashMap<String, String> calendarNames = getCalendarNames(ctx);
        HashMap<String, List<CalendarEvent>> calendarIdToEvent = new HashMap<String, List<CalendarEvent>>();
        for (String id : calendarIds) {

            Uri.Builder builder;
            // Below API 14 every calendar is skipped here, so on those levels the list holds only
            // birthday entries.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            } else {
                continue;
            }
            long now = new Date().getTime();
            // The offsets are multiplied by long constants, so the sum is computed in long.
            // Example: dayOffset 2 and hourOffset 3 give 2 × 86,400,000 + 3 × 3,600,000 =
            // 183,600,000 ms, so an upcoming window ends that far after now.
            if (isUpcoming) {
                // The Instances URI takes the window start and then the window end as two appended
                // path segments.
                ContentUris.appendId(builder, now);
                ContentUris.appendId(builder, now + (dayOffset * DateUtils.DAY_IN_MILLIS + hourOffset * DateUtils.HOUR_IN_MILLIS));
            } else {
                ContentUris.appendId(builder, now - (dayOffset * DateUtils.DAY_IN_MILLIS + hourOffset * DateUtils.HOUR_IN_MILLIS));
                ContentUris.appendId(builder, now + (dayOffset * DateUtils.DAY_IN_MILLIS + hourOffset * DateUtils.HOUR_IN_MILLIS));
            }


            cursor = null;

            try {
                // Instances returns one row per occurrence inside the window, with recurring
                // events expanded. The calendar id is joined into the selection, and rows come
                // back sorted by dtstart.
                cursor = cr.query(builder.build(),
                        new String[]{"title", "begin", "end",
                                "allDay", "description", "eventLocation", "eventStatus"},
                        ("calendar_id=" + id), null, "dtstart ASC");
            } catch (Exception ex) {
                Log.e("err", ex.getMessage());
            }

            // A failed query or an empty result skips this calendar, closing any cursor that was
            // returned.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                continue;
            }
            List<CalendarEvent> calendarEvents;
            calendarEvents = new ArrayList<CalendarEvent>();
            // Only the first row's entry carries description and location, on separate lines after
            // the title; later rows get the title alone.
            cursor.moveToFirst();
            CalendarEvent calendarEvent = readCalendarEvent(cursor);
            calendarEvents.add(calendarEvent);
            Hatirlatma h = new Hatirlatma();
            String details = calendarEvent.getTitle() + "\n" + calendarEvent.getDescription() + "\n" + calendarEvent.getLocation();
            h.setText(details);
            // kk is the hour of day from 1 to 24, so an event starting at midnight formats as
            // 24:00. No year is included.
            h.setDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(calendarEvent.getBegin()));
            h.setStartDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(calendarEvent.getBegin()));
            h.setEndDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(calendarEvent.getEnd()));
            h.setAllDay(calendarEvent.isAllDay() ? 1 : 0);
            try {
                // A calendar id missing from calendarNames gives a null source name.
                h.setSourceName(calendarNames.get(id));
            } catch (Exception ex) {

            }
            h.setCategory( com.pellatro.lib.CUtility.getStringResource(ctx,"takvim", R.string.J1));
            reminders.add(h);
            while (cursor.moveToNext()) {

                calendarEvent = readCalendarEvent(cursor);
                calendarEvents.add(calendarEvent);
                h = new Hatirlatma();
                h.setText(calendarEvent.getTitle());
                h.setDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(calendarEvent.getBegin()));
                h.setStartDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(calendarEvent.getBegin()));
                h.setEndDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(calendarEvent.getEnd()));
                h.setAllDay((calendarEvent.isAllDay() ? 1 : 0));
                h.setCategory( com.pellatro.lib.CUtility.getStringResource(ctx,"takvim", R.string.J1));
                try {
                   

                    h.setSourceName(calendarNames.get(id));
                } catch (Exception e) {
                }
                reminders.add(h);
            }
            cursor.close();
            Collections.sort(calendarEvents);
            calendarIdToEvent.put(id, calendarEvents);
        }
        try {
            // The comparator parses the formatted strings back. Because they hold no year, order
            // depends only on month, day and time, and a string that fails to parse compares as
            // equal.
            Collections.sort(reminders, new Comparator<Hatirlatma>() {
                @Override
                public int compare(final Hatirlatma object1, final Hatirlatma object2) {
                    try {
                        return new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).parse(object1.getDate()).compareTo(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).parse(object2.getDate()));
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Cursor birthdays = null;
        Calendar nowCal = Calendar.getInstance();
        // queryBirthdays advances nowCal by 24 hours to find tomorrow's birthdays.
        birthdays = queryBirthdays(ctx, nowCal);
        if (birthdays != null) {
            int dateColumn = birthdays.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
            int displayNameColumn = birthdays.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME);
            while (birthdays.moveToNext()) {
                Hatirlatma h = new Hatirlatma();
                h.setSourceName(birthdays.getString(displayNameColumn));
                String birthdate = birthdays.getString(dateColumn);
                Calendar birthCal = Calendar.getInstance();
                try {
                    // The parsed start date is moved into the current year with its time at 00:00,
                    // which the kk pattern later prints as 24:00. A start date that fails to parse
                    // leaves birthCal at the current time.
                    birthCal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthdate));
                    birthCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The entry text begins with the raw start date string as stored in the contact.
                h.setText(birthdate + " tarihinde doğdu.");
                h.setDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(birthCal.getTime()));
                h.setStartDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(birthCal.getTime()));
                h.setEndDate(new SimpleDateFormat("dd MMMM kk:mm", new Locale(languageCode)).format(birthCal.getTime()));
                // Birthday entries are always all-day and use a fixed category string rather than
                // a string resource.
                h.setAllDay((1));
                h.setCategory("doğum günü");
                reminders.add(h);

            }
            birthdays.close();
        }

        return reminders;

    }

    /**
     * Passes empty strings for lastSecond and lastThird.
     */
    public static List<Hatirlatma> getReminders(String language, Context ctx, int dayOffset, int hourOffset, boolean isUpcoming) {
        return getRemindersWithOffsets(language, ctx, dayOffset, hourOffset, "", "", isUpcoming);
    }

    public static void loadNextDayReminders(String language, Context context) {
        getReminders(language, context, 1, 0, false);
    }
}
