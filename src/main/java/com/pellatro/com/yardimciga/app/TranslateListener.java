/*
 * Handles a dictionary lookup result. Empty text produces a "not found" reply naming the word and
 * the term, followed by RefreshOnDoneListener. Otherwise the text goes to an inactive waiting
 * listener, or it is shown, scrolled into view and spoken in the task's languageCode, with
 * RetryRefreshListener after speech. The base update runs only when a result was found.
 */
package com.pellatro.com.yardimciga.app;

class TranslateListener extends CThreadListener {
    final TranslateTask task;

    TranslateListener(TranslateTask translateTask, boolean active) {
        super(active);
        this.task = translateTask;
    }

    @Override
    public void onUpdate() {
        String result = this.text;
        if (result.isEmpty()) {
            this.task.owner.replyThen(AppStrings.assistantTag, this.task.word + " için " + this.task.term + " karşılığını bulamadım ne yazık ki.", new RefreshOnDoneListener(this));
        } else {
            CThreadListener listener = this.task.listener;
            // An inactive listener gets the result as both text and label, and nothing is shown or
            // spoken.
            if (!listener.active) {
                listener.text = result;
                listener.label = result;
                listener.onUpdate();
            } else {
                this.task.owner.showMessage(result, false, true, false, true, true, "");
                this.task.owner.scrollToBottom();
                this.task.owner.speakTranslation(result, new RetryRefreshListener(this), this.task.languageCode);
            }
            super.onUpdate();
        }
    }
}
