/*
 * Runs a background service that waits for the assistant's wake word and hands the rest of the
 * spoken command to CEYDActivity, or answers it in the background. In only-wake-word mode,
 * ModelLoadTask loads an offline Kaldi model, and onPartialResult or onResult match its hypotheses
 * against the wake word and a fixed list of near-forms. In the other modes, ServiceHandler handles
 * MSG_START and MSG_STOP sent through replyMessenger, builds a fresh platform SpeechRecognizer on
 * each start, and SpeechRecognitionListener passes results to handleRecognitionResults, which
 * either takes the phrase or restarts listening. Static flags are shared between the service, the
 * handler and the task, and notificationState records which notification was posted last.
 */
package com.pellatro.com.yardimciga.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.kaldi.Assets;
import org.kaldi.Model;
import org.kaldi.RecognitionListener;
import org.kaldi.SpeechRecognizer;

public class ListenHotWordService extends Service implements RecognitionListener {
    /**
     * Filled by setupBluetoothHeadset and read by ServiceHandler, which uses them to start or stop
     * headset voice recognition on bonded devices. bondedDevices stays null when BLUETOOTH_CONNECT
     * is not granted, and the handler then skips the Bluetooth steps.
     */
    static BluetoothAdapter bluetoothAdapter;
    static Set<BluetoothDevice> bondedDevices;
    static BluetoothHeadset headset;
    /**
     * True when the resolved background-listening preference is "prefOnlyCeyda", which selects the
     * offline-model path. While it is true, ServiceHandler ignores every message and onResults
     * returns at once. The AFTERONLYCEYDA start path in prepareListening clears it, so the
     * platform recognizer can take the command.
     */
    static boolean onlyCeydaMode;
    /**
     * Set only when an only-wake-word start carries the AFTERONLYCEYDA extra.
     * handleRecognitionResults then accepts any phrase as a command, and onError uses it to bound
     * retries before returning to offline mode.
     */
    static boolean afterOnlyCeyda;
    /**
     * Read by ModelLoadTask.onPostExecute to decide whether to play the ready beep. Loaded from
     * preferences with a default of true.
     */
    private static boolean startupBeepEnabled;
    static SpeechRecognitionListener speechListener;
    private static final String actionStopService = "action_stop_service";
    /**
     * Set true when ServiceHandler handles MSG_START. It is cleared on MSG_STOP, on recognizer
     * errors and in releaseRecognizer.
     */
    static boolean listening;
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    /**
     * Display form of the wake word, put into notification titles and texts in place of the "HEY
     * CEYD-A" placeholder.
     */
    private static final CharSequence wakeWord;
    private static int notificationId;
    /**
     * Lower-case token matched against recognized text. prepareListening replaces it with the
     * stored "ASISTANADI" memory value when that value has more than one character after trimming.
     */
    static String wakeWordLower;
    /**
     * True whenever the background-listening preference is non-empty. When ServiceHandler gets
     * MSG_START while this is false, it stops the service instead of listening.
     */
    static boolean backgroundMode;
    /**
     * Set in onDestroy and cleared in onCreate. It blocks startListening and restartListening, and
     * it stops ServiceHandler from calling startListening on the recognizer.
     */
    static boolean destroyed;
    /**
     * False whenever prefMode is "2" or the notification-bar preference is off. Most notification
     * methods then skip notify, and some also skip startForeground.
     */
    static boolean notificationBarEnabled;
    /**
     * Set in the ModelLoadTask constructor so that startModelLoading never starts a second load.
     * It is cleared on a wake-word hit and in onDestroy, so a later start can load the model
     * again.
     */
    public static boolean modelLoading;
    /**
     * Candidate sample rates, tried lowest first by createAudioRecord.
     */
    private static final int[] mSampleRates;
    /**
     * Last notification kind posted. -2 means none yet, -1 means idle or error, 0 means listening,
     * 1 means foreground and 5 means status. restartListening only restarts from -1, 0, 1 or 5,
     * and several show methods return early when the state already matches.
     */
    private static int notificationState;

    Model model;
    /**
     * Offline Kaldi recognizer over model. It is created in startListening and cancelled and
     * nulled on every wake-word hit and in onDestroy.
     */
    private SpeechRecognizer kaldiRecognizer;
    /**
     * Platform recognizer used for commands. ServiceHandler destroys it and creates a new one on
     * each MSG_START, and handleRecognitionResults destroys it at the start of each call.
     */
    android.speech.SpeechRecognizer speechRecognizer;
    Intent recognizerIntent;
    /**
     * Messenger wrapping ServiceHandler. onStartCommand creates it once, and the timer and
     * restartListening send through it. It stays null in only-wake-word mode, so sends are guarded
     * by null checks.
     */
    Messenger replyMessenger;
    /**
     * True while the platform recognizer is running. ServiceHandler ignores MSG_START while it is
     * set.
     */
    boolean recognizing;
    /**
     * Marks a running listenTimer, so the listener and restartListening cancel it only when it was
     * started.
     */
    volatile boolean countdownActive;
    private Notification notification;
    private NotificationManager notificationManager;
    Notification.Builder notificationBuilder;
    /**
     * The reused builder keeps actions once they are added, so this flag stops
     * showHotwordNotification from appending a second pair of buttons.
     */
    private boolean actionsAdded;
    boolean stopping;
    private boolean recognizeBeepEnabled;
    private boolean englishVersion;
    private String languageTag;
    private boolean onlyBackgroundEnabled;
    TTSSpeech ttsSpeech;
    private boolean recognizeSecurityEnabled;
    private String backgroundListeningPref;
    private MediaButtonIntentReceiver mediaButtonReceiver;
    /**
     * Makes sure showInitialForegroundNotification calls notify only the first time.
     */
    private boolean foregroundStarted;
    /**
     * Shared tap intent for the service notifications. Whichever method creates it first fixes its
     * "start" extra: for example, if showHotwordNotification builds it with "enable_hotword", the
     * later listening notifications reuse that one.
     */
    private PendingIntent contentIntentPending;
    /**
     * Latest partial text, built from the first stable result plus the first unstable fragment.
     * onError treats it as a final result, and onRmsChanged stops listening once it is non-empty
     * and the voice goes silent.
     */
    String lastResult = "";
    /**
     * Time in seconds when the partial text last changed. It is reset in onRmsChanged when it is
     * more than two seconds older than currentTimeSeconds.
     */
    long lastChangeTime = 0;
    long currentTimeSeconds = 0;
    /**
     * previousResult feeds the change tracking for lastChangeTime. previousPartial only makes sure
     * vibration happens once for each distinct partial text.
     */
    String previousResult = "";
    String previousPartial = "";
    private boolean notificationShown = false;
    /**
     * restartListening sends MSG_START after MSG_STOP only when this is set. prepareListening sets
     * it to true on each successful preparation.
     */
    private boolean restartRequested = true;
    /**
     * Set when the microphone check fails in only-wake-word mode. While it is set,
     * prepareListening returns false, except for calls with a null intent, which clear it and
     * check again.
     */
    private boolean micFailed = false;

