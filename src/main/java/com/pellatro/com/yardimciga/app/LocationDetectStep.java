/*
 * Starts a location check with a LocationDetectResultStep as the callback. That callback uses the
 * stored next step, handing it the location name when it is inactive.
 */
package com.pellatro.com.yardimciga.app;

/** Detects the current location and reports the resolved address. */
class LocationDetectStep extends CThreadListener {
    LocationDetectStep(final CEYDActivity activity, final CThreadListener next) {
        this.activity = activity;
        this.next = next;
    }

    final CEYDActivity activity;
    final CThreadListener next;

    @Override
    public void onUpdate() {
        activity.runLocationCheck(true, true, true, new LocationDetectResultStep(this, true, "detectlocation"));
        super.onUpdate();
    }
}
