/*
 * Called when TTS speech ends: it clears the static speaking flag and resumes listening if the
 * SpeakMessageTask requested that.
 */
package com.pellatro.com.yardimciga.app;

class SpeakFinishedListener extends CThreadListener {

    final SpeakMessageTask task;

    SpeakFinishedListener(SpeakMessageTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onUpdate(){
        CEYDActivity.speaking = false;
        if (task.resumeAfter) task.activity.resumeListening(true);
        super.onUpdate();
    }
}
