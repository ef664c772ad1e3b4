package com.pellatro.com.yardimciga.app;

/** Detects the location and passes its name to the next step. */
class LocationFallbackStep extends CThreadListener {
    LocationFallbackStep(final CEYDActivity activity, final CThreadListener next) {
        this.activity = activity;
        this.next = next;
    }

    final CEYDActivity activity;
    final CThreadListener next;

    @Override
    public void onUpdate() {
        // Unlike LocationDetectStep, this step does not call the base update after starting
        // detection.
        activity.runLocationCheck(true, true, true, new LocationFallbackResultStep(this, true, "detectlocation"));
    }
}
