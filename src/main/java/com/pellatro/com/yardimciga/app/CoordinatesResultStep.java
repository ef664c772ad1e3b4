/*
 * Runs after a location check. When a next step exists and is inactive, it receives the current
 * location's title as its text and the location is applied. If the title is empty, that step
 * receives "#" instead, and then it runs.
 */
package com.pellatro.com.yardimciga.app;

/** Passes the detected location title, or a failure marker, to the next step. */
class CoordinatesResultStep extends CThreadListener {
    CoordinatesResultStep(final CoordinatesStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final CoordinatesStep step;

    @Override
    public void onUpdate() {
        done = true;
        if (step.next != null && !step.next.active && !CEYDActivity.currentLocation.title.equals("")) {
            step.next.text = String.valueOf(CEYDActivity.currentLocation.title);
            step.activity.applyLocation(CEYDActivity.currentLocation);
            step.next.onUpdate();
            return;
        }
        // Reached either with an empty title or with no inactive next step. In the second case,
        // the title is shown as a message, or the t7 resource string when the title is empty.
        if (step.next != null && !step.next.active && CEYDActivity.currentLocation.title.equals("")) {
            step.next.text = "#";
            step.next.onUpdate();
        } else
            step.activity.showMessage(CEYDActivity.currentLocation.title.equals("")
                    ? CEYDActivity.getResString(R.string.t7) : CEYDActivity.currentLocation.title);
    }
}
