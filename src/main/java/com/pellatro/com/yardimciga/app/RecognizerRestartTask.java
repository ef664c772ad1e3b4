/*
 * Holds recognition results and the recoglistener that produced them. Its background thread only
 * posts a RecognizerRestartRunnable to the UI thread, where the recognizer is torn down and the
 * results are processed.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.util.ArrayList;

class RecognizerRestartTask extends AsyncTask {

    final ArrayList results;
    final CEYDActivity.recoglistener recognizer;

    RecognizerRestartTask(CEYDActivity.recoglistener recognizer, ArrayList results){
        super();
        this.recognizer = recognizer;
        this.results = results;
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        recognizer.activity.runOnUiThread(new RecognizerRestartRunnable(this));
        return null;
    }
}
