package com.pellatro.com.yardimciga.app;

/**
 * Confirms the location only when the lowercased last utterance starts with the yes word; anything
 * else cancels.
 */
class ConfirmYesListener extends CThreadListener {
    final LocationConfirmListener parent;

    ConfirmYesListener(LocationConfirmListener locationConfirmListener, boolean z) {
        super(z);
        this.parent = locationConfirmListener;
    }

    @Override
    public void onUpdate() {
        this.done = true;
        if (this.parent.parent.owner.lastInput.toLowerCase().startsWith(CEYDActivity.getResString(R.string.yes_word))) {
            this.parent.parent.owner.confirmLocation(this.parent.location, this.parent.extra, true);
        } else {
            CEYDActivity activity = this.parent.parent.owner;
            activity.replyWithContext("Evet demediğiniz için iptal ettim.", AppStrings.assistantTag, activity.currentContext);
        }
        // Cleared on both paths so the pending confirmation ends.
        this.parent.parent.owner.pendingListener = null;
    }
}
