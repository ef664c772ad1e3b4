/*
 * Starts a date question by preparing and clearing the input field. It then registers a
 * DateParseStep that reads the reply back through this step's fields.
 */
package com.pellatro.com.yardimciga.app;

/** Asks the user for a date and waits for the answer. */
class DateInputStep extends CThreadListener {
    DateInputStep(final CEYDActivity activity, boolean activeInput, String identifier, final CThreadListener next, final String dateQuestion, final String prompt) {
        super(activeInput, identifier);
        this.activity = activity;
        this.next = next;
        this.dateQuestion = dateQuestion;
        this.prompt = prompt;
    }

    final CEYDActivity activity;
    final CThreadListener next;
    /**
     * Saved as staDateQuestion next to the parsed date.
     */
    final String dateQuestion;
    /**
     * Shown again with a DateCancelStep when the reply cannot be parsed; an empty value means no
     * re-prompt.
     */
    final String prompt;

    @Override
    public void onUpdate() {
        activity.prepareInput();
        activity.clearInputField();
        activity.waitForReply(new DateParseStep(this, false, "askdate_startinput_inside"));
    }
}
