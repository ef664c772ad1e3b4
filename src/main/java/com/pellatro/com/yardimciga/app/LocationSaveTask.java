/*
 * Background task that turns the location held by a LocationUpdateRunnable into the shared
 * CEYDActivity.currentLocation and saves its coordinates. It then finishes the starter's request.
 * Unlike LocationFixTask, it sets $ADR only when the listener was not already done, and only after
 * onUpdate has run.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import org.json.JSONException;

class LocationSaveTask extends AsyncTask {
  final LocationUpdateRunnable update;

  LocationSaveTask(LocationUpdateRunnable update) {
    this.update = update;
  }

  @Override
  protected Object doInBackground(Object... params) {
      // The location is read from the runnable's shared array, not from params.
      // LocationUpdateRunnable starts this task only after seeing that slot non-null.
      String locLat = String.valueOf(update.locations[ 0].getLatitude());
      String locLng = String.valueOf(update.locations[ 0].getLongitude());

      try {

        // The address is looked up again when no location exists or the coordinates changed.
        if(CEYDActivity.addressLookup && (CEYDActivity.currentLocation == null ||
                CEYDActivity.currentLocation != null && (!CEYDActivity.currentLocation.path.equals(locLng) || !CEYDActivity.currentLocation.album.equals(locLat)))) {

          CEYDActivity.currentLocation = CEYDActivity.resolveLocation(update.fetcher.starter.activity.getApplicationContext(),
              locLat,
              locLng);

      }
        // Then the location gets the new coordinates, with album holding latitude and path holding
        // longitude; the address text is cleared when lookup is off.
        if(CEYDActivity.currentLocation != null) {
          CEYDActivity.currentLocation.album = locLat;
          CEYDActivity.currentLocation.path = locLng;
          if(!CEYDActivity.addressLookup) {
            CEYDActivity.currentLocation.artist = "";
          }
        }

        if(CEYDActivity.currentLocation!=null) {
        CEYDActivity.saveString("staCurrentLocationLatitude", CEYDActivity.currentLocation.album);
        CEYDActivity.saveString("staCurrentLocationLongitude", CEYDActivity.currentLocation.path);
        }

        } catch(JSONException e) {
        e.printStackTrace();
        }
      // $ADR is written after onUpdate returns, not before it.
      if(!update.fetcher.starter.listener.done) {
        update.fetcher.starter.listener.onUpdate();
        CEYDActivity.setVariable(String.valueOf(update.locations[ 0].getLatitude()) + ":" + String.valueOf(update.locations[ 0].getLongitude()), "$ADR");
      }
      update.fetcher.starter.listener.done = true;

    return null;
  }
}
