/*
 * Handles the single update requested by LocationFetcher. Updates are ignored unless the activity
 * is awaiting one. Otherwise it records accuracy, speed and altitude in shared state and passes
 * fixes more accurate than 100 m to onLocationFound. It then calls the caller's onUpdate at most
 * once, guarded by done, and saves the current coordinates; a null location shows an error
 * notification instead. Provider enable and disable events only update locationProviderEnabled.
 */
package com.pellatro.com.yardimciga.app;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class SingleLocationListener implements LocationListener {
    final LocationStarter starter;

    SingleLocationListener(final LocationStarter starter) {
        super();
        this.starter = starter;
    }

    @Override
    public void onLocationChanged(final Location location) {
        try {
            if (!this.starter.activity.awaitingLocationUpdate) {
                return;
            }
            // a check answered already (its last known fix) takes the fix but leaves the flag to the check still waiting
            this.starter.activity.awaitingLocationUpdate = this.starter.listener.done;
            // Stays Double.MAX_VALUE if reading the fix throws, so such a fix never reaches
            // onLocationFound.
            double score = Double.MAX_VALUE;
            try {
                CEYDActivity.currentLocation.score = location.getAccuracy();
                score = CEYDActivity.currentLocation.score;
                CEYDActivity.currentSpeed = (float) (location.getSpeed() * 3.6);
                // When the provider reports a speed of 0, the activity computes the speed from
                // this fix instead.
                if (CEYDActivity.currentSpeed == 0f) {
                    CEYDActivity.currentSpeed = CEYDActivity.calculateSpeed(location);
                }
                CEYDActivity.currentAltitude = location.getAltitude();
            }
            catch (final Exception ex3) {
                ex3.printStackTrace();
            }
            // Accuracy is a radius in metres: 35 m passes, while 150 m is dropped here but still
            // releases the caller below.
            if (score < 100.0) {
                this.starter.activity.onLocationFound(this.starter.force, location, this.starter.listener);
            }
        }
        catch (final Exception ex) {}
        if (location == null) {
            this.starter.activity.showNotification(AppStrings.titlePrefix + AppStrings.titleSuffix, MenuStrings.locationErrorMessage, true);
            if (!this.starter.listener.done) {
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
            if (CEYDActivity.currentLocation != null) {
                CEYDActivity.saveString("staCurrentLocationLatitude", CEYDActivity.currentLocation.album);
                CEYDActivity.saveString("staCurrentLocationLongitude", CEYDActivity.currentLocation.path);
            }
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
        this.starter.activity.locationProviderEnabled = false;
    }

    @Override
    public void onProviderEnabled(final String provider) {
        this.starter.activity.locationProviderEnabled = true;
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle bundle) {
    }
}
