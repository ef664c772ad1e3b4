package com.pellatro.com.yardimciga.app;

/** Detects the location and passes its title to the next step. */
class CoordinatesStep extends CThreadListener {
    CoordinatesStep(final CEYDActivity activity, final CThreadListener next) {
        this.activity = activity;
        this.next = next;
    }

    final CEYDActivity activity;
    final CThreadListener next;

    @Override
    public void onUpdate() {
        // The result step reads the title of the current location, not its name.
        activity.runLocationCheck(true, true, true, new CoordinatesResultStep(this, true, "detectlocation"));
    }
}
