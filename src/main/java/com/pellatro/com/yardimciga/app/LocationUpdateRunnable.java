/*
 * Stops location updates, then, if the provider is enabled, fetches the best last known location.
 * With a location, it records speed and altitude and hands off to LocationSaveTask. With none, it
 * ends the request by notifying the starter's listener once.
 */
package com.pellatro.com.yardimciga.app;

import android.location.Location;

class LocationUpdateRunnable implements Runnable {
  final LocationFetcher fetcher;
  final Location[] locations;

  LocationUpdateRunnable(LocationFetcher fetcher, Location[] locations) {
    this.fetcher = fetcher;
    this.locations = locations;
  }

  @Override
  public void run() {

    try {
      if(fetcher.manager != null && fetcher.listener != null)
        fetcher.manager.removeUpdates(fetcher.listener);
    } catch(Exception e) {
      e.printStackTrace();
    }
    if(!fetcher.starter.activity.locationProviderEnabled)
      return;
    if(fetcher.manager != null)
      locations[ 0] = fetcher.getBestLastKnownLocation();
    if(!fetcher.starter.listener.done && locations.length > 0) {
      if(locations[ 0] != null) {
        // hız km/s olarak yalnızca yeterince doğru konumda alınır
        if(locations[ 0].getAccuracy() < 100) {
          // getSpeed is in metres per second, so multiplying by 3.6 gives km/h: 10 m/s becomes 36.
          CEYDActivity.currentSpeed = (float) (locations[ 0].getSpeed() * 3.6);
          CEYDActivity.currentAltitude = locations[ 0].getAltitude();
        } else {
          CEYDActivity.currentSpeed = 0;
          CEYDActivity.currentAltitude = 0;

        }

        new LocationSaveTask(this).execute();
      } else {
        if(!fetcher.starter.listener.done)
          fetcher.starter.listener.onUpdate();
        fetcher.starter.listener.done = true;
      }
    }
  }

}
