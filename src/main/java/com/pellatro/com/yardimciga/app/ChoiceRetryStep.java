package com.pellatro.com.yardimciga.app;

/** Retries the original question as a fresh query after an invalid prompt choice. */
class ChoiceRetryStep extends CThreadListener {
    ChoiceRetryStep(final ChoiceLookupResultStep resultStep, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.resultStep = resultStep;
    }

    final ChoiceLookupResultStep resultStep;

    @Override
    public void onUpdate() {
        // State is reset before the stored question is reprocessed as a new query, with -1 for
        // both numeric arguments.
        resultStep.step.activity.resetState(true);
        resultStep.step.activity.processQuery(resultStep.step.activity.questionText, -1, -1, false);
        super.onUpdate();
    }
}
