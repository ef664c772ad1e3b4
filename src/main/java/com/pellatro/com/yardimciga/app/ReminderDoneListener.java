/*
 * Final step of the reminder flow: after the saved-reminder reply it resumes listening on the
 * activity reached through ReminderTimeListener, ReminderDateListener and ReminderListener, then
 * clears the pending listener.
 */
package com.pellatro.com.yardimciga.app;

class ReminderDoneListener extends CThreadListener {
    final ReminderTimeListener parent;

    ReminderDoneListener(ReminderTimeListener reminderTimeListener) {
        this.parent = reminderTimeListener;
    }

    @Override
    public void onUpdate() {
        // Unlike its sibling listeners, this one runs the base update before resuming listening.
        super.onUpdate();
        this.parent.parent.parent.owner.resumeListening(true);
        this.parent.parent.parent.owner.pendingListener = null;
    }
}
