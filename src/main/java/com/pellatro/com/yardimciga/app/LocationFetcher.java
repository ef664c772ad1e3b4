/*
 * Runs on the UI thread to get one position fix for LocationStarter. It requests a single update
 * for SingleLocationListener, with a LocationUpdateRunnable check after 25 seconds. When the
 * starter waits, it also reads the provider's last known fix, stores speed and altitude, saves the
 * fix with SaveLocationTask and hands it to LocationQueryTask. On failure it notifies the user and
 * calls the shared listener's onUpdate at most once, guarded by its done flag. If no place name is
 * known, the current location falls back to the MYLOCATION setting or the activity default.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

class LocationFetcher implements Runnable {
    final LocationStarter starter;
    final String provider;
    final LocationManager manager;
    final LocationListener listener;

    LocationFetcher(final LocationStarter starter, final String provider, final LocationManager manager, final LocationListener listener) {
        this.starter = starter;
        this.provider = provider;
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * Scans every enabled provider and keeps the last known fix with the smallest accuracy radius,
     * so fixes of 30 m and 12 m give the 12 m one. Returns null when no provider has a fix.
     */
    final Location getBestLastKnownLocation() {
        final LocationManager manager = (LocationManager)this.starter.activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        for (final String provider : manager.getProviders(true)) {
            final Location lastKnownLocation = manager.getLastKnownLocation(provider);
            if (lastKnownLocation != null && (bestLocation == null || lastKnownLocation.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = lastKnownLocation;
            }
        }
        return bestLocation;
    }

    /**
     * A single update is requested unless the starter waits, or whenever the activity always wants
     * updates. awaitingLocationUpdate is set first so SingleLocationListener accepts the reply.
     * The calling thread's looper, the UI thread here, receives both the update and the delayed
     * check.
     */
    private void requestLocation(final String provider, final int accuracy, final Location[] locations) {
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        if (!this.starter.wait || this.starter.activity.alwaysRequestUpdates) {
            final Looper myLooper = Looper.myLooper();
            this.starter.activity.awaitingLocationUpdate = true;
            this.manager.requestSingleUpdate(provider, this.listener, myLooper);
            new Handler(myLooper).postDelayed(new LocationUpdateRunnable(this, locations), 25000L);
        }
        if (this.starter.wait) {
            locations[0] = this.manager.getLastKnownLocation(provider);
            if ((locations.length > 0) && (locations[0] != null)) {
                // getSpeed is in metres per second, so multiplying by 3.6 gives km/h: 5 m/s
                // becomes 18 km/h.
                CEYDActivity.currentSpeed = (float)(locations[0].getSpeed() * 3.6);
                CEYDActivity.currentAltitude = locations[0].getAltitude();
                new SaveLocationTask(this, locations).execute();
            }
        }
    }

    @Override
    public void run() {
        // One-element holder through which requestLocation hands the last known fix back to run.
        final Location[] locations = {null};
        try {
            if (locations[0] == null) {
                this.requestLocation(this.provider, Criteria.ACCURACY_FINE, locations);
            }
            // Without wait, the result arrives later through SingleLocationListener, so run ends
            // here.
            if (!this.starter.wait) {
                return;
            }
            if (locations[0] == null) {
                return;
            }
            try {
                new LocationQueryTask(this).execute(locations[0]);
                return;
            }
            catch (final Exception ex) {
                this.starter.activity.showNotification(AppStrings.titlePrefix + AppStrings.titleSuffix, CEYDActivity.getResString(R.string.t7), true);
                if (!this.starter.listener.done) {
                    this.starter.listener.onUpdate();
                }
                this.starter.listener.done = true;
                return;
            }
        }
        catch (final SecurityException ex2) {
            // Location permission is missing
            try {
                this.starter.activity.showMessage("Yer tespiti i\u00e7in CEYD-A ya Konum \u0130zni verilmemi\u015f olabilir. L\u00fctfen gerekli izinleri ayarlardan veriniz.", false, true, false, false, false, "");
                this.starter.activity.runOnUiThread(new LocationRetryRunnable(this));
            }
            catch (final Exception ex3) {
                ex3.printStackTrace();
            }
            // counter is set to -1 before onUpdate so the caller can tell this permission failure
            // apart from a normal result.
            this.starter.listener.counter = -1;
            if (!this.starter.listener.done) {
                this.starter.listener.onUpdate();
            }
            this.starter.listener.done = true;
            return;
        }
        catch (final Exception ex) {
            // handled by the fallback below
        }
        // Reached only when requestLocation threw something other than SecurityException;
        // locations[0] may already hold the last known fix.
        if (locations[0] != null) {
            try {
                new LocationFixTask(this).execute(locations[0]);
            }
            catch (final Exception ex5) {
                this.starter.activity.showNotification(AppStrings.titlePrefix + AppStrings.titleSuffix, CEYDActivity.getResString(R.string.t7), true);
                if (!this.starter.listener.done) {
                    this.starter.listener.onUpdate();
                }
                this.starter.listener.done = true;
            }
        }
        else {
            if (!this.starter.listener.done) {
                this.starter.listener.onUpdate();
            }
            this.starter.listener.done = true;
        }
        // With no resolved place name, use MYLOCATION or else the activity default, and show a
        // notice only when the setting is empty.
        if (CEYDActivity.currentLocation.name.isEmpty()) {
            CEYDActivity.currentLocation.name = ((this.starter.activity.getSetting("MYLOCATION").isEmpty()) ? this.starter.activity.defaultLocation : this.starter.activity.getSetting("MYLOCATION"));
            CEYDActivity.currentLocation.title = ((this.starter.activity.getSetting("MYLOCATION").isEmpty()) ? this.starter.activity.defaultLocation : this.starter.activity.getSetting("MYLOCATION"));
            if (this.starter.activity.getSetting("MYLOCATION").isEmpty()) {
                this.starter.activity.showMessage(CEYDActivity.getResString(R.string.xh), false, true, false, false, false, "");
            }
        }
    }
}
