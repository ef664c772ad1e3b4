/*
 * Starts a question turn by preparing input and registering a QuestionAnswerStep tagged "si:".
 * That step reads the reply and forwards yes/no answers to the stored next step, which may be
 * null.
 */
package com.pellatro.com.yardimciga.app;

/** Waits for the user's question input. */
class QuestionInputStep extends CThreadListener {
    QuestionInputStep(final CEYDActivity activity, boolean activeInput, String identifier, final CThreadListener next) {
        super(activeInput, identifier);
        this.activity = activity;
        this.next = next;
    }

    final CEYDActivity activity;
    final CThreadListener next;

    @Override
    public void onUpdate() {
        activity.prepareInput();
        activity.waitForReply(new QuestionAnswerStep(this, false, "si:"));
    }
}
