package com.pellatro.com.yardimciga.app;

/** Resets the flow once the date retry prompt is done. */
class DateCancelStep extends CThreadListener {
    DateCancelStep(final DateParseStep parseStep, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.parseStep = parseStep;
    }

    final DateParseStep parseStep;

    @Override
    public void onUpdate() {
        // Runs after the date retry prompt and resets through the input step's activity.
        parseStep.step.activity.resetState(true);
        super.onUpdate();
    }
}
