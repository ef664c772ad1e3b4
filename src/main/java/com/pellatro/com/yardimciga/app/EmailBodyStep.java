/*
 * Third step of the email dialog: it stores the reply text in the shared body slot. It then asks
 * the question from resource wa, with an EmailConfirmStep waiting for the answer.
 */
package com.pellatro.com.yardimciga.app;

/** Collects the email body. */
class EmailBodyStep extends CThreadListener {
    EmailBodyStep(final EmailSubjectStep subjectStep, boolean activeInput) {
        super(activeInput);
        this.subjectStep = subjectStep;
    }

    final EmailSubjectStep subjectStep;

    @Override
    public void onUpdate() {
        done = true;
        subjectStep.composeStep.bodyHolder[0] = text;
        subjectStep.composeStep.activity.ask(CEYDActivity.getResString(R.string.wa), new EmailConfirmStep(this, false));
        super.onUpdate();
    }
}
