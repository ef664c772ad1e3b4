/*
 * Tests sharing text to WhatsApp and silencing speech by shaking the phone. readAndShake posts a
 * notification to NotificationService and checks that it is read aloud. shakeWhileSpeaking feeds
 * alternating accelerometer readings and checks that the latest TextToSpeech stopped and said so.
 * Preferences and the staIsShaked value are reset in finally blocks.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CommShareTest {

    @Test
    public void textIsSharedToWhatsappAfterYes() {
        CEYDActivity main = CommHost.mainScreen();
        // The assistant first asks what to share.
        CommHost.type(main, "whatsapp'ta paylaş", "ne paylaşmak istersiniz?");
        // The content is echoed in bold HTML for confirmation before anything is sent.
        CommHost.type(main, "Toplantı saat beşte", "İçerik:<strong>Toplantı saat beşte</strong>");
        CommHost.type(main, "evet", "evet");
        // Reuses CommCallTest.nextActivity to wait for the share intent.
        Intent share = CommCallTest.nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The send intent is aimed at the com.whatsapp package rather than at a chooser.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Toplantı saat beşte", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNotificationIsReadAloudAndAShakeSilencesIt() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the SensorManager shadow before the main screen opens.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CommHost.mainScreen();
        // Both preferences are set after mainScreen, which has initialised the app.
        CPreferences.putBoolean("prefNotificationSettings", true);
        CPreferences.putBoolean("prefShakeDetector", true);
        try {
            readAndShake(app, sensors, accelerometer);
        } finally {
            CPreferences.putBoolean("prefNotificationSettings", false);
            CPreferences.putBoolean("prefShakeDetector", false);
            CEYDActivity.saveString("staIsShaked", "");
        }
    }

    private static void readAndShake(Context app, SensorManager sensors, Sensor accelerometer) {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle("Ayşe").setContentText("Akşam görüşelim").build();
        // The notification is posted from package com.example.chat with id 1, no tag and post time
        // 0, for the current user.
        service.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0), null);
        // Runs posted main-looper work so that reading the notification begins.
        shadowOf(Looper.getMainLooper()).idle();

        TextToSpeech reading = shakeWhileSpeaking(sensors, accelerometer);
        // The notification is spoken as its title and text in lower case, joined by ": ".
        assertTrue(String.join(" ", shadowOf(reading).getSpokenTextList()).contains("ayşe: akşam görüşelim"));
    }

    /** The last speech starts, the phone is shaken: it stops and says so. */
    private static TextToSpeech shakeWhileSpeaking(SensorManager sensors, Sensor accelerometer) {
        // The most recently created engine, which is the one reading the notification or the
        // answer.
        TextToSpeech reading = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Completes the engine's initialisation with SUCCESS through its stored listener.
        shadowOf(reading).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Six readings alternate between 20 and -20 on every axis, stamped 1000 to 6000. The
        // assertions below require them to count as a shake.
        for (int i = 0; i < 6; i++) {
            float x = i % 2 == 0 ? 20f : -20f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, x, x}).setTimestamp(1000L * (i + 1)).build());
        }
        assertTrue(shadowOf(reading).isStopped());
        String said = StartTest.spoken();
        // The confirmation "tamam tamam sustum" must be among the spoken text; the message shows
        // all of it.
        assertTrue(said, said.contains("tamam tamam sustum"));
        return reading;
    }

    @Test
    public void aShakeSilencesAMainScreenAnswerAndTheNextCommandIsSpoken() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CEYDActivity main = CommHost.mainScreen();
        // mainScreen turns speech off, so it is switched back on here for the answer to be spoken
        // and then interrupted.
        main.speechEnabled = true;
        CPreferences.putBoolean("prefShakeDetector", true);
        try {
            CommHost.type(main, "nasılsın", "teşekkür");
            shakeWhileSpeaking(sensors, accelerometer);
            // The shake is recorded as "1" under staIsShaked.
            assertEquals("1", CEYDActivity.readStoredValue(app, "staIsShaked"));
            CommHost.type(main, "nasılsın", "teşekkür");
            // Even with the shake recorded, the next answer must be spoken again.
            assertTrue(StartTest.spoken(), StartTest.spoken().contains("teşekkür"));
        } finally {
            CPreferences.putBoolean("prefShakeDetector", false);
            // The shake flag is cleared so that later tests do not see it.
            CEYDActivity.saveString("staIsShaked", "");
        }
    }
}
