/*
 * Holds the inputs for one weather request and starts it. doInBackground asks the owner to show a
 * searching status with a WeatherFetchStarter, which launches the actual fetch. onPostExecute
 * stops the owner's waiting state. The query object is shared with the fetch task, which may
 * change its day.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class WeatherLookupTask extends AsyncTask {
    final CEYDActivity owner;
    final ItemState item;
    final WeatherQuery query;
    final String category;
    final CThreadListener listener;

    WeatherLookupTask(CEYDActivity activity, ItemState itemState, WeatherQuery query, String category, CThreadListener listener) {
        this.owner = activity;
        this.item = itemState;
        this.query = query;
        this.category = category;
        this.listener = listener;
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        this.owner.showStatus(MessageType.extra + MessageType.normal, "Hava durumu aranıyor...", new WeatherFetchStarter(this), this.owner.voice, this.listener);
        return null;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.owner.stopWaiting();
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
