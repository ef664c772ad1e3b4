/*
 * Robolectric tests of device commands. They cover launching apps listed by the package manager,
 * Bluetooth and Wi-Fi device scripts, and playback from a media provider. They also cover volume
 * and headset buttons, the Home key and the chosen language. mainScreen waits until the rules are
 * loaded and the greeting is shown. type sends a command and runs the main looper but does not
 * wait for an answer, so tests with background results poll through waitFor.
 */
package com.pellatro.com.yardimciga.app;

import static com.pellatro.com.yardimciga.app.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Locale;

/** Section F: apps, Bluetooth and Wi-Fi devices, media, volume and buttons, Home key, language. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unlike CommHost.mainScreen, this leaves speech on and also waits for the "Merhaba" greeting.
     */
    static CEYDActivity mainScreen() {
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        waitFor(() -> main.rulesLoaded && main.chatText().contains("Merhaba"));
        return main;
    }

    /**
     * Only the tasks posted to the main looper have run when this returns; background work may
     * still be going on.
     */
    static void type(CEYDActivity main, String text) {
        ((EditText) main.findViewById(R.id.input)).setText(text);
        main.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a launcher activity named pkg + ".Main" with a plain label, so queries for MAIN
     * with LAUNCHER return it.
     */
    private void install(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void anAppIsOpenedByVoice() {
        install("com.example.calc", "Hesap Makinesi");
        CEYDActivity main = mainScreen();
        // The app is named by its label in lower case, followed by "aç".
        type(main, "hesap makinesi aç");
        waitFor(() -> main.appLaunched);
        // The started component must be the registered launcher activity.
        assertEquals("com.example.calc.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.chatText().contains("Hesap Makinesi açıldı."));
    }

    @Test
    public void anUnknownAppListsTheInstalledOnes() {
        install("com.example.calc", "Hesap Makinesi");
        CEYDActivity main = mainScreen();
        type(main, "uçak savar aç");
        waitFor(() -> main.chatText().contains("uçak savar uygulaması tespit edilemedi."));
        // When no app matches, the installed labels are listed, separated by commas.
        assertTrue(main.chatText().contains("Hesap Makinesi, "));
        // No activity may be started for an unknown app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aBluetoothDeviceIsReadThroughItsScript() throws Exception {
        CEYDActivity main = mainScreen();
        type(main, "bluetooth oku 00:11:22:33:44:55");
        // Waits until the activity has opened a socket for the address.
        waitFor(() -> main.bluetoothSocket != null);
        // the host's socket names the device it was made for
        ReflectionHelpers.setField(main.bluetoothSocket, "mDevice", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // Feeds one line ending in CR LF; the chat must show it in lower case.
        shadowOf(main.bluetoothSocket).getInputStreamFeeder().write("Sicaklik 24\r\n".getBytes("UTF-8"));
        waitFor(() -> main.chatText().contains("sicaklik 24"));
    }

    @Test
    public void aBluetoothDeviceThatDropsIsReported() {
        CEYDActivity main = mainScreen();
        type(main, "bluetooth dinle 00:11:22:33:44:55");
        waitFor(() -> main.bluetoothSocket != null);
        // the device is gone while the socket still reports a connection
        ReflectionHelpers.setField(shadowOf(main.bluetoothSocket), "inputStream", new java.io.InputStream() {
            @Override
            public int available() throws java.io.IOException {
                throw new java.io.IOException("bt socket closed");
            }

            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("bt socket closed");
            }
        });
        // The exception message must reach the chat after a "# " prefix.
        waitFor(() -> main.chatText().contains("# bt socket closed"));
    }

    @Test
    public void aWifiDeviceIsAskedThroughItsScript() throws Exception {
        // Port 0 lets the system choose a free port; the server answers every path with one line.
        HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.createContext("/", exchange -> {
            byte[] body = "Nem 40\r\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        device.start();
        try {
            CEYDActivity main = mainScreen();
            // The URL is built from the port actually bound.
            type(main, "wifi oku http://127.0.0.1:" + device.getAddress().getPort() + "/");
            waitFor(() -> main.chatText().contains("nem 40"));
        } finally {
            // stop(0) shuts the server down at once, even after a failed assertion.
            device.stop(0);
        }
    }

    @Test
    public void theDeviceAddressAndAFailedSpeedTestAreReported() throws Exception {
        String ip = CUtility.getFormattedIpAddress();
        // The formatted address is either empty or an address of one of this machine's network
        // interfaces.
        assertTrue(ip, ip.isEmpty() || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Length -1 sends the 503 status with no response body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            CThreadListener speed = new CThreadListener();
            CUtility.measureDownloadSpeed(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/test.bin", speed);
            // The failed download must be reported as "Hata" in the listener's text field.
            waitFor(() -> "Hata".equals(speed.text));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aWifiDeviceThatDoesNotAnswerIsReported() throws Exception {
        int port;
        // Binds a free port and closes it straight away, so nothing is listening there when the
        // command connects.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CEYDActivity main = mainScreen();
        type(main, "wifi oku http://127.0.0.1:" + port + "/");
        // The refused connection must be reported as "cihazına bağlanılamadı.".
        waitFor(() -> main.chatText().contains("cihazına bağlanılamadı."));
    }

    /** The device's media store: one song, and one video whose duration is unknown. */
    public static class Songs extends TestProvider {
        /**
         * The sort order of the last query, kept static so the test can read it.
         */
        static String sort;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Songs.sort = sort;
            // Uris whose path contains "video" get the video row, and all others get the song row.
            boolean video = uri.getPath().contains("video");
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Fills one row in projection order. _data gets the file path and _display_name
                // the file name. duration is "215480" for the song and null for the video, and
                // every other column gets "Sanatçı".
                row[i] = projection[i].equals("_data") ? (video ? "/sdcard/Movies/deniz.mp4" : "/sdcard/Music/deniz.mp3") : projection[i].equals("_display_name")
                        ? (video ? "deniz.mp4" : "deniz.mp3") : projection[i].equals("duration") ? (video ? null : "215480") : "Sanatçı";
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    public void musicAndVideosOnTheDeviceArePlayed() {
        // Registered under the "media" authority, so media-store queries reach this provider.
        Robolectric.setupContentProvider(Songs.class, "media");
        // Each file gets a duration of 1000 ms and a preparation delay of 0, so the player can
        // prepare both paths.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/deniz.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Movies/deniz.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        CEYDActivity main = mainScreen();
        type(main, "deniz şarkısını çal");
        assertTrue(main.chatText().contains("Çalınıyor: deniz.mp3"));
        // The media query must sort by display name.
        assertEquals("_display_name", Songs.sort);
        // Reads the private player field of the private mediaHelper field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mediaHelper"), "player");
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(player).getTheAudioStreamType());
        type(main, "yağmur şarkısını çal");
        // The provider returns deniz.mp3 for every query, so "yağmur" is rejected by the app's own
        // matching against the returned name.
        assertTrue(main.chatText().contains("yağmur için müzik bulunamadı."));
        type(main, "deniz videosunu oynat");
        // The "videosunu oynat" form must select the video path.
        assertTrue(main.chatText().contains("Çalınıyor: deniz.mp4"));
    }

    private static BluetoothDevice headset() {
        // The same address is used for every headset event.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    private void volumeChanged(int stream, int from, int to, boolean fromHeadset) {
        // Builds the volume-changed broadcast with the stream, its previous level and its new
        // level.
        Intent intent = new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", from).putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", to);
        // Only a headset event carries the Bluetooth device extra.
        if (fromHeadset) intent.putExtra(BluetoothDevice.EXTRA_DEVICE, headset());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registered as the hot-word service registers it. */
    private void listenToButtons(String pref) {
        // The app is initialised before the preference is written through its context.
        CEYDActivity.initialize(app);
        CPreferences.putBooleanInContext(app, pref, true);
        app.registerReceiver(new MediaButtonIntentReceiver(), new IntentFilter("android.media.VOLUME_CHANGED_ACTION"), Context.RECEIVER_EXPORTED);
    }

    @Test
    public void aVolumeKeyIsNoticedAndMutedMusicComesBack() {
        listenToButtons("prefMediaButton");
        // A music volume step from 5 to 6 without a headset is noted as a button press but opens
        // nothing.
        volumeChanged(AudioManager.STREAM_MUSIC, 5, 6, false);
        assertTrue(BluetoothAudio.isVolumeButtonClicked());
        assertNull(shadowOf(app).getNextStartedActivity());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The level is set to 7 first, so muteMusic brings it to 0 and restoreMusicVolume has 7 to
        // return to.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        BluetoothAudio.muteMusic();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        BluetoothAudio.restoreMusicVolume();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theHeadsetButtonOpensTheAssistant() {
        listenToButtons("prefMediaButton");
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendOrderedBroadcast(press, null);
        // A press without a device extra must open nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same press with the headset attached opens CEYDActivity, with extras naming its
        // source and a home start.
        app.sendOrderedBroadcast(new Intent(press).putExtra(BluetoothDevice.EXTRA_DEVICE, headset()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CEYDActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("mediabuttonintentreceiver", opened.getStringExtra("prevactivity"));
        assertEquals("home", opened.getStringExtra("start"));
    }

    @Test
    public void theHeadsetVolumeButtonOpensTheAssistant() {
        listenToButtons("prefHSVolumeOnButton");
        // Stream 6 going from 4 to 5 with the headset attached must open the assistant while
        // prefHSVolumeOnButton is on.
        volumeChanged(6, 4, 5, true);
        assertEquals(CEYDActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeKeyStopsSpeech() {
        CEYDActivity main = mainScreen();
        type(main, "nasılsın");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        StartTest.spoken();
        // A Home key press is signalled by ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void theChosenLanguageIsApplied() {
        // The JVM default locale is saved and restored in finally, because applying a language may
        // change it.
        Locale before = Locale.getDefault();
        try {
            // commit writes the preference synchronously, before the activity is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefLanguage", "en").commit();
            CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
            assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

            // a language chosen with its country is applied again at the next start
            LocaleManager.setLocale(app, new Locale("en", "US"));
            main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
            assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
