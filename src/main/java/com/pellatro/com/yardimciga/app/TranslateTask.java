/*
 * Starts a dictionary translation of word in the background, with a progress message shown before
 * and hidden after. The result arrives through a TranslateListener, which keeps this task to reach
 * owner, word, term, listener and languageCode. Any exception thrown while starting the
 * translation shows a connection error message instead.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class TranslateTask extends AsyncTask {
    final CEYDActivity owner;
    final CThreadListener listener;
    final String languageCode;
    final String word;
    final String term;
    final String langCode;

    TranslateTask(CEYDActivity activity, String word, String langCode, String term, CThreadListener listener, String languageCode) {
        this.owner = activity;
        this.word = word;
        this.langCode = langCode;
        this.term = term;
        this.listener = listener;
        this.languageCode = languageCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        TranslateListener translateListener = new TranslateListener(this, false);
        try {
            // The word is trimmed and langCode upper-cased, e.g. "en" becomes "EN".
            this.owner.translate(this.word.trim(), "", "dictionary", this.langCode.toUpperCase(), false, "", translateListener);
        } catch (Exception e) {
            this.owner.showError("Çeviri için bağlandığım servise bağlantıda bir problem oluştu|Kusura bakma çeviri yapamadım, servise bağlanamadım");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        // Hides the progress shown in onPreExecute once doInBackground has returned.
        this.owner.hideProgress();
        super.onPostExecute(obj);
    }

    @Override
    protected void onPreExecute() {
        this.owner.showProgress("Çeviri hazırlanıyor.", false);
        super.onPreExecute();
    }
}
