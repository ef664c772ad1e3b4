/*
 * Checks prayer-time answers from start to finish. Each test serves a daily XML timetable per city
 * at the prayer site's path, types a question on the main screen through the base class, and reads
 * what the chat shows. The first test plays the speech to its end, waits for the reminder offer,
 * accepts it, and reads the scheduled alarm from the AlarmManager shadow. The second test takes
 * its city from LocationTest.inAnkara, so the province of the geocoded fix picks the timetable.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class InfoPrayerTest extends InfoTestBase {
    /**
     * Builds one day's timetable in which only the ikindi time varies. The other five times stay
     * fixed, so checks on those times can pass any value here.
     */
    static String times(String ikindi) {
        return "<namazvakitleri><vakitler><imsak>05:02</imsak><gunes>06:31</gunes><ogle>13:05</ogle><ikindi>" + ikindi
                + "</ikindi><aksam>19:30</aksam><yatsi>20:55</yatsi></vakitler></namazvakitleri>";
    }

    @Test
    public void prayerTimeWithTimeLeftAndTheReminderOffer() {
        // a minute past two hours from now: the time left is two whole hours whatever the second
        String inTwoHours = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + 2 * 3600000L + 60000L));
        web.serve("www.namazvaktim.net/xml/gunluk/ankara.xml", times(inTwoHours));
        web.serve("www.namazvaktim.net/xml/gunluk/istanbul.xml", times("16:45"));
        // type returns only once the new chat holds "kalmıştır", so the assertion sees the whole
        // answer.
        String shown = type("Ankara'da ikindi namazı ne zaman", "kalmıştır");
        assertTrue(shown, shown.contains("Ankara için ikindi namazı vakti " + inTwoHours + " dir. 2 saat kalmıştır"));
        // The reminder offer is waited for only after the speech engine has been driven to the end
        // of its utterance.
        spokenToEnd();
        StartTest.waitFor(() -> main.chatText().contains("ikindi namazı yaklaştığında size haber vermemi istermisiniz?"));
        assertTrue(type("Evet", "uyaracağım").contains("Sizi 5 dakika kala uyaracağım"));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The prayer is 120 to 121 minutes away and the warning comes 5 minutes before it, so the
        // alarm lies about 115 minutes ahead. Integer division floors the figure, and the 113 to
        // 115 window leaves room for the time the test itself takes.
        long inMinutes = (shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue("alarm in " + inMinutes, inMinutes >= 113 && inMinutes <= 115);

        // Istanbul's page differs only in its ikindi time, so akşam comes from the fixed 19:30 in
        // times.
        shown = type("İstanbul akşam ezanı saat kaçta", "kalmıştır");
        assertTrue(shown, shown.contains("İstanbul için akşam namazı vakti 19:30 dir."));
        // a city the service does not know
        shown = type("Atlantis'te öğle namazı ne zaman", "hata");
        // No page is served for this city, so the answer is the temporary service-error text.
        assertTrue(shown, shown.contains("Aldığım serviste geçici bir hata oluştu"));
    }

    @Test
    public void withoutACityThePrayerTimeIsForTheProvinceOfTheFix() {
        // Grants location, makes the Geocoder answer an address in Ankara province and sets a last
        // known GPS fix, so the question needs no city.
        LocationTest.inAnkara();
        web.serve("www.namazvaktim.net/xml/gunluk/ankara.xml", times("16:45"));
        String shown = type("öğle namazı ne zaman", "kalmıştır");
        assertTrue(shown, shown.contains("Ankara için öğle namazı vakti 13:05 dir."));
        // The province found for the fix is also written to the MYLOCATION setting.
        assertEquals("Ankara", CEYDActivity.getSetting("MYLOCATION"));
    }
}
