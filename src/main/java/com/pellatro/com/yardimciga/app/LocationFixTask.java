/*
 * Background task that takes a Location as its first argument, refreshes the shared
 * CEYDActivity.currentLocation and saves its coordinates. It then notifies the starter's listener.
 * An address is resolved again only when lookup is on and either there is no current location or
 * its stored coordinates differ, as strings, from the new ones. A JSONException is printed and
 * notification still happens.
 */
package com.pellatro.com.yardimciga.app;

import android.location.Location;
import android.os.AsyncTask;

import org.json.JSONException;

class LocationFixTask extends AsyncTask {
  final LocationFetcher fetcher;

  LocationFixTask(LocationFetcher fetcher) {
    this.fetcher = fetcher;
  }

  @Override
  protected Object doInBackground(Object... locations) {

    try {
      String locLat = String.valueOf(((Location) locations[ 0]).getLatitude());

      String locLng = String.valueOf(((Location) locations[ 0]).getLongitude());

      if(CEYDActivity.addressLookup && (CEYDActivity.currentLocation == null ||
              CEYDActivity.currentLocation != null && (!CEYDActivity.currentLocation.path.equals(locLng) || !CEYDActivity.currentLocation.album.equals(locLat)))) {

        CEYDActivity.currentLocation = CEYDActivity.resolveLocation(fetcher.starter.activity.getApplicationContext(),
            locLat,
            locLng);

      }

      if(CEYDActivity.currentLocation != null) {
        // album holds latitude and path holds longitude, the same fields compared above.
        CEYDActivity.currentLocation.album = locLat;
        CEYDActivity.currentLocation.path = locLng;
        if(!CEYDActivity.addressLookup) {
          CEYDActivity.currentLocation.artist = "";
        }
      }

      // $ADR is set to "lat:lng" from the raw doubles, e.g. "41.0:29.0", even when no location
      // could be resolved.
      CEYDActivity.setVariable(String.valueOf(((Location) locations[ 0]).getLatitude()) + ":" + String.valueOf(((Location) locations[ 0]).getLongitude()), "$ADR");

      if(CEYDActivity.currentLocation != null) {
        CEYDActivity.saveString("staCurrentLocationLatitude", CEYDActivity.currentLocation.album);
        CEYDActivity.saveString("staCurrentLocationLongitude", CEYDActivity.currentLocation.path);
      }

    } catch(JSONException e) {
      e.printStackTrace();
    }


    // done keeps a listener that is already finished from being updated again.
    if(!fetcher.starter.listener.done)
      fetcher.starter.listener.onUpdate();

    fetcher.starter.listener.done = true;

    return null;
  }
}
