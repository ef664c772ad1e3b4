/*
 * Receives the date chosen for a time-based reminder. With a date it opens the time prompt,
 * prefilled with "10 00", and passes the date on to a ReminderTimeListener; without one it only
 * resumes listening. The base update runs in both cases.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Date;

class ReminderDateListener extends CThreadListener {
    final ReminderListener parent;

    ReminderDateListener(ReminderListener reminderListener, boolean active, String title) {
        super(active, title);
        this.parent = reminderListener;
    }

    @Override
    public void onUpdate() {
        Date date = this.date;
        if (date != null) {
            CEYDActivity activity = this.parent.owner;
            activity.askTime(activity.appResources().getString(R.string.ask_time_title), CEYDActivity.getResString(R.string.ask_time_prompt), new ReminderTimeListener(this, false, "asktime", date), CEYDActivity.getResString(R.string.ask_time_hint), "10 00");
        } else {
            this.parent.owner.resumeListening(true);
        }
        super.onUpdate();
    }
}
