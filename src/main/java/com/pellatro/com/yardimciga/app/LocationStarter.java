/*
 * Picks a location provider and starts one fetch. If both GPS and network positioning are off, it
 * records that on the activity and, when no place is known yet, fills the current location from
 * the MYLOCATION setting or the default. It then asks for the best enabled provider for coarse,
 * free criteria, falling back to the first enabled one. Finally it posts a LocationFetcher with a
 * SingleLocationListener to the UI thread. The wait flag decides whether the fetcher also uses the
 * last known fix.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import java.util.Iterator;

class LocationStarter implements Runnable {
    final CEYDActivity activity;
    final boolean force;
    final CThreadListener listener;
    final boolean wait;

    LocationStarter(final CEYDActivity activity, final boolean force, final CThreadListener listener, final boolean wait) {
        this.activity = activity;
        this.force = force;
        this.listener = listener;
        this.wait = wait;
    }

    @Override
    public void run() {
        final LocationManager locationManager = (LocationManager)this.activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        this.activity.locationProviderEnabled = true;
        if (!gpsEnabled && !networkEnabled) {
            this.activity.locationProviderEnabled = false;
            if (CEYDActivity.currentLocation.name.isEmpty()) {
                if (this.activity.getSetting("MYLOCATION").isEmpty()) {
                    // prefLocServiceOff is saved only when there is no configured location to fall
                    // back on.
                    CEYDActivity.saveString("prefLocServiceOff", "1");
                }
                CEYDActivity.currentLocation.name = ((this.activity.getSetting("MYLOCATION").isEmpty()) ? this.activity.defaultLocation : this.activity.getSetting("MYLOCATION"));
                CEYDActivity.currentLocation.title = ((this.activity.getSetting("MYLOCATION").isEmpty()) ? this.activity.defaultLocation : this.activity.getSetting("MYLOCATION"));
                // Worst possible accuracy score, since this place comes from settings rather than
                // a fix.
                CEYDActivity.currentLocation.score = Double.MAX_VALUE;
                if (this.activity.getSetting("MYLOCATION").isEmpty()) {
                    this.activity.showMessage(CEYDActivity.getResString(R.string.xh), false, true, false, false, false, "");
                }
            }
        }
        final SingleLocationListener singleLocationListener = new SingleLocationListener(this);
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setCostAllowed(false);
        String provider = locationManager.getBestProvider(criteria, true);
        // provider stays null when no provider is enabled, and it is passed on unchanged.
        if (provider == null) {
            // fall back to the first enabled provider
            final Iterator<String> iterator = locationManager.getAllProviders().iterator();
            while (iterator.hasNext()) {
                final String candidate = iterator.next();
                if (locationManager.isProviderEnabled(candidate)) {
                    provider = candidate;
                    break;
                }
            }
        }
        this.activity.runOnUiThread(new LocationFetcher(this, provider, locationManager, singleLocationListener));
    }
}
