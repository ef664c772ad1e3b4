/*
 * Robolectric tests of the speaking side of the app. CSpeechService is rescheduled through
 * JobScheduler and started again by JobService. The cloud voice, selected by prefSpeechEngine
 * "eurturkishfemale", speaks messages and notification text. NotificationService passes titles on
 * by local broadcast, and TTSSpeech sets up the device engine in Turkish. Spoken text is read with
 * StartTest.spoken and waited for with StartTest.waitFor, because it arrives after the start call
 * returns. Tests that change prefSpeechEngine or the notification switches set them back at the
 * end.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** G2 and G3: the speech service is kept alive, and speaks through the cloud engine when chosen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSpeechTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aStoppedSpeechServiceSchedulesTheJobWhoseWorkerStartsItAgain() {
        // A synchronous executor makes WorkManager run enqueued work at once on the test thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        CEYDActivity.initialize(app);
        // Creating and then destroying the service, with no start command, is enough to schedule
        // the job.
        Robolectric.buildService(CSpeechService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The pending job has id 3 and names JobService as the service to run.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(3);
        assertEquals(JobService.class.getName(), job.getService().getClassName());

        // the job keeps running, so finishJob and the scheduler's stop reach it
        assertTrue(Robolectric.buildService(JobService.class).create().get().onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CSpeechService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Closing the test WorkManager's database lets a later test initialise WorkManager again.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    @Test
    public void theCloudVoiceSpeaksTheMessage() {
        CEYDActivity.initialize(app);
        CPreferences.putString("prefSpeechEngine", "eurturkishfemale");
        // The message holds "3,5", written with a decimal comma.
        Intent message = new Intent(app, CSpeechService.class).putExtra("message", "Toplantı 3,5 saat sürecek.");
        Robolectric.buildService(CSpeechService.class, message).create().startCommand(0, 1);
        StartTest.waitFor(() -> StartTest.spoken() != null && !StartTest.spoken().isEmpty());
        // The number is spoken as "3 virgül 5", so the comma is spelled out rather than read as a
        // pause.
        assertTrue(StartTest.spoken(), StartTest.spoken().contains("Toplantı 3 virgül 5 saat"));
        CPreferences.putString("prefSpeechEngine", "3");
    }

    @Test
    public void withTheCloudVoiceANotificationIsSpokenThroughCSpeech() {
        CommHost.mainScreen();
        CPreferences.putBoolean("prefNotificationSettings", true);
        CPreferences.putBoolean("prefReadWithoutDialog", true);
        CPreferences.putString("prefSpeechEngine", "eurturkishfemale");
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle("Ayşe").setContentText("3,5 saat sonra").build();
        // The notification is posted by hand: id 1, null tag, zero uid, pid, score and post time,
        // and the user of this process.
        service.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0), null);
        shadowOf(Looper.getMainLooper()).idle();
        // With the cloud voice, the notification is read by starting CSpeechActivity, which
        // carries the voice in "voice".
        Intent speak = shadowOf(app).getNextStartedActivity();
        assertEquals("eurturkishfemale", speak.getStringExtra("voice"));
        // Creating the activity from that intent is what makes it speak.
        Robolectric.buildActivity(CSpeechActivity.class, speak).create();
        StartTest.waitFor(() -> StartTest.spoken() != null && !StartTest.spoken().isEmpty());
        assertTrue(StartTest.spoken(), StartTest.spoken().contains("3 virgül 5 saat"));
        CPreferences.putBoolean("prefNotificationSettings", false);
        CPreferences.putBoolean("prefReadWithoutDialog", false);
        CPreferences.putString("prefSpeechEngine", "3");
    }

    @Test
    public void theCloudVoiceFinishesAMessageItHasNothingToSayOf() {
        CEYDActivity.initialize(app);
        Intent speak = new Intent(app, CSpeechActivity.class).putExtra("message", "!!!").putExtra("voice", "eurturkishfemale");
        // "!!!" leaves nothing to speak, so the activity is already finishing after create.
        assertTrue(Robolectric.buildActivity(CSpeechActivity.class, speak).create().get().isFinishing());
    }

    @Test
    public void aStyledTitleIsPassedOn() {
        CEYDActivity.initialize(app);
        CPreferences.putBoolean("prefNotificationSettings", true);
        List<String> titles = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                titles.add(intent.getStringExtra("title"));
            }
        }, new android.content.IntentFilter("Msg"));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification.Builder(app, "chat").setContentText("geliyorum").build();
        // a styled title reaches the listener as a SpannableString
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Ayşe"));
        service.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The title reaches the "Msg" broadcast as the plain string "Ayşe", in exactly one
        // broadcast.
        assertEquals("[Ayşe]", titles.toString());
        CPreferences.putBoolean("prefNotificationSettings", false);
    }

    @Test
    public void theDeviceVoiceSpeaksTurkishAndIsShutDown() {
        CEYDActivity.initialize(app);
        TTSSpeech speech = new TTSSpeech(app, false, true, "merhaba", new CThreadListener(false));
        // Building TTSSpeech creates a TextToSpeech, and the test fires its init listener with
        // SUCCESS by hand.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Without a stream argument, the engine is set to tr_TR after init.
        assertEquals(new Locale("tr", "TR"), shadowOf(tts).getCurrentLanguage());
        speech.shutdown();
        // shutdown is passed through to the engine.
        assertTrue(shadowOf(tts).isShutdown());

        // with a stream and no locale, Turkish is chosen when the engine has it
        ShadowTextToSpeech.addLanguageAvailability(new Locale("tr", "TR"));
        // This constructor also takes STREAM_MUSIC as the output stream.
        new TTSSpeech(app, false, true, "merhaba", android.media.AudioManager.STREAM_MUSIC, new CThreadListener(false));
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // tr_TR is chosen because addLanguageAvailability made the engine report it as available.
        assertEquals(new Locale("tr", "TR"), shadowOf(tts).getCurrentLanguage());
    }
}
