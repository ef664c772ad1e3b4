/*
 * Exercises reminders end to end under Robolectric. Most tests start the real main screen, type
 * commands through the input field and send button, and then check the chat, the reminder rows
 * returned by MySQLiteHelper, and the alarms held by the shadow AlarmManager. Other tests call
 * TimeAlarm.scheduleReminder or send broadcasts directly to check the notification, the started
 * speech service, re-arming after a reboot, and the storage of reminders, memories, relations,
 * cached answers and names. alarmFor picks an alarm by the detail extra of its intent and passes
 * over those recorded in armedBefore, so alarms re-armed later can be told apart from the
 * originals.
 */
package com.pellatro.com.yardimciga.app;

import static com.pellatro.com.yardimciga.app.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Reminders, alarm delivery, reboot, notes and names (jobs D1-D4, D6), reached as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The system AlarmManager; its shadow lists every alarm set during the test, which alarmFor
     * searches.
     */
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Builds and sets up the main activity, then polls through waitFor until the rules have loaded
     * and the expected opening text is in the chat, so typed commands are not sent before the
     * engine is ready.
     */
    static CEYDActivity start() {
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        waitFor(() -> main.rulesLoaded && main.chatText().contains("erhaba"));
        return main;
    }

    /**
     * Acts as the user: fills the input, clicks send, then idles the main looper so that posted
     * work runs and the reply is in the chat on return. Replies produced on background threads can
     * still arrive later, which is why some tests follow it with waitFor.
     */
    static void type(CEYDActivity main, String text) {
        ((EditText) main.findViewById(R.id.input)).setText(text);
        main.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tomorrow at the given hour and minute with seconds and milliseconds zeroed, so it matches
     * timestamps stored to the second; tomorrowAt(9, 30) is tomorrow at 09:30:00.000.
     */
    static Calendar tomorrowAt(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** Alarms armed before the step under test, which alarmFor passes over. */
    final List<ScheduledAlarm> armedBefore = new java.util.ArrayList<>();

    /**
     * Returns the first scheduled alarm whose saved intent carries this detail and that is not in
     * armedBefore, or throws AssertionError when there is none.
     */
    ScheduledAlarm alarmFor(String detail) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // armedBefore is checked by identity (==), so a re-armed alarm is still found even if
            // its contents equal an earlier one.
            if (armedBefore.stream().noneMatch(before -> before == alarm) && detail.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("detail"))) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + detail);
    }

    @Test
    public void aTimedReminderAsksDayAndTimeThenIsStoredAndArmed() {
        CEYDActivity main = start();
        // The whole dialog runs twice with the same reminder; each round goes date prompt, then
        // time prompt, then the saved message.
        for (int i = 0; i < 2; i++) {
            type(main, "Süt almayı hatırlat");
            assertTrue(main.chatText().contains(app.getString(R.string.ask_date_prompt)));
            type(main, "yarın");
            assertTrue(main.chatText().contains(app.getString(R.string.ask_time_prompt)));
            type(main, "9 buçuk");
            assertTrue(main.chatText().contains(app.getString(R.string.reminder_saved)));
        }
        Calendar at = tomorrowAt(9, 30);
        // asked twice, stored once
        List<Hatirlatma> rows = MySQLiteHelper.findReminders("HATIRLATMA", "", "", "süt almayı", false, false, true);
        assertEquals(1, rows.size());
        // The stored timestamp is the local time of the answer in yyyy-MM-dd HH:mm:ss, tomorrow at
        // 09:30:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(at.getTime()), rows.get(0).getTimestamp());
        ScheduledAlarm alarm = alarmFor("süt almayı");
        // whole minutes of delay: up to a minute early
        assertTrue(at.getTimeInMillis() - alarm.triggerAtTime < 60000 && alarm.triggerAtTime <= at.getTimeInMillis());
    }

    @Test
    public void aPlaceReminderKeepsThePlaceOfTheFix() {
        CEYDActivity main = start();
        // The first request is made before any location is set up, so it has to end with the
        // failure message.
        type(main, "buraya geldiğimde ekmek almayı hatırlat");
        // no fix within the wait
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // waitFor polls until the message saying the place could not be determined reaches the
        // chat.
        waitFor(() -> main.chatText().contains("belirleyemedim"));
        // Sets up the location that the coordinate and address assertions below expect, before the
        // same command is typed again.
        LocationTest.inAnkara();
        type(main, "buraya geldiğimde ekmek almayı hatırlat");
        waitFor(() -> main.chatText().contains(app.getString(R.string.reminder_saved)));
        Hatirlatma row = MySQLiteHelper.findReminders("HATIRLATMA", "", "", "ekmek almayı", false, false, true).get(0);
        // Latitude and longitude are kept on the row as text, as the string comparisons show.
        assertEquals("39.92", row.getLatitude());
        assertEquals("32.85", row.getLongitude());
        assertEquals("Kızılay Mh., Atatürk Blv. No:5, 06420 Çankaya/Ankara, Türkiye", row.getAddress());
        type(main, "neredeyim");
        // Asking where the user is answers with the reminder kept for this place.
        waitFor(() -> main.chatText().contains("Burası ekmek almayı"));
    }

    @Test
    public void theAlarmShowsTheNotificationAndSpeaksEachKind() throws Exception {
        CEYDActivity.initialize(app);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // Scheduled five minutes ahead; sending the alarm's PendingIntent below fires it at once
        // instead of waiting for that time.
        TimeAlarm.scheduleReminder(app, "Cevapsız Arama", "Ayşe ( 555 )", soon.getTime(), 2, "", "", "", false, soon.getTime(), "CEVAPSIZ ARAMA", 0);
        alarmFor("Ayşe ( 555 )").operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification title is the reminder prefix followed by the title, and the expanded
        // text is the detail.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Bir hatırlatmanız var: Cevapsız Arama", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ayşe ( 555 )", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(CEYDActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens the main screen with list set to 2, the same 2 given to
        // scheduleReminder.
        assertEquals(2, tap.getIntExtra("list", 0));

        Intent speech = shadowOf(app).getNextStartedService();
        // The speech service receives title and detail joined by a comma; starting the service by
        // hand lets the test check what was spoken, compared in lower case.
        assertEquals("Bir hatırlatmanız var: Cevapsız Arama,Ayşe ( 555 )", speech.getStringExtra("message"));
        assertEquals("HATIRLATMA", speech.getStringExtra("type"));
        Robolectric.buildService(CSpeechService.class, speech).create().startCommand(0, 1);
        assertTrue(StartTest.spoken(), StartTest.spoken().contains("cevapsız arama,ayşe"));

        // the alarm (the host has an alarm sound), e-mail and web kinds
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Registers duration info for the default alarm sound so ShadowMediaPlayer can prepare
        // that source when the alarm kind plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        String[] expected = {app.getString(R.string.alarm_message), "Yeni bir e-postanız var.", "Hava güzel"};
        for (int kind = 1; kind <= 3; kind++) {
            // Kinds map to request codes 1, 3 and 4; for example kind 2 sends requestCode 3 and
            // expects the message to start with the e-mail text.
            app.sendBroadcast(new Intent(app, TimeAlarm.class).putExtra("requestCode", kind == 3 ? 4 : kind == 2 ? 3 : 1)
                    .putExtra("sender", "ali@example.com").putExtra("title", "Toplantı").putExtra("detail", "Hava güzel"));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService consumes the queue, so each round sees only the service
            // started by its own broadcast.
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
            assertTrue(started.getStringExtra("message"), started.getStringExtra("message").startsWith(expected[kind - 1]));
        }
    }

    @Test
    public void aRebootReArmsTheActiveRemindersAndDailyOnesStayDaily() {
        CEYDActivity.initialize(app);
        Calendar at = tomorrowAt(8, 15);
        // The last argument is 2 for the reminder that must come back daily and 0 for the single
        // one, as the interval checks below show.
        TimeAlarm.scheduleReminder(app, "", "ilaç içmeyi", at.getTime(), 2, "", "", "", false, at.getTime(), "", 2);
        TimeAlarm.scheduleReminder(app, "", "faturayı ödemeyi", at.getTime(), 2, "", "", "", false, at.getTime(), "", 0);
        // Records the alarms armed before the reboot so that alarmFor finds only the ones armed
        // again by the boot broadcast.
        armedBefore.addAll(shadowOf(alarms).getScheduledAlarms());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The daily reminder is re-armed with a repeat of INTERVAL_DAY, and the single one with
        // interval 0, so it does not repeat.
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor("ilaç içmeyi").interval);
        assertEquals(0, alarmFor("faturayı ödemeyi").interval);
        // A re-armed alarm carries the generic reminder prefix as its title.
        assertEquals("Bir hatırlatmanız var:", shadowOf(alarmFor("ilaç içmeyi").operation).getSavedIntent().getStringExtra("title"));
        assertEquals(CSpeechService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The boot also starts the speech service and an activity whose start extra is
        // start_background.
        assertEquals("start_background", shadowOf(app).getNextStartedActivity().getStringExtra("start"));
    }

    @Test
    public void storedRemindersKeepTheirDateTimeAndTheSummariesTheirDescription() {
        CEYDActivity.initialize(app);
        Hatirlatma row = new Hatirlatma();
        row.setTimestamp("2030-05-01 10:00:00");
        row.setGDate("2030-05-01 10:30:00");
        row.setAddress("Kızılay");
        row.setDescription("ekmek almayı");
        row.setType("HATIRLATMA");
        MySQLiteHelper.insertReminder(row);
        // The row's second date round-trips separately from its timestamp, not being overwritten
        // by it.
        assertEquals("2030-05-01 10:30:00", MySQLiteHelper.findReminders("HATIRLATMA", "", "", "ekmek almayı", false, false, true).get(0).getGDate());
        // The summary queries find the row by a date range, by a date range with a 09:00 to 11:00
        // window, and by that window alone; both stored times fall inside it.
        assertEquals("ekmek almayı", DatabaseManager.helper.findReminderSummariesLocked("HATIRLATMA", "2030-01-01", "2031-01-01").get(0).getDescription());
        assertEquals("ekmek almayı", DatabaseManager.helper.findReminderSummariesInRangeLocked("HATIRLATMA", "2030-01-01", "2031-01-01", "09:00:00", "11:00:00").get(0).getDescription());
        assertEquals("ekmek almayı", MySQLiteHelper.findReminderSummariesByTime("HATIRLATMA", "09:00:00", "11:00:00").get(0).getDescription());
    }

    @Test
    public void memoriesRelationsAndCachedAnswersKeepWhatWasLastSaved() {
        CEYDActivity.initialize(app);
        // a memory deleted (by value, by id, by name) and then saved again with the same value
        MySQLiteHelper.saveMemory(new Hafiza(MySQLiteHelper.now(), "SEHIR", "Ankara"));
        MySQLiteHelper.deleteMemory(new Hafiza(MySQLiteHelper.now(), "SEHIR", "Ankara"));
        MySQLiteHelper.saveMemory(new Hafiza(MySQLiteHelper.now(), "SEHIR", "Ankara"));
        // After a delete by value, saving the same value again must produce a row that can be
        // found.
        assertNotNull(MySQLiteHelper.queryMemory("SEHIR", true, false, false));
        // Deletes the row returned by queryMemory through its id, then saves the value again.
        MySQLiteHelper.deleteMemoryById(MySQLiteHelper.queryMemory("SEHIR", true, false, false));
        MySQLiteHelper.saveMemory(new Hafiza(MySQLiteHelper.now(), "SEHIR", "Ankara"));
        assertNotNull(MySQLiteHelper.queryMemory("SEHIR", true, false, false));
        // A LIKE pattern: SEH% removes SEHIR before the value is saved once more.
        MySQLiteHelper.deleteMemoriesLike("SEH%");
        MySQLiteHelper.saveMemory(new Hafiza(MySQLiteHelper.now(), "SEHIR", "Ankara"));
        assertNotNull(MySQLiteHelper.queryMemory("SEHIR", true, false, false));

        // unnamed relations are numbered on past 10, and a value is kept as given
        for (int i = 0; i < 12; i++) {
            Iliski relation = new Iliski();
            relation.setVariable("ARKADAS");
            relation.setRelationName("");
            relation.setValue(i == 11 ? "Ali'nin kardeşi" : "kişi " + i);
            MySQLiteHelper.saveRelation(relation, false);
        }
        // The twelfth save, with i equal to 11, is the only relation named "11".
        assertEquals(1, MySQLiteHelper.findRelationsByName("ARKADAS", "11").size());
        // A value containing an apostrophe is found again by that exact value, and it is the row
        // numbered 11.
        List<Iliski> found = MySQLiteHelper.findRelations("ARKADAS", "Ali'nin kardeşi");
        assertEquals(1, found.size());
        assertEquals("11", found.get(0).getRelationName());

        // a new answer replaces the cached one, also when it comes under another id
        String url = "api.example.com/kur";
        // The same id, URL, method and key: the second save must replace the note of the first.
        CacheStore.saveCache(app, new CACHE_POCO(1, url, "GET", "usd", "30,1"), 30, true);
        CacheStore.saveCache(app, new CACHE_POCO(1, url, "GET", "usd", "30,2"), 30, true);
        assertEquals("30,2", CacheStore.findCache(app, url, "GET", "usd").getNote());
        // A different id with the same URL, method and key still replaces the cached answer.
        CacheStore.saveCache(app, new CACHE_POCO(2, url, "GET", "usd", "30,3"), 30, true);
        assertEquals("30,3", CacheStore.findCache(app, url, "GET", "usd").getNote());
    }

    @Test
    public void notesAndTheOwnersNameAreKept() {
        CEYDActivity main = start();
        try {
            // the note is kept with the current place: the host has a fix
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            android.location.Location fix = new android.location.Location("gps");
            fix.setLatitude(41.0);
            fix.setLongitude(29.0);
            fix.setTime(System.currentTimeMillis());
            // A fresh GPS fix with the location permission granted lets the note take the current
            // place.
            shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
            type(main, "sakla");
            // "sakla" alone makes the assistant ask for the sentence to keep, without storing
            // anything.
            waitFor(() -> main.chatText().contains("Saklanacak cümleyi de söylemelisiniz"));
            type(main, "sakla arabayı ikinci kata park ettim");
            waitFor(() -> main.chatText().contains("Saklandı"));
            type(main, "notlarım");
            // The notes list is rendered as HTML list items, so the kept sentence appears after an
            // li tag.
            assertTrue(main.chatText().contains("<li>arabayı ikinci kata park ettim"));

            type(main, "Benim adım Ali");
            assertEquals("Ali", CEYDActivity.getSetting("SAHIBINADI"));
            type(main, "senin adın Ceyda olsun");
            // The stored assistant name is compared in lower case, so its stored capitalisation
            // does not matter.
            assertEquals("ceyda", CEYDActivity.getSetting("ASISTANADI").toLowerCase(Locale.ROOT));
            // A second main screen started after the names were set shows a welcome text and the
            // stored owner name.
            CEYDActivity next = start();
            assertTrue(next.chatText().contains(app.getString(R.string.X4)));
            assertTrue(next.chatText().contains("Kullanıcı ismi:Ali"));
        } finally {
            // Runs even when an assertion fails, clearing both names so the stored values do not
            // carry into other tests that read the same settings.
            CEYDActivity.storeVariable(app, "SAHIBINADI", "", true);
            CEYDActivity.storeVariable(app, "ASISTANADI", "", true);
        }
    }
}
