/*
 * Asks the fetcher's activity to request a location again, with both flags false.
 */
package com.pellatro.com.yardimciga.app;

class LocationRetryRunnable implements Runnable {
  final LocationFetcher fetcher;

  LocationRetryRunnable(LocationFetcher fetcher) {
    this.fetcher = fetcher;
  }

  @Override
  public void run() {
    fetcher.starter.activity.requestLocation(false, false);

  }

}
