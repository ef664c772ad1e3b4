/*
 * Starts a time question by preparing input and registering a TimeParseStep tagged "si:" plus the
 * question. That step reads the reply through this step's fields.
 */
package com.pellatro.com.yardimciga.app;

/** Asks the user for a time and waits for the answer. */
class TimeInputStep extends CThreadListener {
    TimeInputStep(final CEYDActivity activity, boolean activeInput, String identifier, final String timeQuestion, final CThreadListener next, final String rawTime, final String prompt) {
        super(activeInput, identifier);
        this.activity = activity;
        this.timeQuestion = timeQuestion;
        this.next = next;
        this.rawTime = rawTime;
        this.prompt = prompt;
    }

    final CEYDActivity activity;
    final String timeQuestion;
    final CThreadListener next;
    /**
     * Fallback time in "HH mm" form, used by TimeParseStep when the reply cannot be parsed; an
     * empty value means re-prompt instead.
     */
    final String rawTime;
    final String prompt;

    @Override
    public void onUpdate() {
        activity.prepareInput();
        activity.waitForReply(new TimeParseStep(this, false, "si:" + timeQuestion));
    }
}
