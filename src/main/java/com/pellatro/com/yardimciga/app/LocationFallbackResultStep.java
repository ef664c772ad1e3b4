/*
 * Runs after a location check. An inactive next step receives the current location's name, after
 * the location is applied, or "#" when the name is empty. Without such a step, the name is shown,
 * or the t7 resource string when the name is empty.
 */
package com.pellatro.com.yardimciga.app;

/** Continues a required-location operation after a detection attempt. */
class LocationFallbackResultStep extends CThreadListener {
    LocationFallbackResultStep(final LocationFallbackStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final LocationFallbackStep step;

    @Override
    public void onUpdate() {
        done = true;
        if (step.next != null && !step.next.active && !CEYDActivity.currentLocation.name.equals("")) {
            // Keeps only the text before the first slash and writes it back to the shared
            // location, so "A/B" becomes "A".
            if (CEYDActivity.currentLocation.name.contains("/"))
                CEYDActivity.currentLocation.name=CEYDActivity.currentLocation.name.split("/")[0];
            step.next.text = String.valueOf(CEYDActivity.currentLocation.name);
            step.activity.applyLocation(CEYDActivity.currentLocation);
            step.next.onUpdate();
            return;
        }
        if (step.next != null && !step.next.active && CEYDActivity.currentLocation.name.equals("")) {
            step.next.text = "#";
            step.next.onUpdate();
        } else
            step.activity.showMessage(CEYDActivity.currentLocation.name.equals("")
                    ? CEYDActivity.getResString(R.string.t7) : CEYDActivity.currentLocation.name);
    }
}
