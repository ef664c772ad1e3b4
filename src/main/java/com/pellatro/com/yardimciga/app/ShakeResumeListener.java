/*
 * Runs when the reply spoken after a shake finishes: clears both speaking flags and stores
 * "staIsShaked" as "1", which TTSSpeech.onInit checks before speaking.
 */
package com.pellatro.com.yardimciga.app;

class ShakeResumeListener extends CThreadListener {
    final ShakeStopListener stopListener;

    ShakeResumeListener(ShakeStopListener stopListener, boolean active) {
        super(active);
        this.stopListener = stopListener;
    }

    @Override
    public void onUpdate() {
    	stopListener.wasSpeaking[0] = false;
    	stopListener.speech.speaking = false;
    	CEYDActivity.saveString(stopListener.speech.context, "staIsShaked", "1");
    	super.onUpdate();
    }
}
