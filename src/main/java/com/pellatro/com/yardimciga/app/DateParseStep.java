/*
 * Handles the reply to a date question: the question text is lowercased, trimmed and passed to
 * parseDate. A non-empty result is read as yyyy-MM-dd and set as both the next step's label and
 * its Date. It is saved with the question under staDate and staDateQuestion, and then the next
 * step runs. A reply that yields nothing either re-shows the prompt with a DateCancelStep or
 * resets state.
 */
package com.pellatro.com.yardimciga.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Parses the submitted date, saves it, and runs the requested date action. */
class DateParseStep extends CThreadListener {
    DateParseStep(final DateInputStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final DateInputStep step;

    @Override
    public void onUpdate() {
        done = true;
        String dateString = step.activity.parseDate(step.activity.questionText.toLowerCase().trim(), false);
        if (!dateString.isEmpty()) {
            step.next.label = dateString;
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            step.next.date = date;

            CEYDActivity.saveString("staDate", new SimpleDateFormat("yyyy-MM-dd").format(step.next.date));
            CEYDActivity.saveString("staDateQuestion", step.dateQuestion);
            step.next.onUpdate();
        } else {
            // A reply starting with "iptal" skips the re-prompt and only resets. With an empty
            // prompt, the method returns before the reset.
            if (!step.activity.questionText.startsWith("iptal")) {
                if (step.prompt.isEmpty())
                    return;
                step.activity.showPromptWithListener(PromptKinds.promptKind, step.prompt,
                        new DateCancelStep(this, true, step.prompt));
            }
            step.activity.resetState(true);
        }
    }
}
