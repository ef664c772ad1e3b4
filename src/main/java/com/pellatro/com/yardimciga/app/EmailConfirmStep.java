/*
 * Final answer of the email dialog. After lowercasing, a reply beginning with the U3 resource
 * string or "onaylıyorum" starts an EmailSendTask. Any other reply shows a cancellation message
 * and sends nothing.
 */
package com.pellatro.com.yardimciga.app;

/** Confirms and sends the complete email command. */
class EmailConfirmStep extends CThreadListener {
    EmailConfirmStep(final EmailBodyStep bodyStep, boolean activeInput) {
        super(activeInput);
        this.bodyStep = bodyStep;
    }

    final EmailBodyStep bodyStep;

    @Override
    public void onUpdate() {
        done = true;
        if (text.toLowerCase().startsWith(CEYDActivity.getResString(R.string.U3)) ||
                text.toLowerCase().startsWith("onaylıyorum")) {
            new EmailSendTask(this).execute();
        } else
            bodyStep.subjectStep.composeStep.activity.showMessage("Email iptal edilmiştir");
        super.onUpdate();
    }
}
