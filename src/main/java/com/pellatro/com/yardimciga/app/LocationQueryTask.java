package com.pellatro.com.yardimciga.app;

import android.location.Location;
import android.os.AsyncTask;

class LocationQueryTask extends AsyncTask {
  final LocationFetcher fetcher;

  LocationQueryTask(LocationFetcher fetcher) {
    this.fetcher = fetcher;
  }

  @Override
  protected Object doInBackground(Object... locations) {
    // Errors from onLocationFound are only logged; the listener is not notified here.
    try {
      fetcher.starter.activity
          .onLocationFound(fetcher.starter.force, (Location) locations[ 0], fetcher.starter.listener);
    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
