/*
 * Adds events to the device calendar in two ways. insertEvent writes an event row and a reminder
 * row straight through the calendar content provider, while launchEditEvent opens the calendar
 * app's edit screen prefilled with the event so the user saves it. insertEvent picks the provider
 * URIs and the display-name column by API level and reads every calendar's id and name. It writes
 * only on API 14 and up, into the first calendar returned. launchEditEvent sends the same kind of
 * ACTION_EDIT intent on every level, and from API 14 adds a private access level and
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.pellatro.com.yardimciga.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.TimeZone;

class CalendarHelper {
    /**
     * API level at which CalendarContract and its column names, such as calendar_displayName,
     * become available.
     */
    private static final int ICS_API_LEVEL = 14;

    public static boolean insertEvent(Context context, String title, long sdate, long edate) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        Uri eventsUri = null;
        Uri remindersUri = null;
        
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            eventsUri = Uri.parse("content://calendar/events");
            remindersUri = Uri.parse("content://calendar/reminders");
            cursor = cr.query(Uri.parse("content://calendar/calendars"),
                    new String[]{"_id", "displayName"}, null, null, null);
        } else {
            // SDK 8
            eventsUri = Uri.parse("content://com.android.calendar/events");
            remindersUri = Uri.parse("content://com.android.calendar/reminders");

            // Before API 14 the name column is displayName; from API 14 it is
            // calendar_displayName.
            if (android.os.Build.VERSION.SDK_INT < ICS_API_LEVEL) {

                cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
                        new String[]{"_id", "displayName"}, null, null, null);
            }
            else
            {
                cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"),
                        new String[]{"_id", "calendar_displayName"}, null, null, null);
                
            }
        }
        String[] calNames = null;
        String[] calIds = null;
        // A null cursor gives two empty arrays, so the loop below never reads from it.
        if (cursor != null) {
            calNames = new String[cursor.getCount()];
            calIds = new String[cursor.getCount()];
        } else {
            calNames = new String[0];
            calIds = new String[0];
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        
        // Copies _id and the display name of each row. The arrays have one slot per row, so the
        // loop stops at the last row.
        for (int i = 0; i < calNames.length; i++) {
            calIds[i] = cursor.getString(0);
            calNames[i] = cursor.getString(1);
            cursor.moveToNext();
        }
              if (cursor !=null)
              {
                  cursor.close();
              }
        
       
        TimeZone timeZone = TimeZone.getDefault();
        // An event is written only from API 14 and only when a calendar exists. Otherwise the
        // method returns false after reading the calendars.
        if (android.os.Build.VERSION.SDK_INT >= ICS_API_LEVEL && calIds.length > 0) {
            ContentValues eventValues = new ContentValues();
            // The event goes into the first calendar returned.
            eventValues.put("calendar_id", calIds[0]);
            eventValues.put("title", title);
            eventValues.put("description", "tanım");
            eventValues.put("eventLocation", "yer");
            // sdate and edate are epoch milliseconds.
            eventValues.put("dtstart", sdate);
            eventValues.put("dtend", edate);
            eventValues.put("eventStatus", android.provider.CalendarContract.Events.STATUS_CONFIRMED);
            // Flags the event as having a reminder, which is inserted below once the event id is
            // known.
            eventValues.put("hasAlarm", 1);
            eventValues.put("eventTimezone", timeZone.getID());

            Uri eventUri = cr.insert(eventsUri, eventValues);
            // The new event's id is the last path segment of the URI returned by the insert. No
            // URI means the event was not written.
            if (eventUri == null) {
                return false;
            }
            // A last segment that is not a number makes parseLong throw NumberFormatException out
            // of this method.
            long eventId = Long.parseLong(eventUri.getLastPathSegment());
           
            ContentValues reminders = new ContentValues();
            reminders.put("event_id", eventId);
            // An alert, sent 10 minutes before the event start.
            reminders.put("method", android.provider.CalendarContract.Reminders.METHOD_ALERT);
            reminders.put("minutes", 10);
            cr.insert(remindersUri, reminders);
            // true means the event row was written; the result of the reminder insert does not
            // change it.
            return true;
        }
        return false;
    }

    /**
     * Returns true once an activity is started, and false when startActivity throws, for example
     * when no app handles the event type.
     */
    public static boolean launchEditEvent(long bdate, long endDate, String eventName, String desc, String location, boolean allDayEvent, Context context) {
        if (android.os.Build.VERSION.SDK_INT < ICS_API_LEVEL) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            // Start and end are passed through unchanged as epoch milliseconds.
            intent.putExtra("beginTime", bdate);
            intent.putExtra("endTime", endDate);
            intent.putExtra("title", eventName);
            intent.putExtra("description", desc);
            intent.putExtra("eventLocation", location);
            intent.putExtra("allDay", allDayEvent);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", bdate);
            intent.putExtra("endTime", endDate);
            intent.putExtra("title", eventName);
            // Marks the event private.
            intent.putExtra("accessLevel", android.provider.CalendarContract.Events.ACCESS_PRIVATE);
            intent.putExtra("allDay", allDayEvent);
            intent.putExtra("description", desc);
            intent.putExtra("eventLocation", location);
            try
            {
                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the
                // application context, start the editor.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent); 
            return true; }
            catch (Exception ignored) {
          
            return false; 
            }
        }

    }
}
