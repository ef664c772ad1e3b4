/*
 * Handles a typed question reply. It records the reply as the last question unless it is a
 * confirmation or a repeat word, stores it lowercased and logs it in a rotating stats slot. Then
 * it routes the reply: affirmative replies send the U3 resource string to the next step, replies
 * starting with "hayır" pass the text through, and anything else is reset and processed as a new
 * query.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Locale;

/** Records the entered question and either answers it or passes a yes/no reply to the next step. */
class QuestionAnswerStep extends CThreadListener {
    QuestionAnswerStep(final QuestionInputStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final QuestionInputStep step;

    @Override
    public void onUpdate() {
        done = true;
        // Replies starting with U3 or "tekrar", or equal to "nedir", leave the saved lastQuestion
        // unchanged.
        if (!step.activity.questionText.toLowerCase().startsWith(CEYDActivity.getResString(R.string.U3)) &&
                !step.activity.questionText.toLowerCase().equals("nedir") &&
                !step.activity.questionText.toLowerCase().startsWith("tekrar")) {
            step.activity.lastQuestion = step.activity.questionText;
            CEYDActivity.saveString("lastquestionstring", step.activity.lastQuestion);
        }
        step.activity.questionText = step.activity.questionText.toLowerCase(new Locale(CEYDActivity.localeTag));
        CEYDActivity.saveString("questionstring", step.activity.questionText);
        // A missing or non-numeric qscnt setting starts the counter again at 0.
        try {
            CEYDActivity.questionCount = Integer.parseInt(step.activity.getSetting("qscnt"));
        } catch (Exception e) {
            CEYDActivity.questionCount = 0;
        }
        CEYDActivity.saveStatPref("staQuestionstrings", String.valueOf(CEYDActivity.questionCount), step.activity.questionText);
        // Slot indices stay in 0..99; for example, 99 becomes 0, so the next question reuses slot
        // 0.
        CEYDActivity.questionCount = (CEYDActivity.questionCount + 1) % 100;
        CEYDActivity.saveString("qscnt", String.valueOf(CEYDActivity.questionCount));
        if (step.activity.questionText.toLowerCase().startsWith(CEYDActivity.getResString(R.string.U3)) ||
                step.activity.questionText.toLowerCase().startsWith("onay") ||
                step.activity.questionText.toLowerCase().startsWith("istiyorum")) {
            if (step.next != null) {
                step.next.text = CEYDActivity.getResString(R.string.U3);
                step.next.onUpdate();
            }
        } else {
            // With no next step, a "hayır" reply returns early and skips the field clear and
            // refresh below.
            if (step.activity.questionText.toLowerCase().startsWith("hayır")) {
                if (step.next != null) {
                    step.next.text = step.activity.questionText;
                    step.next.onUpdate();
                } else
                    return;
            } else {
                step.activity.resetState(true);
                step.activity.processQuery(step.activity.questionText, -1, -1, false);
                super.onUpdate();
            }
            step.activity.clearInputField();
            step.activity.refreshView();
        }
    }
}
