/*
 * Reacts to a detected shake by showing a short toast and, if the given TTSSpeech is speaking,
 * stopping it and speaking a brief reply through a fresh TTSSpeech whose ShakeResumeListener
 * finishes the sequence. The one-element wasSpeaking array is shared with that resume listener,
 * which clears it.
 */
package com.pellatro.com.yardimciga.app;

import android.widget.Toast;

import com.github.tbouron.shakedetector.library.ShakeDetector;

class ShakeStopListener implements ShakeDetector.OnShakeListener {

    ShakeStopListener(TTSSpeech speech, boolean[] wasSpeaking) {
         this.speech = speech;
         this.wasSpeaking = wasSpeaking;
    }

    @Override
    public void OnShake() {
        try {
        	// Shaked by user.
        	Toast.makeText(speech.context, "Susmam için salladın beni!", Toast.LENGTH_SHORT).show();
        } catch (Exception e3) {
        	e3.printStackTrace();
        }
        try {
	        wasSpeaking[0] = false;
	        if (speech.speaking) {
	        	wasSpeaking[0] = true;
	            speech.stopSpeaking();
	            speech.speaking = false;
	        }
	        if (wasSpeaking[0]) {
				// The resume listener is built inactive, so the reply's TTSSpeech neither stops
				// nor restarts the shake detector.
				new TTSSpeech(speech.context, false, true,
		                "tamam tamam sustum", new ShakeResumeListener(this, false));
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    final boolean[] wasSpeaking;
    final TTSSpeech speech;
}
