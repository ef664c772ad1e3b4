/*
 * Tests the agenda, calendar event creation and the system alarm clock. One HostProvider is
 * registered for both the calendar and contacts authorities, and its static row, insert list,
 * cursor list and flags are reset before each test. The agenda test fills row with the columns the
 * queries project and checks that every cursor handed out was closed. The event tests walk the
 * title, day and time dialogue through ReminderTest.type and read the inserted values.
 */
package com.pellatro.com.yardimciga.app;

import static com.pellatro.com.yardimciga.app.ReminderTest.start;
import static com.pellatro.com.yardimciga.app.ReminderTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.AlarmClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Agenda with tomorrow's birthdays, a new calendar event and the system alarm clock (job D5). */
@RunWith(RobolectricTestRunner.class)
public class ReminderCalendarTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's calendar and contacts: one calendar (none when calendars is false), the rows a test puts here,
     * the cursors handed out, and what was inserted (not written when rejects is true).
     */
    public static class HostProvider extends TestProvider {
        /**
         * Column name to value, shared by event and contact queries. A query gets this row only
         * when its first projected column is a key here.
         */
        static final Map<String, Object> row = new HashMap<String, Object>();
        /**
         * Every insert in order, kept even when rejected.
         */
        static final List<ContentValues> inserted = new ArrayList<ContentValues>();
        /**
         * Every cursor returned, so the tests can check that each one was closed.
         */
        static final List<Cursor> cursors = new ArrayList<Cursor>();
        /**
         * When false, the calendars query returns no row, as on a device with no calendar account.
         */
        static boolean calendars;
        /**
         * When true, inserts return null instead of a row Uri.
         */
        static boolean rejects;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Recorded even when the cursor stays empty.
            cursors.add(cursor);
            // The calendars path answers by the calendars flag; any other path answers when row
            // has the first projected column. With row empty, every query outside calendars
            // returns no rows.
            if (uri.getPath().startsWith("/calendars") ? calendars : row.containsKey(projection[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A calendar row holds "Kişisel" in column 1 and "1" everywhere else, so the
                    // calendar id the app reads is "1".
                    values[i] = uri.getPath().startsWith("/calendars") ? (i == 1 ? "Kişisel" : "1") : row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Otherwise the Uri ends in the running count: the first insert gives .../1.
            return rejects ? null : Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
    }

    @Before
    public void host() {
        HostProvider.row.clear();
        HostProvider.inserted.clear();
        HostProvider.cursors.clear();
        HostProvider.calendars = true;
        HostProvider.rejects = false;
        Robolectric.setupContentProvider(HostProvider.class, "com.android.calendar");
        // The same class backs both authorities, so both share the static state above.
        Robolectric.setupContentProvider(HostProvider.class, "com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void theAgendaListsTheNextDayAndTomorrowsBirthdays() {
        // Two hours from now, so the event falls within the next day.
        long begin = System.currentTimeMillis() + 7200000L;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Object[][] values = {{"title", "Diş hekimi"}, {"begin", begin}, {"end", begin + 3600000L}, {"allDay", "0"},
                {"description", "kontrol"}, {"eventLocation", "Kadıköy"}, {"eventStatus", "1"},
                {"display_name", "Ayşe Yılmaz"}, {"contact_id", "5"}, {"data1", "1990-" + new SimpleDateFormat("MM-dd", Locale.US).format(tomorrow.getTime())}};
        for (Object[] value : values) {
            HostProvider.row.put((String) value[0], value[1]);
        }
        CEYDActivity main = start();
        // Drops the cursors opened while starting, so the count below covers only the agenda.
        HostProvider.cursors.clear();
        type(main, "ajandam");
        String chat = main.chatText();
        assertTrue(chat, chat.contains("Diş hekimi kontrol Kadıköy") && chat.contains("(takvim)"));
        assertTrue(chat, chat.contains("Ayşe Yılmaz 1990-") && chat.contains("(doğum günü)"));
        // every cursor the agenda asked for (calendars, their names, the events, the birthdays) is closed
        assertEquals(4, HostProvider.cursors.size());
        for (Cursor cursor : HostProvider.cursors) {
            assertTrue(java.util.Arrays.toString(cursor.getColumnNames()), cursor.isClosed());
        }
    }

    @Test
    public void anEventIsAddedToTheFirstCalendar() {
        CEYDActivity main = start();
        type(main, "doktor randevusunu takvime ekle");
        type(main, "yarın");
        // The dialogue asks for the title, the day and then the time, in that order.
        type(main, "14 00");
        assertTrue(main.chatText(), main.chatText().contains("doktor randevusunu takviminize eklendi."));
        // The first insert is the event and the second its reminder.
        ContentValues event = HostProvider.inserted.get(0);
        assertEquals("doktor randevusunu", event.getAsString("title"));
        assertEquals("1", event.getAsString("calendar_id"));
        // Compared in whole minutes, so the seconds of the current time do not matter.
        assertEquals(ReminderTest.tomorrowAt(14, 0).getTimeInMillis() / 60000, event.getAsLong("dtstart") / 60000);
        // The event's reminder is set 10 minutes ahead.
        assertEquals(10, (int) HostProvider.inserted.get(1).getAsInteger("minutes"));
    }

    @Test
    public void anEventNotWrittenIsNotReportedAsAdded() {
        CEYDActivity main = start();
        // first the calendar does not take the event, then the device has no calendar account
        for (String title : new String[] {"doktor randevusunu", "diş randevusunu"}) {
            HostProvider.rejects = true;
            // Pass one has a calendar that rejects the insert; pass two has no calendar account at
            // all.
            HostProvider.calendars = title.startsWith("doktor");
            type(main, title + " takvime ekle");
            type(main, "yarın");
            type(main, "14 00");
            assertTrue(main.chatText(), main.chatText().contains(title + " takviminize eklenemedi."));
            // Pass one makes one rejected insert and no reminder; pass two never inserts, so the
            // count stays 1 after both.
            assertEquals(1, HostProvider.inserted.size());
        }
    }

    @Test
    public void theSystemAlarmClockIsSet() {
        CEYDActivity main = start();
        // "7 30" becomes hour 7 and minute 30 in the alarm-clock intent.
        type(main, "saat 7 30'a alarm kur");
        android.content.Intent clock = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, clock.getAction());
        assertEquals(7, clock.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, clock.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // The confirmation writes the time zero-padded, as 07:30.
        assertTrue(main.chatText().contains("Alarm saat 07:30 için kuruldu."));
    }
}