    /**
     * One-shot five-second timer started in onReadyForSpeech. Tick and finish intervals are equal,
     * so only onFinish matters. When it fires with the music volume at 0, it queues MSG_START.
     * recognizing is cleared after the send, but the handler runs on the same main looper, so it
     * sees the flag already false.
     */
    final CountDownTimer listenTimer = new CountDownTimer(5000, 5000) {

        @Override
        public void onFinish() {
            countdownActive = false;
            try {
                int currVol = BluetoothAudio.getCurrentVolume();

                if (currVol == 0) {
                    Message timerMsg = Message.obtain(null, MSG_START);

                    if (replyMessenger != null)
                        replyMessenger.send(timerMsg);

                    recognizing = false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /**
     * Set to -1 at first, to 1 for a VOLUMEOFF "1" start outside only-wake-word mode, and to 0
     * otherwise. While it is 1, showForegroundNotification uses a different description.
     */
    private int volumeMode = -1;
    /**
     * Set when the stop action or the unregistered state arrives. onDestroy then skips the
     * detached "detection off" notice.
     */
    private boolean serviceStopRequested = false;

    static {
        try {
            // Loads the native Kaldi bridge once, when the class loads. Errors are only printed,
            // so the class still loads without it.
            System.loadLibrary("kaldi_jni");
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
        wakeWord = "CEYD-A";
        notificationId = 1234568;
        wakeWordLower = "ceyda";
        backgroundMode = false;
        destroyed = false;
        notificationBarEnabled = false;
        modelLoading = false;
        mSampleRates = new int[] { 8000, 11025, 22050, 44100 };
        // -2 is outside every state that restartListening accepts, so a restart before any
        // notification goes to the toast branch.
        notificationState = -2;
    }

    /**
     * Registers a receiver for media-button, headset and volume broadcasts, but only when the
     * media-button or headset-volume preference is on. The static
     * MediaButtonIntentReceiver.mediaKeyHandled flag marks a live registration, and onDestroy
     * unregisters only when it is set.
     */
    private void registerMediaButtonReceiver() {
        boolean useMediaButton = CPreferences.getBooleanSynced("prefMediaButton", false, false);
        boolean hsVolumeButton = CPreferences.getBooleanSynced("prefHSVolumeOnButton", false, false);

        if (!useMediaButton && !hsVolumeButton)
            return;

        mediaButtonReceiver = new MediaButtonIntentReceiver();
        IntentFilter iF = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        iF.addAction(Intent.ACTION_VOICE_COMMAND);
        iF.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        iF.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        iF.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        iF.addAction(Intent.ACTION_WEB_SEARCH);
        iF.addAction(Intent.ACTION_HEADSET_PLUG);
        iF.addAction("android.media.VOLUME_CHANGED_ACTION");
        iF.addAction("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        iF.addAction("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        iF.addAction("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");

        // High priority, so this receiver gets ordered media-button broadcasts before
        // lower-priority ones.
        iF.setPriority(999);

        try {
            if (mediaButtonReceiver != null && MediaButtonIntentReceiver.mediaKeyHandled) {
                MediaButtonIntentReceiver.mediaKeyHandled = false;
                unregisterReceiver(mediaButtonReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Exported, because these broadcasts come from the system and from other apps, not from
        // this app.
        ContextCompat.registerReceiver(this, mediaButtonReceiver, iF, ContextCompat.RECEIVER_EXPORTED);
        MediaButtonIntentReceiver.mediaKeyHandled = true;
    }

    /**
     * Static counterpart of applyNotificationIcon for builders that are not the service's own, as
     * in showIdleNotification, which has only a context.
     */
    private static void applyIconToBuilder(Context context, Notification.Builder builder, int drawable, int color) {
        builder.setColor(context.getResources().getColor(color));
        builder.setSmallIcon(drawable);
    }

    /**
     * Calls startForeground with whatever the builder holds. A service started through
     * startForegroundService must do this soon after it starts, so onCreate and both branches of
     * onStartCommand call it first. Does nothing once stopping is set.
     */
    private void showInitialForegroundNotification() {
        if (!stopping) {
            try {
                if (notificationBuilder == null)
                    notificationBuilder = new Notification.Builder(this);

                applyNotificationIcon(R.drawable.ia, R.color.E3);
                notification = notificationBuilder.build();
                startForeground(notificationId, notification);
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (!foregroundStarted)
                    notificationManager.notify(notificationId, notification);
                foregroundStarted = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for the headset profile proxy asynchronously: headset is set later, on the main thread,
     * in onServiceConnected. Until then, and whenever no headset is connected, ServiceHandler
     * finds headset null and skips voice-recognition calls.
     */
    private static void setupBluetoothHeadset(final Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        BluetoothProfile.ServiceListener profileListener;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Bonded devices are read once here. Devices paired later are not seen until this method
        // runs again.
        bondedDevices = bluetoothAdapter.getBondedDevices();

        profileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    headset = (BluetoothHeadset) proxy;

                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    List<BluetoothDevice> devicesList = headset.getConnectedDevices();

                    // Keep the proxy only while a headset is connected
                    if (devicesList.size() <= 0) {
                        headset = null;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    headset = null;
                }
            }
        };
        bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Binds the named recognition service component explicitly. On API 22 exactly there is no
     * catch, so any exception reaches the caller. On other levels, a failure falls back to the
     * default service.
     */
    static android.speech.SpeechRecognizer createSpeechRecognizer(Context context) {
        android.speech.SpeechRecognizer speechRecognizer;

        if (com.pellatro.lib.CUtility.isApi22Exactly()) {
            speechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context, ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        } else {
            // Fall back to the default recognition service if the Google one cannot be bound
            try {
                speechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context, ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
            } catch (Exception ex) {
                speechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
            }
        }

        return speechRecognizer;
    }

    /**
     * Tears down the platform recognizer: it cancels the current session, clears listening,
     * restores music volume through BluetoothAudio, cancels a running timer, and destroys and
     * nulls the recognizer. Every failure is caught and printed, so callers such as onDestroy
     * always go on.
     */
    private void releaseRecognizer() {
        try {
            if (speechRecognizer != null)
                speechRecognizer.cancel();
            if (listening) {
                listening = false;
            }

            // As with every static BluetoothAudio call in this class, an instance is built with
            // the application context first.
            new BluetoothAudio(getApplicationContext());
            BluetoothAudio.restoreMusicVolume();

            if (countdownActive)
                if (listenTimer != null)
                    listenTimer.cancel();

            if (speechRecognizer != null) {
                try {
                    speechRecognizer.destroy();
                    speechRecognizer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the microphone and then sets stopping. Notification methods called after this skip
     * startForeground and notify.
     */
    private void shutdown() {
        releaseAudioRecord();
        stopping = true;
    }

    /**
     * Tries 16 combinations (4 rates × 2 encodings × 2 channel layouts) in order and returns the
     * first recorder that reports STATE_INITIALIZED. For example, 8000 Hz 8-bit mono is tried
     * first. It returns null when RECORD_AUDIO is not granted or nothing initializes. The caller
     * owns the recorder and must release it.
     */
    private AudioRecord createAudioRecord() {
        // Try to initialize an AudioRecord in a loop through the following:
        // every sample rate in the list above
        // every audio encoding in the above list of encodings.
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT,
                    AudioFormat.ENCODING_PCM_16BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        // A bad-value buffer size means this device does not support the
                        // combination, so the next one is tried.
                        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                            continue;
                        }
                        // The permission check sits after the first supported buffer size. A
                        // missing permission ends the whole search, not just this combination.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        {
                            return null;
                        }

                        final AudioRecord recorder = new AudioRecord(
                                MediaRecorder.AudioSource.DEFAULT, rate, channelConfig,
                                audioFormat, bufferSize);
                        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                            try {
                                recorder.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            continue;
                        }
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                            return recorder;
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves the listening mode from preferences, checks the microphone, loads the wake word and
     * reads per-start options from the intent. It returns false when the microphone is busy (a
     * model-load retry is queued), while micFailed stays set, or when an AFTERONLYCEYDA start
     * finds no recognition service. Callers must then stop their setup.
     */
    private boolean prepareListening(Intent intent) {
        onlyCeydaMode = false;

        new CPreferences(getApplicationContext());

        backgroundListeningPref = CPreferences.getStringSynced("prefBackgroundListening", "", false);
        startupBeepEnabled = CPreferences.getBoolean("prefStartupBeep", true);

        String prefModeVal = CPreferences.getStringSynced("prefMode", "1", false);

        // A non-empty background preference combined with prefMode "2" becomes "prefOnlyCeyda".
        // For example, "prefBackgroundAnswer" with mode "2" selects offline mode. onCreate and
        // handleRecognitionResults apply the same rule.
        if (!backgroundListeningPref.isEmpty() && prefModeVal.equals("2"))
            backgroundListeningPref = "prefOnlyCeyda";

        if (backgroundListeningPref.equals("prefOnlyCeyda")) {
            onlyCeydaMode = true;
        }

        // The microphone check runs only for a null intent, meaning onCreate or a sticky restart,
        // in only-wake-word mode.
        if (intent == null && onlyCeydaMode) {
            try {
                micFailed = false;
                releaseAudioRecord();
                boolean micAvailable = CUtility.isMicrophoneAvailable();
                if (!micAvailable) {
                    showNotification("HEY CEYD-A algılaması çalışamıyor", "Mikrofon bir uygulama tarafından kullanılıyor veya geçici bir sorun oluştu.");
                    micFailed = true;
                    // The handler is bound to the calling thread, which is the main thread for
                    // onCreate and onStartCommand. After five seconds it calls startModelLoading
                    // directly and skips this method.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startModelLoading();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 5000);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-null intent cannot clear micFailed, so explicit starts are refused until a
        // null-intent call checks the microphone again.
        if (micFailed)
            return false;

        restartRequested = true;

        BluetoothAudio.resetVolumeButtonClicked();

        wakeWordLower = "ceyda";

        DatabaseManager.getInstance();
        Hafiza storedName = MySQLiteHelper.getMemory("ASISTANADI");
        // The stored name replaces the default only when it has more than one character after
        // trimming. For example, " a " keeps "ceyda", while "Ali" becomes "ali".
        if (storedName != null && storedName.getValue() != null && storedName.getValue().trim().length() > 1) {
            wakeWordLower = storedName.getValue().toLowerCase(Locale.getDefault());
        }

        stopping = false;
        afterOnlyCeyda = false;

        // Only an only-wake-word start with the AFTERONLYCEYDA extra, sent by listenForCommand,
        // builds the platform recognizer here. The setup matches onCreate's non-offline branch,
        // with a 200 ms vibration as a cue.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (onlyCeydaMode)
                    if (extras.containsKey("AFTERONLYCEYDA")) {
                        afterOnlyCeyda = true;
                        vibrate(200);

                        if (CPreferences.getBooleanSynced("prefHSVolumeButton", false, false))
                            setupBluetoothHeadset(getApplicationContext());

                        speechListener = new SpeechRecognitionListener();
                        speechRecognizer = createSpeechRecognizer(this);
                        speechRecognizer.setRecognitionListener(speechListener);

                        recognizerIntent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");

                        // englishVersion comes from onCreate, from whether the package version
                        // name contains "EN".
                        languageTag = englishVersion ? "en-US" : "tr-TR";

                        recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, languageTag);
                        recognizerIntent.putExtra("calling_package", getApplicationContext().getPackageName());
                        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
                        recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
                        recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

                        notificationManager = (NotificationManager) getSystemService(
                                Context.NOTIFICATION_SERVICE);

                        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(this)) {
                            showNoRecognizerNotification();
                            return false;
                        }

                        // Always false on this path, because the key was just found. Offline mode
                        // is switched off, so ServiceHandler and onResults handle the command.
                        onlyCeydaMode = !extras.containsKey("AFTERONLYCEYDA");
                    }
            }
        }

        recognizeBeepEnabled = CPreferences.getBooleanSynced("prefRecognizeBeep", false, false);

        backgroundMode = !backgroundListeningPref.isEmpty();
        new CPreferences(getApplicationContext());
        onlyBackgroundEnabled = CPreferences.getBooleanSynced("prefOnlyBackground", false, false);
        recognizeSecurityEnabled = CPreferences.getBooleanSynced("prefRecognizeSecurity", true, false);

        // notificationBarEnabled is read here after the mode resolution. prefMode "2" always
        // disables the bar, whatever the bar preference says.
        notificationBarEnabled = CPreferences.getBooleanSynced("prefNotificationBar", true, false) && !CPreferences.getString("prefMode", "1").equals("2");

        return true;
    }

    /**
     * Posts the "detection off" notice with Activate and Close buttons, at most once until
     * showForegroundNotification clears notificationShown. When the bar is disabled, it cancels
     * the notification instead. onDestroy and onStartCommand (when no background preference is
     * set) call it.
     */
    private void showHotwordNotification() {
        if (notificationBuilder == null)
            return;
        try {
            if (notificationBarEnabled) {

                if (!notificationShown) {
                    applyNotificationIcon(R.drawable.Y9, R.color.E3);

                    // The localized text falls back to the given Turkish default, and the
                    // placeholder is swapped for the display wake word.
                    String title = CEYDActivity.getLocalizedStringOrDefault("HEY CEYD-A algılaması kapalı", R.string.Ne).replace("HEY CEYD-A", wakeWord);

                    // In continuous listening modes, a separate resource title replaces the
                    // only-wake-word wording.
                    if (!backgroundListeningPref.isEmpty() && !onlyCeydaMode)
                        title = CEYDActivity.getResString(R.string.Me);

                    notificationBuilder.setStyle(new Notification.BigTextStyle()
                            .bigText(CEYDActivity.getLocalizedStringOrDefault("Sesli aktivasyonu tekrar aktive etmek için TIKLAYINIZ.\\nBu uyarıyı bir daha göstermemek için CEYD-A ayarlarından Bildiri Çubuğu işaretini kapatınız.", R.string.Qe)));

                    notificationBuilder.setContentTitle(title);
                    Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("prevactivity", "listenhotwordservice");
                    intent.putExtra("start", "enable_hotword");

                    contentIntentPending = PendingIntent.getActivity(getApplicationContext(), ListenHotWordService.notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // addAction appends to the reused builder on every call, so the two buttons
                    // are added only once.
                    if (!actionsAdded) {
                        actionsAdded = true;
                        notificationBuilder.addAction(R.drawable.pc, "Aktive Et", contentIntentPending);

                        Intent stopIntent = new Intent(this, ListenHotWordService.class);
                        stopIntent.setAction(actionStopService);
                        // The Close button sends actionStopService back to this service, and
                        // onStartCommand then stops it and clears the background preference.
                        PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        notificationBuilder.addAction(R.drawable.pc, "Kapat", pendingIntent);
                    }
                    notification = notificationBuilder.build();

                    // The content intent is set on the built notification as well, so a tap opens
                    // CEYDActivity with "enable_hotword".
                    notification.contentIntent = contentIntentPending;

                    notificationManager.notify(notificationId, notification);
                    notificationShown = true;
                }
            }
            else
                notificationManager.cancel(notificationId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown when no speech recognition service exists. It posts a non-clearable error notice as
     * the foreground notification, but only when not stopping and notifications are allowed. The
     * state becomes -1 whether or not anything was posted.
     */
    private void showNoRecognizerNotification() {
        if (notificationBuilder == null)
            notificationBuilder = new Notification.Builder(this);

        applyNotificationIcon(R.drawable.U9, R.color.E3);

        String title = CEYDActivity.getResString(R.string.v0);

        notificationBuilder.setContentTitle(title);

        notificationBuilder.setStyle(new Notification.BigTextStyle()
                .bigText(CEYDActivity.getResString(R.string.Ge)));

        notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps the user from swiping the notice away. The same flag is set on every
        // service notification below.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        if (contentIntentPending == null) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("start", "disable_hotword");
            intent.putExtra("prevactivity", "listenhotwordservice");
            contentIntentPending = PendingIntent.getActivity(
                    getApplicationContext(), notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        notification.contentIntent = contentIntentPending;

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

        if (!stopping && notificationBarEnabled && com.pellatro.lib.CUtility.canShowNotification(getApplicationContext())) {
            try {
                startForeground(notificationId, notification);
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notificationState = -1;
    }

    /**
     * Static, so the handler can post it with only a context. It is skipped when the state is
     * already -1. It posts under notificationId, so it replaces the service notification.
     */
    static void showIdleNotification(Context context) {
        if (notificationState == -1)
            return;

        Notification.Builder notificationBuilder = new Notification.Builder(context);

        applyIconToBuilder(context, notificationBuilder, R.drawable.U9, R.color.G3);
        String title = CEYDActivity.getResString(R.string.Ke);

        if (onlyCeydaMode) {
            title = CEYDActivity.getResString(R.string.Le).replace("HEY CEYD-A", wakeWord);
        }

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setStyle(new Notification.BigTextStyle()
                .bigText(CEYDActivity.getResString(R.string.J4)));

        Notification n = notificationBuilder.build();
        n.flags = n.flags | Notification.FLAG_NO_CLEAR;

        Intent intent = new Intent(context, CEYDActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("start", "disable_hotword");
        intent.putExtra("prevactivity", "listenhotwordservice");

        n.contentIntent = PendingIntent.getActivity(context, notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null && notificationBarEnabled && com.pellatro.lib.CUtility.canShowNotification(context))
            nm.notify(notificationId, n);
        notificationState = -1;
    }

    /**
     * Posts the listening notice and sets the state to 0. It is skipped when the state is already
     * 0, unless updateUI forces a rebuild.
     */
    private void showListeningNotification(boolean updateUI) {
        if (notificationState == 0 && !updateUI)
            return;

        if (notificationBuilder == null)
            notificationBuilder = new Notification.Builder(this);

        applyNotificationIcon(R.drawable.R9, R.color.E3);

        String title = CEYDActivity.getResString(R.string.Ke);

        if (onlyCeydaMode) {
            title = CEYDActivity.getResString(R.string.Le).replace("HEY CEYD-A", wakeWord);
        }

        notificationBuilder.setContentTitle(title);

        notificationBuilder.setStyle(new Notification.BigTextStyle()
                .bigText(CEYDActivity.getResString(R.string.w8) + " " +
                        CEYDActivity.getResString(R.string.Ja)));

        notification = notificationBuilder.build();
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        if (contentIntentPending == null) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("prevactivity", "listenhotwordservice");
            intent.putExtra("start", "disable_hotword");
            contentIntentPending = PendingIntent.getActivity(getApplicationContext(), ListenHotWordService.notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        notification.contentIntent = contentIntentPending;

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

        // Both the bar preference and the system permission must allow it, and stopping must be
        // false, before the service goes foreground with this notice.
        if (notificationBarEnabled && !stopping) {
            if (com.pellatro.lib.CUtility.canShowNotification(getApplicationContext())) {
                try {
                    startForeground(ListenHotWordService.notificationId, notification);
                    notificationManager.notify(notificationId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        notificationState = 0;
    }

    /**
     * Posts to the main looper, so a toast can be raised from any thread, such as background task
     * threads.
     */
    private static void showToast(final Context context, final int resId, final int duration) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(context, resId, duration).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like showToast, but it queues a text message through ToastManager, so long answers wait for
     * earlier toasts instead of overlapping them.
     */
    static void showToastMessage(final Context context, final String message, final int duration) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    ToastManager toastMgr = new ToastManager(context);
                    toastMgr.enqueueToast(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts offline listening with the loaded model and registers this service for hypotheses.
     * ModelLoadTask.onPostExecute calls it, so model is set before the first call. Any earlier
     * recognizer is cancelled first, and nothing starts after onDestroy.
     */
    public void startListening() {
        if (kaldiRecognizer != null) {
            kaldiRecognizer.cancel();
            kaldiRecognizer = null;
        }

        if (destroyed)
            return;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.isMicrophoneMute();
        }

        // Opens and releases a recorder first, so the microphone is free for the recognizer's own
        // recording.
        releaseAudioRecord();

        String error;
        try {
            kaldiRecognizer = new SpeechRecognizer(model);
            kaldiRecognizer.addListener(this);
            kaldiRecognizer.startListening();
            return;
        } catch (IOException e) {
            e.getMessage();
            return;
        } catch (SecurityException e) {
            error = "RECORD_AUDIO izni reddedildi: " + e.getMessage();
        } catch (Exception e) {
            error = "Mik devreye girmedi." + e.getMessage();
        }
    }

    // Opens and immediately releases a recorder so the microphone is freed
    void releaseAudioRecord() {
        try {
            AudioRecord recorder = createAudioRecord();
            if (recorder != null)
                recorder.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when this call took over: it handed the command to the activity, answered in
     * the background, or stopped the service. False tells onResults and onError to restart
     * listening. The platform recognizer is destroyed first, whatever the outcome, so a later
     * MSG_START has to create a new one.
     */
    boolean handleRecognitionResults(List<String> res) {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        // Clearing lastResult stops onError from handling the same partial text a second time.
        lastResult = "";

        new CPreferences(getApplicationContext());
        String prefModeVal = CPreferences.getStringSynced("prefMode", "1", false);

        backgroundListeningPref = CPreferences.getStringSynced("prefBackgroundListening", "", false);

        if (!backgroundListeningPref.isEmpty() && prefModeVal.equals("2"))
            backgroundListeningPref = "prefOnlyCeyda";

        boolean prefBackgroundAnswer = backgroundListeningPref.equals("prefBackgroundAnswer");

        String panikSozu = CPreferences.getStringSynced("prefPANIKSOZU", "", false);
        String panikTelefon = CPreferences.getStringSynced("prefPANIKTELEFONU", "", false);

        // Preferences are read before this check, so an empty list still refreshes
        // backgroundListeningPref.
        if (res == null || res.isEmpty())
                return false;

        for (int i = 0; i < res.size(); i++) {
            String phrase = res.get(i).toLowerCase();

            // A phrase is taken when it has the wake word or "ceyda" in it, ends with " kapat" or
            // " aç", follows an AFTERONLYCEYDA start, arrives in background-answer mode, or equals
            // the panic phrase while a panic phone is set. Alternatives are tried in order, so
            // ["bir şey", "ceyda saat kaç"] is taken at the second.
            if (phrase.contains(wakeWordLower) || afterOnlyCeyda || phrase.contains("ceyda") ||
                    phrase.endsWith(" kapat") || phrase.endsWith(
                    " aç") || prefBackgroundAnswer ||
                    (!panikTelefon.trim().equals("") &&
                    panikSozu.toLowerCase().equals(phrase))) {
                // The wake word is cut out. For example, "ceyda hava nasıl" gives "hava nasıl",
                // and with the stored name "ali", "ali ışığı aç" gives "ışığı aç".
                String voiceCommand = phrase.replace("ceyda", "").replace(wakeWordLower, "").trim();

                // An on/off verb in the middle of the command, or a bare verb with no object, is
                // refused. For example, "ışığı kapat lütfen" contains " kapat " and does not end
                // with it, so false is returned and listening restarts. "ışığı kapat" has no
                // trailing space and passes.
                if (voiceCommand.contains(" kapat ") && (!voiceCommand.endsWith(" kapat") || voiceCommand.replace(" kapat", "").trim().isEmpty())
                        || voiceCommand.contains(" aç ") && (!voiceCommand.endsWith(" aç") || voiceCommand.replace(" aç", "").trim().isEmpty()))
                    return false;

                try {
                    if (notificationManager != null)
                        notificationManager.cancel(notificationId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In background-only mode a non-empty command is answered without opening the app.
                // An empty command falls through and opens CEYDActivity.
                if (onlyBackgroundEnabled) {
                    if (!voiceCommand.isEmpty()) {
                        // On a secure lock screen with the security preference on, the service
                        // raises the volume to 10, speaks a refusal, and restarts listening once
                        // TTS reports completion through onUpdate.
                        if (com.pellatro.lib.CUtility.isScreenLockedSecure(getApplicationContext()) && recognizeSecurityEnabled) {
                            try {
                                BluetoothAudio.setMusicVolume(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String dataString = "Ekranınız kilitli ve şifreliyken size cevap vermem güvenli olmaz.";

                            ttsSpeech = new TTSSpeech(getApplicationContext(), false, true, dataString, new CThreadListener() {
                                @Override
                                public void onUpdate() {
                                    super.onUpdate();
                                    restartListening();
                                }
                            });

                            return true;
                        }

                        // A CEYDActivity object is created only to run its script engine in
                        // service and silent mode. initialize and appContext must be set before
                        // prepare.
                        final CEYDActivity activity = new CEYDActivity();
                        CEYDActivity.appContext = getApplicationContext();
                        activity.serviceMode = true;
                        activity.silentMode = true;
                        CEYDActivity.initialize(getApplicationContext());

                        activity.prepare(new CThreadListener() {
                            @Override
                            public void onUpdate() {
                                activity.queryState = 0;
                                activity.resetState();

                                // The command runs wrapped in a RET script directive. The response
                                // is handled in the nested listener once the script finishes.
                                activity.runScript(new String[]{"{!RET " + voiceCommand + "!}"}, new CThreadListener() {
                                    @Override
                                    public void onUpdate() {
                                        // The formatted response is HTML, so Jsoup turns it into
                                        // plain text and square brackets are removed. An empty
                                        // result becomes a fixed Turkish fallback reply.
                                        org.jsoup.nodes.Document doc = Jsoup.parse(activity.formatResponse(text));
                                        final String mainText = doc.text().replace("[", "").replace("]", "");
                                        final String dataString = (mainText.isEmpty()) ? "Bir cevabım yok" : mainText;

                                        // The toast, the volume change and the TTS start are
                                        // posted to the main looper. The volume is restored from
                                        // the stored "staVolume" value, and a value that does not
                                        // parse is printed and skipped.
                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                showToastMessage(getApplicationContext(), dataString, Toast.LENGTH_LONG);
                                                String storedVolume = CEYDActivity.readStoredValue(getApplicationContext(), "staVolume", true, false, false);
                                                if (!storedVolume.isEmpty()) {
                                                    try {
                                                        BluetoothAudio.setMusicVolume(Integer.parseInt(storedVolume));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                ttsSpeech = new TTSSpeech(getApplicationContext(), false, true, dataString, new CThreadListener() {
                                                    @Override
                                                    public void onUpdate() {
                                                        super.onUpdate();
                                                        restartListening();
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                            }
                        });
                        return true;
                    }
                }

                // Theme "3" is applied to the application context before CEYDActivity starts. The
                // other themes leave it unchanged.
                String prefTheme = CPreferences.getString("prefTheme", "1");

                int themeRes;

                if (prefTheme.equals("3")) {
                    themeRes = R.style.AlternateTheme;
                    getApplicationContext().setTheme(themeRes);
                }

                Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("prevactivity", "listenhotword");

                // A non-empty command goes as "paramstr". An empty one sends "emptyparamstr", so
                // CEYDActivity opens without a command.
                if (!voiceCommand.isEmpty())
                    intent.putExtra("paramstr", voiceCommand);
                else
                    intent.putExtra("emptyparamstr", voiceCommand);

                // The recognizer is released and the status shown before stopSelf, so the
                // microphone and volume are handed back before the activity starts.
                releaseRecognizer();
                updateNotificationStatus("Cevap hazırlanıyor.");
                stopSelf();
                getApplication().startActivity(intent);
                if (!prefBackgroundAnswer)
                    return true;
            }
            // Exactly "seslenince çalıştırma" or "kapat" turns background listening off. A bare
            // "kapat" has no leading space, so the " kapat" test above does not take it first.
            if (res.get(i).toLowerCase().equals("seslenince çalıştırma") || res.get(i).toLowerCase().equals("kapat")) {
                try {
                    CPreferences.putString("prefBackgroundListening", "");
                    stopService(new Intent(getApplicationContext(), ListenHotWordService.class));

                    return true;
                } catch (Exception e) {
                    if (listening)
                        listening = false;
                }

            }
            // In background-answer mode only the first alternative is checked. Every phrase passes
            // the test above in that mode.
            if (prefBackgroundAnswer)
                return false;
        }

        return false;
    }

    /**
     * Sets the small icon and accent colour on the service's own builder. The builder must already
     * exist, so callers create it first.
     */
    void applyNotificationIcon(int icon, int color) {
        notificationBuilder.setColor(getResources().getColor(color));
        notificationBuilder.setSmallIcon(icon);
    }

    /**
     * Updates the status text from the current music volume and then, unless the app reports being
     * resumed, queues MSG_STOP followed by MSG_START. Both are handled in order on one handler, so
     * the old session ends before the new one starts. In only-wake-word mode replyMessenger is
     * null and no message is sent.
     */
    void restartListening() {
        if (destroyed)
            return;

        new BluetoothAudio(getApplicationContext());
        int volume = BluetoothAudio.getCurrentVolume();

        // Volume above 0 selects one status string and 0 another. updateNotificationStatus leaves
        // the state at 0 or 5 when it completes, so the restart branch below is the usual one.
        try {
            if (volume > 0) {
                updateNotificationStatus(CEYDActivity.getResString(R.string.t8));
            }
            else {
                updateNotificationStatus(CEYDActivity.getResString(R.string.Q0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean appResumed = CEYDActivity.readStoredValue(getApplicationContext(), "isappresumed").equals("1");
        boolean clicked = false;
        // The "prefisappresumed" preference defaults to true and then overrides the stored flag,
        // so the resumed toast shows only when that preference is off.
        if (CPreferences.getBooleanSynced("prefisappresumed", true, false)) appResumed = false;

        if (appResumed)
        {
            showToast(getApplicationContext(), R.string.Zg, Toast.LENGTH_LONG);
        }
        else if (notificationState == 1 || notificationState == -1 || notificationState == 5 || notificationState == 0) {
            clicked = BluetoothAudio.isVolumeButtonClicked();
            // The restart is skipped only when the volume button was clicked, the volume is above
            // 0 and the beep preference is off. In that case a toast is shown outside
            // only-wake-word mode.
            if (!clicked || volume == 0 || recognizeBeepEnabled) {
                if (countdownActive) {
                    countdownActive = false;

                    try {
                        if (listenTimer != null)
                            listenTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Message msg = Message.obtain(null, MSG_STOP);

                    if (replyMessenger != null)
                        replyMessenger.send(msg);

                    // MSG_START goes out only when restartRequested is set. Without it, listening
                    // stays stopped after MSG_STOP.
                    if (restartRequested) {
                        msg = Message.obtain(null, MSG_START);
                        if (replyMessenger != null)
                            replyMessenger.send(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!onlyCeydaMode) {
                    showToast(getApplicationContext(), R.string.v8, Toast.LENGTH_LONG);
                }
            }
        } else {
            // Any other state, such as the initial -2, produces a toast with the state number
            // added to it.
            String toastText = CEYDActivity.getResString(R.string.y0) + Integer.toString(notificationState);
            showToastMessage(getApplicationContext(), toastText, Toast.LENGTH_LONG);
        }

        // Music is muted during continuous listening. This is skipped in only-wake-word mode, when
        // the beep preference is on, after a volume-button click, or when background listening is
        // off.
        if (!onlyCeydaMode && !recognizeBeepEnabled && !clicked && !backgroundListeningPref.isEmpty()) {
            new BluetoothAudio(getApplicationContext());
            BluetoothAudio.muteMusic();
        }
    }

    /**
     * Starts ModelLoadTask unless a load is already running. While stopping, it only updates the
     * status text.
     */
    void startModelLoading() {
        if (!stopping) {
            if (!modelLoading)
                new ModelLoadTask(this).execute();
        }
        else {
            updateNotificationStatus(CEYDActivity.getResString(R.string.Q0));
        }
    }

    /**
     * The duration is in milliseconds. It gives 200 ms for an AFTERONLYCEYDA start and 75 ms when
     * a partial result contains the wake word.
     */
    void vibrate(int milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and later the start goes through startForegroundService, posted on a handler. The
     * started service must then call startForeground, which onStartCommand does first. Nothing
     * starts once stopping is set.
     */
    void startServiceCompat(final Context context, final Intent intent) {
        if (!stopping) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new Handler().post(() -> context.startForegroundService(intent));
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 26 and later it creates the low-importance, silent, badge-free "default1" channel and
     * binds a new builder to it. Below 26 the builder has no channel. The builder is created only
     * when none exists, so an existing one keeps its settings.
     */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (notificationBuilder == null)
                notificationBuilder = new Notification.Builder(getApplicationContext());

            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "CEYD-A Algılama Servisi";
            String description = "Channel description";
            String id = "default1";
            int importance = NotificationManager.IMPORTANCE_LOW;
            notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
        }

        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (notificationBuilder == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder = new Notification.Builder(this,
        "default1");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the channel and the initial foreground notification before anything else, then
     * resolves the mode from preferences. After prepareListening it either sets up the platform
     * recognizer or loads the offline model on a background task. If prepareListening fails, the
     * media receiver and the recognizers are not set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel(getApplicationContext());
        destroyed = false;
        showInitialForegroundNotification();

        if (CEYDActivity.appContext == null)
            CEYDActivity.appContext = getApplicationContext();
        CEYDActivity.initialize(getApplicationContext());

        try {
            englishVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName
                    .contains("EN");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        new CPreferences(getApplicationContext());
        onlyCeydaMode = false;
        backgroundListeningPref = CPreferences.getStringSynced("prefBackgroundListening", "", false);
        String prefModeVal = CPreferences.getStringSynced("prefMode", "1", false);

        if (!backgroundListeningPref.isEmpty() && prefModeVal.equals("2"))
            backgroundListeningPref = "prefOnlyCeyda";

        backgroundMode = !backgroundListeningPref.isEmpty();

        if (backgroundListeningPref.equals("prefOnlyCeyda"))
            onlyCeydaMode = true;

        // The database is opened only outside only-wake-word mode. prepareListening reads the
        // stored wake-word name through it.
        if (!onlyCeydaMode)
            DatabaseManager.initializeInstance(new MySQLiteHelper(getApplicationContext()));

        // A null intent makes prepareListening run the microphone check in only-wake-word mode.
        if (!prepareListening(null))
            return;

        registerMediaButtonReceiver();

        // The platform recognizer is created here but only started by ServiceHandler on MSG_START,
        // which onStartCommand sends.
        if (!onlyCeydaMode) {
            if (CPreferences.getBooleanSynced("prefHSVolumeButton", false, false))
                setupBluetoothHeadset(getApplicationContext());

            speechListener = new SpeechRecognitionListener();
            speechRecognizer = createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(speechListener);

            recognizerIntent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");

            languageTag = englishVersion ? "en-US" : "tr-TR";

            recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, languageTag);
            recognizerIntent.putExtra("calling_package", getApplicationContext().getPackageName());
            recognizerIntent.putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (!android.speech.SpeechRecognizer.isRecognitionAvailable(this)) {
                showNoRecognizerNotification();
                return;
            }
        } else {
            // In offline mode the foreground notice is forced, and the microphone release and
            // model load run off the main thread.
            showForegroundNotification(true);
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground(Void... params) {
                    try {
                        releaseAudioRecord();
                        startModelLoading();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return e;
                    }
                }
            }.execute();
        }
    }

    /**
     * Sets stopping first, so notification methods called during teardown do not go foreground
     * again. Then it cancels the offline recognizer, unregisters the media receiver and frees the
     * microphone. Unless the user asked to stop, it detaches the foreground notice and posts the
     * "detection off" notice. The platform recognizer is released last.
     */
    @Override
    public void onDestroy() {
        stopping = true;

        if (kaldiRecognizer != null) {
            kaldiRecognizer.cancel();
            kaldiRecognizer = null;
        }

        modelLoading = false;
        destroyed = true;

        try {
            if (mediaButtonReceiver != null && MediaButtonIntentReceiver.mediaKeyHandled) {
                MediaButtonIntentReceiver.mediaKeyHandled = false;
                unregisterReceiver(mediaButtonReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        shutdown();

        if (!serviceStopRequested) {
            try {
                // Detached, so the notice outlives the service that posted it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    stopForeground(STOP_FOREGROUND_DETACH);
                showHotwordNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        releaseRecognizer();
        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        String test = "onerr:" + e.getMessage();
    }

    /**
     * Handles Kaldi partial hypotheses, which are JSON objects with a "partial" key. Text that
     * cannot be parsed becomes empty and matches nothing.
     */
    @Override
    public void onPartialResult(String hypothesis) {
        String text;
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = (JSONObject)parser.parse(hypothesis);
            if (json != null)
                text = json.get("partial").toString();
            else
                text = "";
        } catch (Exception e) {
            text = "";
        }

        if (!text.isEmpty()) {
            String logText = "par:" + text;
        }

        // A hit is one of the listed near-forms exactly, or any text containing wakeWordLower when
        // that word is not blank. The blank check matters because every string contains the empty
        // string.
        if (text.equals("şeyda") || text.equals("çayda") || text.equals("köyda") ||
                text.equals("şeyde") || text.equals("köyde") || text.equals("şeyden") ||
                text.equals("key ile") || text.equals("chicago") || text.equals("çayla") ||
                text.equals("cc da") || text.equals("htc da") || text.equals("htc") || text.equals("pc de") || text.contains(wakeWordLower) && !wakeWordLower.trim().isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("emptyparamstr", "");
            intent.putExtra("start", "home");
            intent.putExtra("prevactivity", "listenhotword");

            if (kaldiRecognizer != null) {
                kaldiRecognizer.cancel();
                kaldiRecognizer = null;
            }

            // Clearing modelLoading lets a later start load the model again.
            modelLoading = false;

            // In background-only mode listenForCommand restarts the service for the command, and
            // the activity is not opened.
            if (listenForCommand())
                return;

            // The service is stopped before CEYDActivity starts, so onDestroy frees the microphone
            // for the activity.
            stopSelf();

            getApplication().
                    startActivity(intent);
        }
    }

    /**
     * Same flow as onPartialResult for final hypotheses, read from the "text" key. The list adds
     * "sevda" and four "hey" forms, so "hey köyde" triggers only on a final result.
     */
    @Override
    public void onResult(String hypothesis) {
        String text;
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = (JSONObject)parser.parse(hypothesis);
            if (json != null)
                text = json.get("text").toString();
            else
                text = "";
        } catch (Exception e) {
            text = "";
        }

        if (!text.isEmpty()) {
            String logText = "par:" + text;
        }

        if (text.equals("şeyda") || text.equals("çayda") || text.equals("köyda") || text.equals("sevda") ||
                text.equals("şeyde") || text.equals("köyde") || text.equals("şeyden") ||
                text.equals("key ile") || text.equals("chicago") || text.equals("çayla") ||
                text.equals("cc da") || text.equals("htc da") || text.equals("htc") || text.equals("pc de") || text.equals("hey çayda") || text.equals("hey pc de") || text.equals("hey şeyda") || text.equals("hey köyde") || text.contains(wakeWordLower) && !wakeWordLower.trim().isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("emptyparamstr", "");
            intent.putExtra("start", "home");
            intent.putExtra("prevactivity", "listenhotword");

            if (kaldiRecognizer != null) {
                kaldiRecognizer.cancel();
                kaldiRecognizer = null;
            }

            modelLoading = false;

            if (listenForCommand())
                return;

            stopSelf();

            getApplication().
                    startActivity(intent);
        }
    }

    /**
     * After an offline hit in background-answer mode the app stays closed: the service starts
     * itself again with AFTERONLYCEYDA, so the platform recognizer takes the command.
     */
    private boolean listenForCommand() {
        if (!onlyBackgroundEnabled)
            return false;
        Intent intent = new Intent(getApplicationContext(), ListenHotWordService.class);
        intent.putExtra("AFTERONLYCEYDA", true);
        startServiceCompat(getApplicationContext(), intent);
        return true;
    }

    /**
     * Starts or stops listening for each start request. Every branch calls
     * showInitialForegroundNotification first, so a foreground start meets its startForeground
     * deadline. START_STICKY_COMPATIBILITY is returned on every path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStopRequested = false;

        boolean notRegistered;
        try {
            // A stored "staRegisteredGoogle" value of "0" counts as unregistered. If the read
            // fails, the service assumes it is registered.
            notRegistered = CEYDActivity.readStoredValue(getApplicationContext(), "staRegisteredGoogle").equals("0");
        } catch (Exception e) {
            e.printStackTrace();
            notRegistered = false;
        }

        // The stop branch runs only for intents that carry an action. It runs for the
        // notification's Close action, or for any action while unregistered.
        if (intent != null && intent.getAction() != null && (actionStopService.equals(intent.getAction()) || notRegistered)) {
            showInitialForegroundNotification();
            CPreferences.putString("prefBackgroundListening", "");

            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null)
                notificationManager.cancel(notificationId);

            serviceStopRequested = true;
            stopSelf();
        } else {
            showInitialForegroundNotification();

            if (!prepareListening(intent))
                return START_STICKY_COMPATIBILITY;

            // An empty background preference means listening is off, so only the "detection off"
            // notice is shown.
            if (!backgroundListeningPref.isEmpty()) {
                if (!onlyCeydaMode) {
                    boolean recognitionAvailable = android.speech.SpeechRecognizer.isRecognitionAvailable(this);
                    if (!recognitionAvailable)
                        return START_STICKY_COMPATIBILITY;

                    // Created once and kept, so all later messages reach the same ServiceHandler.
                    if (replyMessenger == null)
                        replyMessenger = new Messenger(new ServiceHandler(this, getApplicationContext()));

                    try {
                        Bundle bundle = null;
                        if (intent != null)
                            bundle = intent.getExtras();

                        if (bundle != null) {
                            // An "ONLYCHECK" extra refreshes state and notifications without
                            // sending MSG_START.
                            recognitionAvailable = !bundle.containsKey("ONLYCHECK");

                            // A missing "VOLUMEOFF" key is read as an empty string. Anything but
                            // "1" mutes music, subject to the other conditions.
                            String volumeOff = (String) (bundle.containsKey("VOLUMEOFF") ? bundle.get("VOLUMEOFF") : "");

                            if (volumeOff != null && !volumeOff.equals("1") && !recognizeBeepEnabled && recognitionAvailable
                                    && !afterOnlyCeyda && !onlyCeydaMode && !backgroundListeningPref.isEmpty()) {
                                new BluetoothAudio(getApplicationContext());
                                BluetoothAudio.muteMusic();
                            }

                            if (notificationBuilder == null)
                                notificationBuilder = new Notification.Builder(this);

                            // VOLUMEOFF "1" outside offline mode sets volumeMode to 1 and shows
                            // the listening notice. Any other value resets volumeMode to 0.
                            if (bundle.size() > 0 && volumeOff != null && volumeOff.equals("1")) {
                                if (!onlyCeydaMode) {
                                    volumeMode = 1;
                                    applyNotificationIcon(R.drawable.S9, R.color.E3);
                                    showListeningNotification(false);
                                } else {
                                    volumeMode = 0;
                                }
                            } else {
                                volumeMode = 0;
                                applyNotificationIcon(R.drawable.P9, R.color.F3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    new BluetoothAudio(getApplicationContext());

                    // While the listening or foreground notice is shown, the running session is
                    // stopped and recognizing cleared, so the MSG_START below is not ignored.
                    if (notificationState == 1 || notificationState == 0) {
                        if (speechRecognizer != null) {
                            if (recognitionAvailable)
                                speechRecognizer.stopListening();
                            recognizing = false;
                        }
                    }

                    try {
                        // When listening is not allowed, an idle notice with default texts is
                        // posted and no start is sent.
                        if (!com.pellatro.lib.CUtility.canStartListening(getApplicationContext())) {
                            showNotification("", "");
                            return START_STICKY_COMPATIBILITY;
                        }

                        Message message = new Message();
                        message.what = MSG_START;
                        if (recognitionAvailable)
                            replyMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!com.pellatro.lib.CUtility.canStartListening(getApplicationContext())) {
                        showNotification("", "");
                        return START_STICKY_COMPATIBILITY;
                    }

                    // startFlag is 0 only when the extras hold "ONLYCHECK". The condition below
                    // therefore starts the model load unless the intent has extras that include
                    // ONLYCHECK.
                    int startFlag = intent != null && intent.getExtras() != null && intent.getExtras().containsKey("ONLYCHECK")
                            ? 0 : 1;

                    if (intent == null || intent.getExtras() == null || intent.getExtras() != null && startFlag != 0) {
                        showForegroundNotification(true);
                        new AsyncTask<Void, Void, Exception>() {
                            @Override
                            protected Exception doInBackground(Void... params) {
                                try {
                                    startModelLoading();
                                    return null;
                                } catch (Exception e) {
                                    return e;
                                }
                            }

                            @Override
                            protected void onPostExecute(Exception result) {
                            }
                        }.execute();
                    }
                }
            } else {
                showHotwordNotification();
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onTimeout() {

    }

    /**
     * Restores the music volume and frees the microphone when a client unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        try {
            new BluetoothAudio(getApplicationContext());
            BluetoothAudio.restoreMusicVolume();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        shutdown();
        return super.onUnbind(intent);
    }

    /**
     * Shows a status line above the reactivation hint and sets the state to 5. It returns early in
     * states 5 and 0. For example, from state 1 the first status is posted, and later ones are
     * ignored until another method changes the state.
     */
    void updateNotificationStatus(String status) {
        if (notificationState == 5 || notificationState == 0)
            return;

        if (notificationBuilder == null)
            notificationBuilder = new Notification.Builder(this);

        // The branches differ only in the icon: state -1 uses the idle icon, and the others use
        // the listening one.
        if (notificationState == -1)
        {
            applyNotificationIcon(R.drawable.U9, R.color.E3);

            String title = CEYDActivity.getLocalizedStringOrDefault("HEY CEYD-A algılaması kapalı", R.string.Ne).replace("HEY CEYD-A", wakeWord);

            if (!backgroundListeningPref.isEmpty() && !onlyCeydaMode) {
                title = CEYDActivity.getResString(R.string.Me);
            }

            notificationBuilder.setContentTitle(title);

            notificationBuilder.setStyle(new Notification.BigTextStyle()
                    .bigText(status + " " + CEYDActivity.getLocalizedStringOrDefault("Sesli aktivasyonu " +
                            "tekrar aktive etmek için TIKLAYINIZ.\\nBu uyarıyı bir daha " +
                            "göstermemek için CEYD-A ayarlarından Bildiri Çubuğu işaretini" +
                            " kapatınız.", R.string.Qe)));

        }
        else
        {
            applyNotificationIcon(R.drawable.R9, R.color.E3);

            String title = CEYDActivity.getLocalizedStringOrDefault("HEY CEYD-A algılaması kapalı", R.string.Ne).replace("HEY CEYD-A", wakeWord);

            if (!backgroundListeningPref.isEmpty() && !onlyCeydaMode)
                title = CEYDActivity.getResString(R.string.Me);

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setStyle(new Notification.BigTextStyle()
                    .bigText(status + " " + CEYDActivity.getLocalizedStringOrDefault("Sesli aktivasyonu " +
                            "tekrar aktive etmek için TIKLAYINIZ.\\nBu uyarıyı bir daha " +
                            "göstermemek için CEYD-A ayarlarından Bildiri Çubuğu işaretini" +
                            " kapatınız.", R.string.Qe)));
        }

        notification = notificationBuilder.build();
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        if (contentIntentPending == null) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("prevactivity", "listenhotwordservice");
            intent.putExtra("start", "enable_hotword");

            contentIntentPending = PendingIntent.getActivity(getApplicationContext(), ListenHotWordService.notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        notification.contentIntent = contentIntentPending;

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

        if (!stopping && com.pellatro.lib.CUtility.canShowNotification(getApplicationContext()) && notificationBarEnabled) {
            try {
                startForeground(notificationId, notification);
                notificationManager.notify(notificationId, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        notificationState = 5;
    }

    /**
     * Posts an idle or error notice and sets the state to -1. An empty title or text is replaced
     * by default resources, so callers pass "" to get the standard wording.
     */
    void showNotification(String title, String text) {

        if (notificationBuilder == null)
            notificationBuilder = new Notification.Builder(this);

        applyNotificationIcon(R.drawable.U9, R.color.E3);

        String defTitle = CEYDActivity.getResString(R.string.Ke);

        if (onlyCeydaMode) {
            defTitle = CEYDActivity.getResString(R.string.Le).replace("HEY CEYD-A", wakeWord);
        }

        if (title.isEmpty())
            title = defTitle;

        notificationBuilder.setContentTitle(title);

        notificationBuilder.setStyle(new Notification.BigTextStyle()
                .bigText((text.isEmpty()) ? CEYDActivity.getResString(R.string.K4) : text));
        notification = notificationBuilder.build();
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

        if (contentIntentPending == null) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("start", "disable_hotword");
            intent.putExtra("prevactivity", "listenhotwordservice");
            contentIntentPending = PendingIntent.getActivity(
                    getApplicationContext(), notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        notification.contentIntent = contentIntentPending;

        if (!stopping && notificationBarEnabled && com.pellatro.lib.CUtility.canShowNotification(getApplicationContext())) {
            try {
                startForeground(notificationId, notification);
                notificationManager.notify(notificationId, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        notificationState = -1;
    }

    /**
     * Posts the main "listening for the wake word" notice and goes foreground, unless the state is
     * already 1 and ignoreState is false. It sets the state to 1 and clears notificationShown, so
     * a later showHotwordNotification posts again. When notifications are not allowed, it only
     * records state 1.
     */
    @SuppressLint("InlinedApi")
    void showForegroundNotification(boolean ignoreState) {
        if (notificationState == 1 && !ignoreState)
            return;

        // notification disable mode
        if (!com.pellatro.lib.CUtility.canShowNotification(getApplicationContext())) {
            notificationState = 1;
            return;
        }

        notification = null;

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

        // Makes sure the builder exists, and on API 26 and later the channel too, before it is
        // used below.
        createNotificationChannel(getApplicationContext());

        if (contentIntentPending == null) {
            Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("start", "disable_hotword");
            intent.putExtra("prevactivity", "listenhotwordservice");
            contentIntentPending = PendingIntent.getActivity(
                    getApplicationContext(), notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        notificationBuilder.setContentIntent(contentIntentPending);

        applyNotificationIcon(R.drawable.P9, R.color.F3);

        String description = CEYDActivity.getResString(R.string.x6);
        // The wake word is capitalized into the description. For example, "ali" becomes "Ali" in
        // place of "CEYDA". Single-character words leave the text unchanged.
        if (!wakeWordLower.isEmpty()) {
            if (wakeWordLower.length() > 1)
                description = description.replace("CEYDA", wakeWordLower.substring(0, 1).toUpperCase() + wakeWordLower.substring(1));
        }

        // In offline mode a fixed Turkish description is used instead. volumeMode 1 then overrides
        // either text.
        if (onlyCeydaMode)
        {
            description = wakeWord + " dediğinizde ekranın ortasında mikrofon belirir. Algılaması için " + wakeWord + " sözünü tekrar etmeniz gerekebilir. Sonrasında mikrofon görünürken söylediklerinizi yorumlayıp cevap verir. Özelliği kapatmak için tıklayınız.";
        }

        if (volumeMode == 1) {
            description = CEYDActivity.getResString(R.string.u8);
        }

        String defTitle = CEYDActivity.getResString(R.string.Ke);
        if (onlyCeydaMode) {
            defTitle = CEYDActivity.getResString(R.string.Le).replace("HEY CEYD-A", wakeWord);
        }

        notificationBuilder.setContentTitle(defTitle);

        notificationBuilder.setStyle(new Notification.BigTextStyle()
                .bigText(description));
        notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        notification = notificationBuilder.build();

        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        // startForeground is called even when the bar preference hides the notice from notify.
        if (!stopping) {
            try {
                if (notificationBarEnabled)
                    notificationManager.notify(notificationId, notification);
                startForeground(notificationId, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        notificationState = 1;
        notificationShown = false;
    }

    /**
     * Instance form of showToast that uses the application context.
     */
    public void showToastLater(final int resId, final int duration) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(getApplicationContext(), resId, duration).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives platform recognizer callbacks. It tracks partial text and voice activity, stops a
     * session after a short silence, and passes results or errors to handleRecognitionResults and
     * restartListening.
     */
    class SpeechRecognitionListener implements android.speech.RecognitionListener {
        /**
         * Time in milliseconds of the last loud frame or partial result. onRmsChanged compares it
         * with silenceThresholdMs.
         */
        long lastVoiceTime;
        /**
         * Retry budget for network, server and no-match errors. It starts at 2 and is reset to 2
         * by onBeginningOfSpeech only once it is negative.
         */
        private int retry = 2;
        /**
         * Milliseconds of quiet after text has arrived before the session is stopped early.
         */
        long silenceThresholdMs = 350;
        /**
         * Set after an early stop so onRmsChanged does not call stopListening again. It is cleared
         * at the start of the next speech.
         */
        boolean rmsPaused = false;

        /**
         * On speech start, it shows the foreground notice, swaps the icon while the user talks and
         * cancels the no-speech timer.
         */
        @Override
        public void onBeginningOfSpeech() {
            rmsPaused = false;

            showForegroundNotification(false);

            if (!stopping && notificationBuilder != null) {
                try {
                    if (notificationBarEnabled && com.pellatro.lib.CUtility.canShowNotification(getApplicationContext())) {
                        applyNotificationIcon(R.drawable.oa, R.color.F3);
                        try {
                            notification = notificationBuilder.build();
                            startForeground(notificationId, notification);
                            notificationManager.notify(notificationId, notification);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (countdownActive) {
                countdownActive = false;

                if (listenTimer != null)
                    listenTimer.cancel();
            }
            if (retry < 0)
                retry = 2;
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            if (listening) {
                listening = false;
            }

            // An error after partial text counts as a result: the last partial is handled as if
            // final, and then listening restarts, as after onResults, unless it was taken.
            if (lastResult != null && !lastResult.isEmpty()) {
                ArrayList<String> array = new ArrayList<String>(1);
                array.add(lastResult);
                lastResult = "";

                boolean result = handleRecognitionResults(array);

                if (speechRecognizer != null)
                    speechRecognizer.stopListening();
                recognizing = false;
                if (!result)
                    restartListening();
                return;
            }

            lastResult = "";

            // These three errors use up the retry budget. Any other error shows a status line
            // instead.
            if (error == android.speech.SpeechRecognizer.ERROR_NETWORK ||
                    error == android.speech.SpeechRecognizer.ERROR_SERVER ||
                    error == android.speech.SpeechRecognizer.ERROR_NO_MATCH) {

                retry--;
                recognizing = false;
            }
            else {

                recognizing = false;
                updateNotificationStatus(CEYDActivity.getResString(R.string.m3));
            }

            recognizing = false;

            // After an AFTERONLYCEYDA start with retries left, the session is stopped and
            // restartListening below tries again. For example, retry goes from 2 to 1 on the first
            // network error.
            if (afterOnlyCeyda && retry > 0) {
                if (speechRecognizer != null)
                    speechRecognizer.stopListening();
                recognizing = false;
            } else {
                // With the budget used up after AFTERONLYCEYDA, the service restarts without the
                // extra and returns to offline wake-word mode.
                if (afterOnlyCeyda) {
                    Intent intent = new Intent(getApplicationContext(), ListenHotWordService.class);
                    startServiceCompat(getApplicationContext(), intent);
                    return;
                }
                // In continuous mode retry keeps falling. After 52 such errors without a speech
                // start that resets it, the idle notice is shown and listening is not restarted.
                if (retry <= -50) {
                    showNotification("", "");
                    return;
                }
            }

            restartListening();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        /**
         * Handles partial results. It records the first stable result and the first unstable
         * fragment in lastResult, updates the change time, and vibrates once for each new partial
         * that names the wake word. In offline mode partials are passed on directly.
         */
        @Override
        public void onPartialResults(Bundle results) {
            if (stopping)
                return;

            lastVoiceTime = System.currentTimeMillis();
            currentTimeSeconds = Calendar.getInstance().getTimeInMillis() / 1000;

            if (results == null) {
                return;
            }

            if (results.containsKey(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)) {
                List<String> res = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                List<String> unstableText = results.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
                // For example, results ["ceyda saat"] with unstable [" kaç"] leave lastResult as
                // "ceyda saat kaç".
                lastResult = "";

                if (res != null) {
                    for (String str : res) {
                        lastResult = str;
                        if (!str.isEmpty() || lastChangeTime == 0) {
                            if (!previousResult.equals(lastResult)) {
                                lastChangeTime = currentTimeSeconds;
                            }
                            previousResult = lastResult;
                        }
                        break;
                    }

                    if (!lastResult.isEmpty())
                        if (!previousPartial.equals(lastResult)) {
                            if (notificationBarEnabled)
                                if (afterOnlyCeyda || lastResult.toLowerCase().contains(
                                        wakeWordLower) || lastResult.toLowerCase().contains(
                                        "ceyda")) {
                                    vibrate(75);
                                }
                            previousPartial = lastResult;
                        }
                }

                if (unstableText != null) {
                    for (String str : unstableText) {
                        lastResult += str;
                        break;
                    }
                    if (!lastResult.isEmpty() || lastChangeTime == 0) {
                        if (!previousResult.equals(lastResult)) {
                            lastChangeTime = currentTimeSeconds;
                        }
                        previousResult = lastResult;
                    }
                }

                // onResults returns at once in offline mode, so partials are the only path to
                // handleRecognitionResults here. Only the stable-result branch reloads the model
                // afterwards.
                if (onlyCeydaMode) {
                    if (unstableText != null && unstableText.size() > 0) {
                        if (!unstableText.get(0).isEmpty()) {
                            handleRecognitionResults(unstableText);
                        }
                    } else if (res != null && res.size() > 0) {
                        if (!res.get(0).isEmpty()) {
                            handleRecognitionResults(res);

                            startModelLoading();
                        }
                    }
                }
            }
        }

        /**
         * Starts the five-second timer and forces the foreground notice each time the recognizer
         * is ready.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
            countdownActive = true;
            listenTimer.start();
            showForegroundNotification(true);
        }

        /**
         * Passes final results to handleRecognitionResults and restarts listening when that call
         * did not take the phrase.
         */
        @Override
        public void onResults(Bundle results) {
            if (onlyCeydaMode) return;

            List<String> res = results
                    .getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);

            boolean result = handleRecognitionResults(res);

            if (!result) {
                restartListening();
            }
        }

        /**
         * Frames above 4 dB count as voice. For example, with text present and the last voice at
         * 1000 ms, a frame at 1400 ms exceeds 1000 + 350 and stops the session, so results come
         * without waiting for the recognizer's own end of speech.
         */
        @Override
        public void onRmsChanged(float rmsdB) {
            if (rmsPaused)
                return;

            if (rmsdB > 4) {
                lastVoiceTime = System.currentTimeMillis();
            }

            // Stop once there is text and the voice has been silent for the threshold
            if (!lastResult.isEmpty() && lastVoiceTime != 0 && System.currentTimeMillis() > lastVoiceTime + silenceThresholdMs) {
                if (speechRecognizer != null)
                {
                    speechRecognizer.stopListening();
                    rmsPaused = true;
                }
            }

            // currentTimeSeconds only changes in onPartialResults, so lastChangeTime is pulled
            // forward after more than two seconds without a change.
            long now = currentTimeSeconds;
            if (now - lastChangeTime > 2) {
                lastChangeTime = now;
            }
        }
    }

    /**
     * Main-thread handler that starts and stops platform listening for the service. It holds the
     * service weakly, so queued messages do not keep a destroyed service alive. Every message is
     * ignored in offline mode.
     */
    static class ServiceHandler extends Handler {

        private final WeakReference<ListenHotWordService> service;
        private final Context appContext;

        ServiceHandler(ListenHotWordService service, Context context) {
            this.service = new WeakReference<>(service);
            this.appContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!onlyCeydaMode) {
                new BluetoothAudio(appContext);

                ListenHotWordService hotWordService = service.get();

                switch (msg.what) {
                    case MSG_START:
                        try {
                            // A start while background listening is off stops the service instead.
                            if (!backgroundMode) {
                                hotWordService.stopSelf();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listening = true;

                        // A duplicate start during an active session is ignored, so callers must
                        // clear recognizing first, as MSG_STOP does.
                        if (hotWordService.recognizing)
                            break;

                        // A new recognizer is created for each session and given the shared static
                        // listener.
                        try {
                            if (hotWordService.speechRecognizer != null) {
                                hotWordService.speechRecognizer.destroy();

                                hotWordService.speechRecognizer = null;
                                hotWordService.recognizing = false;
                            }

                            if (hotWordService.speechRecognizer == null) {
                                hotWordService.speechRecognizer = createSpeechRecognizer(hotWordService);
                            }

                            hotWordService.speechRecognizer.setRecognitionListener(speechListener);

                            // Headset voice recognition is started on the first bonded device that
                            // accepts it. A missing BLUETOOTH_CONNECT permission ends the handler
                            // before listening starts.
                            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                Set<BluetoothDevice> devices = bondedDevices;

                                if (devices != null) {
                                    for (BluetoothDevice device : devices) {
                                        if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        if (headset != null && headset.startVoiceRecognition(device))
                                            break;
                                    }
                                }
                            }

                            // recognizing is set even when destroyed skipped startListening, so
                            // later starts are ignored.
                            if (hotWordService.speechRecognizer != null &&
                                    speechListener != null) {
                                if (!destroyed)
                                    hotWordService.speechRecognizer.startListening(hotWordService.recognizerIntent);

                                hotWordService.recognizing = true;
                            }
                        } catch (Exception e) {
                            // On failure during an active start, the idle notice is shown and both
                            // flags are cleared.
                            if (listening) {
                                showIdleNotification(appContext);
                                listening = false;
                                hotWordService.recognizing = false;
                                e.printStackTrace();
                            }
                        }
                        break;

                    // Clears the flags so the next MSG_START is accepted, then stops headset voice
                    // recognition on the first bonded device that accepts it.
                    case MSG_STOP:
                        if (listening)
                            listening = false;
                        if (hotWordService != null)
                            hotWordService.recognizing = false;

                        if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled()) {
                            Set<BluetoothDevice> devices = bondedDevices;

                            if (devices != null) {
                                for (BluetoothDevice device : devices) {
                                    if (device != null) {
                                        if (headset != null && headset.stopVoiceRecognition(device))
                                            return;
                                    }
                                }
                                return;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Loads the offline model on a background thread, then starts offline listening on the main
     * thread.
     */
    private static class ModelLoadTask extends AsyncTask<Void, Void, Exception> {

        WeakReference<ListenHotWordService> serviceReference;

        /**
         * modelLoading is set at construction, before execute, so startModelLoading refuses a
         * second task right away.
         */
        ModelLoadTask(ListenHotWordService service) {
            serviceReference = new WeakReference<>(service);
            modelLoading = true;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Assets copies the bundled files to storage and returns their folder. The model
                // is read from its "model-android" subfolder.
                Assets assets = new Assets(serviceReference.get());
                File assetDir = assets.syncAssets();
                String assetPath = assetDir.toString();
                if (serviceReference != null)
                    serviceReference.get().model = new Model(assetPath + "/model-android");
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        /**
         * Runs on the main thread. It plays the optional ready beep, queues a ready toast and
         * starts offline listening with the loaded model.
         */
        @Override
        protected void onPostExecute(Exception result) {
            if (serviceReference != null) {
                if (startupBeepEnabled) {
                    MediaPlayer startupBeep = MediaPlayer.create(serviceReference.get(), R.raw.c);
                    startupBeep.start();
                }

                ToastManager toastMgr = new ToastManager(serviceReference.get());
                toastMgr.enqueueToast("CEYD-A algılama için hazır.");

                serviceReference.get().startListening();
            }
        }
    }
}
