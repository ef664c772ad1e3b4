/*
 * Handles the reply to a choice prompt by looking up the typed question text with
 * findContactIndex. A non-negative index reaches the next step as its label and that step runs.
 * Otherwise, a reply starting with "iptal" resets state, and a non-empty answer re-shows the
 * prompt with a ChoiceRetryStep attached.
 */
package com.pellatro.com.yardimciga.app;

/** Matches the raw choice against prompt labels and continues with the matched branch. */
class ChoiceLookupResultStep extends CThreadListener {
    ChoiceLookupResultStep(final ChoiceLookupStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final ChoiceLookupStep step;

    @Override
    public void onUpdate() {
        done = true;
        int num = step.activity.findContactIndex(step.activity.questionText);
        if(num >= 0){
            if(step.next!=null)
            {
                // The index is passed as text, so index 2 arrives as label "2".
                step.next.label=String.valueOf(num);
                step.next.onUpdate();
            }
        }
        else{
            if(step.activity.questionText.startsWith("iptal")){
                step.activity.resetState(true);
            }
            else if(!step.answer.isEmpty()) {
                step.activity.showPromptWithListener(PromptKinds.promptKind, step.answer,
                        new ChoiceRetryStep(this, true, step.answer));
            }
        }
    }
}
