/*
 * Stand-in for the cloud speech SDK's synthesizer (org.ispeech, not served by any registry): it
 * speaks through the device's TextToSpeech and reports playback through SpeechSynthesisEvent.
 * Text handed over before the engine is ready waits for it.
 */
package org.ispeech;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechSynthesis {
    private static SpeechSynthesis instance;

    private final Context context;
    private TextToSpeech tts;
    private final List<String> waiting = new ArrayList<String>();
    private SpeechSynthesisEvent event;
    private boolean ready;
    private boolean playing;
    private boolean speakWhenSilent = true;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int connectionTimeout;
    private int utterances;

    private SpeechSynthesis(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        tts = new TextToSpeech(this.context, status -> {
            synchronized (this) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready) {
                    tts.setLanguage(new Locale("tr", "TR"));
                }
            }
            List<String> texts;
            synchronized (waiting) {
                texts = new ArrayList<String>(waiting);
                waiting.clear();
            }
            for (String text : texts) {
                if (ready) {
                    play(text);
                } else if (event != null) {
                    event.onPlayFailed(new Exception("speech engine not available"));
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (event != null) {
                    event.onPlayStart();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                playing = false;
                if (event != null) {
                    event.onPlaySuccessful();
                }
            }

            @Override
            public void onError(String utteranceId) {
                playing = false;
                if (event != null) {
                    event.onPlayFailed(new Exception("speech failed: " + utteranceId));
                }
            }
        });
    }

    /**
     * No API key is read or checked in this stub, so InvalidApiKeyException is never thrown here,
     * whereas the iSpeech SDK checks its key when it creates the instance.
     */
    public static synchronized SpeechSynthesis getInstance(Context context, Activity activity) throws InvalidApiKeyException {
        Context owner = activity != null ? activity : context;
        if (instance == null || instance.context != owner.getApplicationContext()) {
            instance = new SpeechSynthesis(owner);
        }
        return instance;
    }

    /** Only "speed" (-10..10) is understood: it sets the speech rate. */
    public void addOptionalCommand(String name, String value) {
        if ("speed".equals(name)) {
            try {
                tts.setSpeechRate(Math.max(0.1f, 1f + Integer.parseInt(value.trim()) / 10f));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /** English voices speak English, the others Turkish. */
    public void setVoiceType(String voice) {
        Locale locale = voice != null && voice.toLowerCase(Locale.US).contains("english") ? Locale.US : new Locale("tr", "TR");
        synchronized (this) {
            if (ready) {
                tts.setLanguage(locale);
            }
        }
    }

    public void setSpeakWhenSilent(boolean speak) {
        speakWhenSilent = speak;
    }

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setStreamType(int stream) {
        streamType = stream;
    }

    public void setSpeechSynthesisEvent(SpeechSynthesisEvent e) {
        event = e;
    }

    public void unregisterSpeechSynthesisEventListener(SpeechSynthesisEvent e) {
        if (event == e) {
            event = null;
        }
    }

    public void speak(String text) throws BusyException, NoNetworkException {
        if (playing) {
            throw new BusyException("already speaking");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NoNetworkException("no network");
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!speakWhenSilent && audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            if (event != null) {
                event.onPlayCanceled();
            }
            return;
        }
        playing = true;
        synchronized (this) {
            if (!ready) {
                synchronized (waiting) {
                    waiting.add(text);
                }
                return;
            }
        }
        play(text);
    }

    private void play(String text) {
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
        tts.speak(text, TextToSpeech.QUEUE_ADD, params, "ispeech" + (++utterances));
    }

    public void stop() {
        boolean was = playing;
        playing = false;
        tts.stop();
        if (was && event != null) {
            event.onPlayStopped();
        }
    }

    public void cancel() {
        boolean was = playing;
        playing = false;
        synchronized (waiting) {
            waiting.clear();
        }
        tts.stop();
        if (was && event != null) {
            event.onPlayCanceled();
        }
    }
}
