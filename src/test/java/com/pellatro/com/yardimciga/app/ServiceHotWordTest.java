/*
 * Robolectric tests of ListenHotWordService in the listening modes chosen by the
 * prefBackgroundListening value written before each start. setUp grants audio and notification
 * permissions and registers one package as a RecognitionService, so a platform SpeechRecognizer
 * can be made. start writes the mode and runs create plus one start command. hear hands result
 * text to the newest recognizer. Each test then reads what the service did from the application
 * shadow (started activities and services, stopped services), from the notification manager and
 * from CPreferences. Tests that change prefOnlyBackground or the registration value set it back at
 * the end.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** G1: the hot-word service in its modes, as Android starts it and the recognizers answer it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHotWordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // Without a resolvable recognition service the platform has no recognizer to offer, so
        // this entry gives the package manager one.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        recognizer.serviceInfo.name = "GoogleRecognitionService";
        // The entry is registered against RecognitionService.SERVICE_INTERFACE, the intent the
        // platform queries to find recognizers.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        // Initialising with the application gives CPreferences and the stored values a context
        // before any put.
        CEYDActivity.initialize(app);
        CPreferences.putBoolean("prefStartupBeep", false);
    }

    private ServiceController<ListenHotWordService> start(String mode, Intent intent) {
        // The mode is written before create, because it decides the service's behaviour in each
        // test.
        CPreferences.putString("prefBackgroundListening", mode);
        // Flags are 0 and the start id is 1; later commands in the same test use ids 2 and 3.
        ServiceController<ListenHotWordService> service = Robolectric.buildService(ListenHotWordService.class, intent).create().startCommand(0, 1);
        // Idling runs the work onStartCommand posted, such as making the recognizer, before the
        // test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The platform recognizer hears text (the host's part). */
    private static void hear(String... texts) {
        Bundle results = new Bundle();
        // The results go under RESULTS_RECOGNITION as an ArrayList, the form onResults delivers;
        // several strings act as alternative hearings.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
        // Only the newest recognizer gets the results, so a service that made a new one is still
        // reached.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNameThenACommandOpensTheMainScreen() {
        start("prefHotword", new Intent());
        // A non-null last intent shows that the service started listening.
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        // The name is stripped, and the remaining "hava nasıl" goes to the main screen as
        // paramstr, with prevactivity "listenhotword".
        hear("Ceyda hava nasıl");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(CEYDActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("hava nasıl", main.getStringExtra("paramstr"));
        assertEquals("listenhotword", main.getStringExtra("prevactivity"));
    }

    @Test
    public void theNameHeardBeforeAnErrorOpensTheMainScreenAndListensNoMore() {
        start("prefHotword", new Intent());
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle partial = new Bundle();
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("Ceyda hava nasıl")));
        // A partial result containing the name arrives, then ERROR_NO_MATCH ends the session
        // without final results.
        shadowOf(before).triggerOnPartialResults(partial);
        shadowOf(before).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        // The partial text is still acted on, so the command after the name reaches the main
        // screen.
        assertEquals("hava nasıl", shadowOf(app).getNextStartedActivity().getStringExtra("paramstr"));
        // The latest recognizer is the same object, so no new recognizer was made after the error.
        assertEquals(before, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void queuedToastsAreShownInTurn() {
        ToastManager toasts = new ToastManager(app);
        // Queued texts are shown one after another, and the first shows at once.
        toasts.enqueueToast("bir");
        toasts.enqueueToast("iki");
        assertEquals("bir", ShadowToast.getTextOfLatestToast());
        // After 3 seconds of looper time the second text is the latest toast shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("iki", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heyCeydaOfflineOpensTheMainScreen() {
        ListenHotWordService service = start("prefOnlyCeyda", new Intent()).get();
        // In prefOnlyCeyda mode the test waits for the first toast before feeding JSON text to the
        // service's own callbacks.
        StartTest.waitFor(() -> !shadowOf(app).getShownToasts().isEmpty());
        // A partial JSON "hey ceyda" is enough to open the main screen with start "home" and an
        // empty emptyparamstr.
        service.onPartialResult("{\"partial\" : \"hey ceyda\"}");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("home", main.getStringExtra("start"));
        assertEquals("", main.getStringExtra("emptyparamstr"));
    }

    @Test
    public void aCommandAfterHeyCeydaIsAnsweredWithoutOpeningTheApp() {
        // With prefOnlyBackground on, the wake phrase leads to a service start instead of an
        // activity.
        CPreferences.putBoolean("prefOnlyBackground", true);
        ServiceController<ListenHotWordService> controller = start("prefOnlyCeyda", new Intent());
        StartTest.waitFor(() -> !shadowOf(app).getShownToasts().isEmpty());
        // "hey şeyda" is also taken as the wake phrase, here given as a final result.
        controller.get().onResult("{\"text\" : \"hey şeyda\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The service starts itself again with AFTERONLYCEYDA, which the test then delivers as
        // start id 2.
        Intent next = shadowOf(app).getNextStartedService();
        assertTrue(next.hasExtra("AFTERONLYCEYDA"));
        controller.withIntent(next).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After that command the platform recognizer listens, and "nasılsın" gets a spoken answer
        // containing "teşekkür" while still no screen opens.
        hear("nasılsın");
        StartTest.waitFor(() -> StartTest.spoken() != null && StartTest.spoken().contains("teşekkür"));
        assertNull(shadowOf(app).getNextStartedActivity());
        CPreferences.putBoolean("prefOnlyBackground", false);
    }

    @Test
    public void sayingTheKillSwitchTurnsWakeOnVoiceOff() {
        start("prefHotword", new Intent());
        // The off phrase clears the mode, stops the service and opens no screen.
        hear("seslenince çalıştırma");
        // The default "x" tells a stored empty value apart from a missing key.
        assertEquals("", CPreferences.getStringSynced("prefBackgroundListening", "x", false));
        assertEquals(ListenHotWordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theNotificationOffersToStopAndItsStopButtonStops() {
        ServiceController<ListenHotWordService> controller = start("prefHotword", new Intent());
        // Destroying the service leaves notification 1234568, whose title says wake on voice is
        // off.
        controller.destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification off = shadowOf(nm).getNotification(1234568);
        assertEquals("Seslenince çalıştır kapalı", off.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kapat", off.actions[1].title.toString());
        // actions[1] is titled "Kapat", and its saved intent is used below to start the service.
        Intent stop = shadowOf(off.actions[1].actionIntent).getSavedIntent();
        // The notification body's intent carries start "enable_hotword".
        assertEquals("enable_hotword", shadowOf(off.contentIntent).getSavedIntent().getStringExtra("start"));

        // Started with the stop action's intent, the service stops itself and clears the mode.
        ListenHotWordService again = start("prefHotword", stop).get();
        assertTrue(shadowOf(again).isStoppedBySelf());
        assertEquals("", CPreferences.getStringSynced("prefBackgroundListening", "x", false));
    }

    @Test
    public void anUnregisteredUserIsStopped() {
        // With staRegisteredGoogle set to "0", the service stops itself and clears the mode, here
        // for an intent with action "any".
        CEYDActivity.saveString(app, "staRegisteredGoogle", "0");
        ListenHotWordService service = start("prefHotword", new Intent("any")).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("", CPreferences.getStringSynced("prefBackgroundListening", "x", false));
        CEYDActivity.saveString(app, "staRegisteredGoogle", "1");
    }

    @Test
    public void theMainScreenSendsTheStartExtras() {
        CPreferences.putString("prefBackgroundListening", "prefHotword");
        ServiceController<ListenHotWordService> controller = start("prefHotword", new Intent());
        // Setting up the main screen while the mode is on makes it send the service a start with
        // ONLYCHECK.
        ActivityController<CEYDActivity> screen = Robolectric.buildActivity(CEYDActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertTrue(check.hasExtra("ONLYCHECK"));
        SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        controller.withIntent(check).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The ONLYCHECK command leaves the existing recognizer in place.
        assertEquals(before, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With music playing at volume 7, pausing the main screen sends VOLUMEOFF "1".
        shadowOf(audio).setIsMusicActive(true);
        shadowOf(audio).setStreamVolume(7);
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        Intent volumeOff = shadowOf(app).getNextStartedService();
        assertEquals("1", volumeOff.getStringExtra("VOLUMEOFF"));
        controller.withIntent(volumeOff).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // After the VOLUMEOFF command, the music stream is still at volume 7.
        assertEquals(7, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }
}
