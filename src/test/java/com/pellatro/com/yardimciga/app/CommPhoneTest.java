/*
 * Tests phone-state handling by the speech service. Each test sends phone-state broadcasts with
 * phone(), and some also type commands. They check what the service says, which alarm it
 * schedules, which broadcast it sends and which services it stops and starts. phone() runs the
 * main looper after each broadcast, so receivers have acted before the next assertion.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;

/** Incoming and missed calls (C8): the speech service watches the phone, the user answers by voice. */
@RunWith(RobolectricTestRunner.class)
public class CommPhoneTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * The number is attached for every state, including idle and off-hook.
     */
    void phone(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCallerIsAnnouncedAndAMissedCallIsFiled() {
        CommHost.install(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        CommHost.contact("Ahmet Yılmaz", "05321112233");
        CPreferences.putBoolean("prefReadSMSAloudPhone", true);
        CPreferences.putBoolean("prefReadMissingCall", true);
        // The service is created before any state is broadcast.
        Robolectric.buildService(CSpeechService.class).create();

        phone(TelephonyManager.EXTRA_STATE_RINGING, "05321112233");
        // The announcement must begin with "arayan" and the contact's first name in lower case;
        // the assertion message shows everything spoken.
        assertTrue(StartTest.spoken(), StartTest.spoken().startsWith("arayan ahmet"));
        // Ringing followed by idle without off-hook is a missed call. The scheduled alarm's intent
        // carries it as "Name ( number )".
        phone(TelephonyManager.EXTRA_STATE_IDLE, "05321112233");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the next scheduled alarm is read, so the missed-call alarm has to be the first one
        // pending.
        ScheduledAlarm missed = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals("Ahmet Yılmaz ( 05321112233 )", shadowOf(missed.operation).getSavedIntent().getStringExtra("detail"));
    }

    @Test
    public void aRingingCallIsHungUpByVoice() {
        CommHost.install(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildService(CSpeechService.class).create();
        CEYDActivity main = CommHost.mainScreen();
        // The command only echoes in the chat; the hang-up itself shows up as a broadcast.
        CommHost.type(main, "aramayı kapat", "aramayı kapat");
        // Searches every recorded broadcast for the media-button one; orElseThrow fails the test
        // if none was sent.
        Intent hook = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).findFirst().orElseThrow();
        // The key event must be the headset hook key, which is sent to end the ringing call.
        assertEquals(android.view.KeyEvent.KEYCODE_HEADSETHOOK, ((android.view.KeyEvent) hook.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
    }

    @Test
    public void wakeOnVoiceListensAgainAfterAMissedAndAnAnsweredCall() {
        CommHost.install(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildService(CSpeechService.class).create();
        // Lists ListenHotWordService as running through the ActivityManager shadow, so the app
        // sees hot-word listening as active.
        ActivityManager.RunningServiceInfo hotWord = new ActivityManager.RunningServiceInfo();
        hotWord.service = new ComponentName(app, ListenHotWordService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(hotWord));
        // A missed call (ringing, then idle) followed by an answered one (ringing, off-hook, then
        // idle).
        String[][] calls = {{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE},
                {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}};
        android.app.Application application = RuntimeEnvironment.getApplication();
        for (String[] call : calls) {
            for (String state : call) {
                phone(state, "05321112233");
            }
            // Each call must first stop the hot-word service.
            assertEquals(ListenHotWordService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
            Intent again = shadowOf(application).getNextStartedService();
            // Skips other started services until the hot-word service appears or the queue is
            // empty.
            while (again != null && !ListenHotWordService.class.getName().equals(again.getComponent().getClassName())) {
                again = shadowOf(application).getNextStartedService();
            }
            // A null here means no restart of ListenHotWordService was recorded for that call.
            assertTrue("listening is not started again", again != null);
        }
    }
}
