/*
 * Background task that records a new fix in the shared current location. When address lookup is on
 * and the coordinates changed, it resolves a fresh location object. It then writes latitude into
 * album and longitude into path, and clears artist, the field used as the address, when lookup is
 * off. Both coordinates are saved as strings.
 */
package com.pellatro.com.yardimciga.app;

import android.location.Location;
import android.os.AsyncTask;

import org.json.JSONException;

class SaveLocationTask extends AsyncTask {
    final LocationFetcher fetcher;
    final Location[] locations;

    SaveLocationTask(final LocationFetcher fetcher2, final Location[] locations2) {
        super();
        this.fetcher = fetcher2;
        this.locations = locations2;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        try {
            final String latitude = String.valueOf(this.locations[0].getLatitude());
            final String longitude = String.valueOf(this.locations[0].getLongitude());
            // Look the location up again only when the coordinates changed
            if ((CEYDActivity.addressLookup) && ((CEYDActivity.currentLocation == null) || ((CEYDActivity.currentLocation != null) && ((!CEYDActivity.currentLocation.path.equals(longitude)) || (!CEYDActivity.currentLocation.album.equals(latitude)))))) {
                CEYDActivity.currentLocation = CEYDActivity.resolveLocation(this.fetcher.starter.activity.getApplicationContext(), latitude, longitude);
            }
            if (CEYDActivity.currentLocation != null) {
                CEYDActivity.currentLocation.album = latitude;
                CEYDActivity.currentLocation.path = longitude;
                if (!CEYDActivity.addressLookup) {
                    CEYDActivity.currentLocation.artist = "";
                }
            }
            if (CEYDActivity.currentLocation != null) {
                CEYDActivity.saveString("staCurrentLocationLatitude", CEYDActivity.currentLocation.album);
                CEYDActivity.saveString("staCurrentLocationLongitude", CEYDActivity.currentLocation.path);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
