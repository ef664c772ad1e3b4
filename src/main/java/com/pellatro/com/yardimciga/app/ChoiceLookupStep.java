/*
 * Holds the activity, the step to run once a choice matches and the answer used to re-prompt.
 * onUpdate registers a ChoiceLookupResultStep tagged "si:" to read the reply through these fields.
 */
package com.pellatro.com.yardimciga.app;

/** Waits for a choice selected from the prompt UI. */
class ChoiceLookupStep extends CThreadListener {
    ChoiceLookupStep(final CEYDActivity activity, boolean activeInput, String identifier, final CThreadListener next, final String answer) {
        super(activeInput, identifier);
        this.activity = activity;
        this.next = next;
        this.answer = answer;
    }

    final CEYDActivity activity;
    final CThreadListener next;
    final String answer;

    @Override
    public void onUpdate() {
        activity.waitForReply(new ChoiceLookupResultStep(this, false, "si:"));
    }
}
