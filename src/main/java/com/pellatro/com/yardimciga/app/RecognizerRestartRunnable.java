/*
 * Runs on the UI thread for RecognizerRestartTask: it destroys and clears the shared static speech
 * recognizer, then passes the stored results to processResults with the activity's current
 * recognizer mode.
 */
package com.pellatro.com.yardimciga.app;

class RecognizerRestartRunnable implements Runnable {

    final RecognizerRestartTask task;

    RecognizerRestartRunnable(RecognizerRestartTask task){
        this.task = task;
    }

    @Override
    public void run() {
        if (CEYDActivity.speechRecognizer != null) {
            try {
                // A failure while destroying is only logged, and the reference is cleared either
                // way.
                CEYDActivity.speechRecognizer.destroy();
            } catch (Exception x) {
                x.printStackTrace();
            }
            CEYDActivity.speechRecognizer = null;
        }
        task.recognizer.activity.processResults(task.results, true, task.recognizer.activity.recognizerMode);
    }
}
