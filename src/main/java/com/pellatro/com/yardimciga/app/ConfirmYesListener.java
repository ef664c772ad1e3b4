/*
 * Handles the user's answer to a location confirmation. If the last input starts with the yes word
 * from resources, it confirms the parent's location and score; otherwise it replies that the
 * request was cancelled. Either way it clears the activity's pending listener.
 */
package com.pellatro.com.yardimciga.app;

class ConfirmYesListener extends CThreadListener {
    final LocationConfirmListener parent;

    ConfirmYesListener(LocationConfirmListener locationConfirmListener, boolean active) {
        super(active);
        this.parent = locationConfirmListener;
    }

    @Override
    public void onUpdate() {
        this.done = true;
        // A prefix match on the lower-cased input, so "evet lütfen" counts as yes when the
        // resource word is "evet".
        if (this.parent.lookup.activity.lastInput.toLowerCase().startsWith(CEYDActivity.getResString(R.string.yes_word))) {
            this.parent.lookup.activity.confirmLocation(this.parent.location, this.parent.scored, true);
        } else {
            CEYDActivity activity = this.parent.lookup.activity;
            activity.replyWithContext("Evet demediğiniz için iptal ettim.", AppStrings.assistantTag, activity.currentContext);
        }
        this.parent.lookup.activity.pendingListener = null;
    }
}
