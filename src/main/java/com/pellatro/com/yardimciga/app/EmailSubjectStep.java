/*
 * Second email step: it stores the reply as the subject in the shared holder. It then asks for the
 * content with an EmailBodyStep, which links back here to reach the compose step.
 */
package com.pellatro.com.yardimciga.app;

/** Collects the email subject. */
class EmailSubjectStep extends CThreadListener {
    EmailSubjectStep(final EmailComposeStep composeStep, boolean activeInput) {
        super(activeInput);
        this.composeStep = composeStep;
    }

    final EmailComposeStep composeStep;

    @Override
    public void onUpdate() {
        done = true;
        composeStep.subjectHolder[0] = text;
        composeStep.activity.ask("İçerik?", new EmailBodyStep(this, false));
        super.onUpdate();
    }
}
