package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

/**
 * Speaks the message it is started with (extras "message" and "type") without a dialog, then
 * closes; a cloud voice (extra "voice", engine "3" being the device's TextToSpeech) speaks through
 * CSpeech.
 */
public class CSpeechActivity extends Activity {
    TTSSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CEYDActivity.initialize(this);
        String message = getIntent().getStringExtra("message");
        if (message == null || message.trim().isEmpty()) {
            finish();
            return;
        }
        CThreadListener finished = new CThreadListener(false) {
            @Override
            public void onUpdate() {
                super.onUpdate();
                finish();
            }
        };
        String voice = getIntent().getStringExtra("voice");
        if (voice != null && !voice.isEmpty() && !voice.equals("3")) {
            new CSpeech().speakWithListener(this, voice, this, message, finished);
        } else {
            tts = new TTSSpeech(this, false, true, message, finished, new Locale("tr", "TR"));
        }
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }
}
