package com.pellatro.com.yardimciga.app;

/** Resets the flow once the time retry prompt is done. */
class TimeCancelStep extends CThreadListener {
    TimeCancelStep(final TimeParseStep parseStep, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.parseStep = parseStep;
    }

    final TimeParseStep parseStep;

    @Override
    public void onUpdate() {
        // Runs after the time retry prompt and resets through the input step's activity.
        parseStep.step.activity.resetState(true);
        super.onUpdate();
    }
}
