/*
 * Prepares and starts one round of speech listening on the activity. It returns early with a hint
 * and a dialog button when the hidden recognizer is unavailable. Otherwise it plays the start beep
 * as the mode flags require, warns when location is off, tries to route recognition through a
 * paired Bluetooth headset, and rebuilds the recognizer intent when needed. Finally it posts
 * VoiceListenRunnable, delayed by half a second when queued speech had to be stopped first.
 */
package com.pellatro.com.yardimciga.app;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.speech.RecognizerIntent;

import java.util.Iterator;

class SpeechRecognizerStarter
        implements Runnable {
    final CEYDActivity owner;
    final CThreadListener listener;

    SpeechRecognizerStarter(CEYDActivity ceydActivity, CThreadListener speechStarterCompleteListener) {
        this.listener = speechStarterCompleteListener;
        this.owner = ceydActivity;
    }

    @Override
    public void run() {
        // All four conditions must hold: not dictating, dialog hidden, listening, and recognizer
        // unavailable. In that case only the message is shown and nothing else runs.
        if (!owner.dictationMode && owner.hideRecognizerDialog && owner.isListening && !owner.isRecognizerAvailable()) {
            String tempText = "Dinlemeye geçmiyorsa Diyalog Kutusu seçebilirsiniz.<br><center><button class=\"btn  grey darken-1 transparent  waves-effect waves-light \" id=btngooglerecognize value=\""
                    + "" + "\">Diyalog Kutusu</button></center>";
            owner.showMessage(tempText, false, true, false, false, false, "");
            return;
        }

        owner.prepareListening();
        // Outside plain dictation, and when not paused, the beep plays if beeps are on and either
        // continuous keep-listening is off or recognizerState is 7. Plain dictation, meaning not
        // continuous, always beeps.
        if ((!owner.dictationMode || owner.continuousMode) && !owner.listeningPaused && ((!owner.continuousMode || !owner.keepListening) && owner.beepEnabled || (owner.recognizerState == 7 && owner.beepEnabled)))
            owner.playStartBeep();
        else if (owner.dictationMode && !owner.continuousMode)
            owner.playStartBeep();
        owner.setListeningIndicator(false);
        // With no recognizerIntent, the location warning, headset routing and intent setup are all
        // skipped, but listening is still posted below.
        if (owner.recognizerIntent != null) {
            // Exceptions from the location check are printed and do not stop listening.
            if (owner.locationCheckEnabled)
                try {
                    if (!owner.locationBlocked) {
                        LocationManager locationmanager = (LocationManager) owner.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsEnabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean networkEnabled = locationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (!gpsEnabled && !networkEnabled)
                            owner.showToast(R.string.u7, 0);
                    } else {
                        owner.showToast(R.string.Ah, 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            String previousLanguage = CEYDActivity.previousLanguage;
            // Tries paired devices in turn and stops at the first one for which
            // startVoiceRecognition returns true. With no headset proxy, every device is tried and
            // none succeeds.
            if (CEYDActivity.bluetoothAdapter != null && CEYDActivity.bluetoothAdapter.isEnabled() && CEYDActivity.pairedDevices != null) {
                Iterator<BluetoothDevice> iterator = CEYDActivity.pairedDevices.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    BluetoothDevice bluetoothdevice = iterator.next();
                    if (CEYDActivity.bluetoothHeadset != null && CEYDActivity.bluetoothHeadset.startVoiceRecognition(bluetoothdevice))
                        break;
                } while (true);
            }
            // The intent is rebuilt when it lacks a language model extra or speechLanguage differs
            // from previousLanguage. It asks for one result, with partial results following the
            // setting.
            if (!owner.recognizerIntent.hasExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL) || !CEYDActivity.speechLanguage.equals(previousLanguage)) {
                owner.recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                owner.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                owner.recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, CEYDActivity.speechLanguage);
                owner.recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, CEYDActivity.appContext.getPackageName());
                owner.recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                if (owner.partialResults)
                    owner.recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                else
                    owner.recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
            }
            // Dictation extras are added only when missing, so a reused intent keeps them and a
            // rebuilt intent gets them again.
            if (owner.dictationMode && !owner.recognizerIntent.hasExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS")) {
                owner.recognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 5000);
                owner.recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
            }
        }
        int delay = 0;
        // Waits 500 ms only if speech is queued, listening has not started, and either speaking
        // while listening is off or a headset is connected.
        if ((!owner.speakWhileListening || CEYDActivity.headsetConnected) && !owner.isListening && !owner.speechQueue.isEmpty()) {
            owner.stopSpeaking();
            delay = 500;
        }
        // new Handler() binds to the current thread's Looper, so run must execute on a thread that
        // has one.
        final Handler handler = new Handler();
        handler.postDelayed(new VoiceListenRunnable(this), delay);
    }
}
