/*
 * Handles the waiting dialog and keeps the speech text it was built with. On update it resets
 * speech and posts a DelayedCommandRunnable to run that text.
 */
package com.pellatro.com.yardimciga.app;

class WaitingMessageListener extends CThreadListener {

    final SpeechCommandListener parent;

    WaitingMessageListener(SpeechCommandListener parent, String text) {
        super(text);
        this.parent = parent;
    }

    @Override
    public void onUpdate() {

        parent.owner.resetSpeech();
        parent.owner.runOnUiThread(new DelayedCommandRunnable(this));

        super.onUpdate();
    }
}
