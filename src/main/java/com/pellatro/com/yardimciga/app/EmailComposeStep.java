/*
 * First step of the email dialog. It owns three one-element arrays that later steps fill in place
 * with the recipient, subject and body. The reply text becomes the recipient, and an
 * EmailSubjectStep waits for the subject.
 */
package com.pellatro.com.yardimciga.app;

/** Normalizes the recipient from speech and starts multi-turn email composition. */
class EmailComposeStep extends CThreadListener {
    EmailComposeStep(final CEYDActivity activity, boolean activeInput, final String[] toHolder, final String[] subjectHolder, final String[] bodyHolder) {
        super(activeInput);
        this.activity = activity;
        this.toHolder = toHolder;
        this.subjectHolder = subjectHolder;
        this.bodyHolder = bodyHolder;
    }

    final CEYDActivity activity;
    final String[] toHolder;
    final String[] subjectHolder;
    final String[] bodyHolder;

    @Override
    public void onUpdate() {
        done = true;
        // Only " et " and " nokta ", each with a space on both sides, become "@" and ".".
        toHolder[0] = text.replace(" et ", "@").replace(" nokta ", ".");
        activity.ask("Konusu ne olacak?", new EmailSubjectStep(this, false));
        super.onUpdate();
    }
}
