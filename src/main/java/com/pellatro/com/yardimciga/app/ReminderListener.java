/*
 * Starts a reminder for subject. Mode 0 asks for a date and leads on through ReminderDateListener
 * and ReminderTimeListener. Any other mode stores a location reminder at once, using the phrase of
 * the "GELDİĞİMDE HATIRLAT" command.
 */
package com.pellatro.com.yardimciga.app;

class ReminderListener extends CThreadListener {
    final int mode;
    final CEYDActivity owner;
    final String subject;

    ReminderListener(CEYDActivity activity, int mode, String subject) {
        this.owner = activity;
        this.mode = mode;
        this.subject = subject;
    }

    @Override
    public void onUpdate() {
        if (this.mode == 0) {
            CEYDActivity activity = this.owner;
            activity.askDate(activity.appResources().getString(R.string.ask_date_title), CEYDActivity.getResString(R.string.ask_date_prompt), new ReminderDateListener(this, false, "askdate"), CEYDActivity.getResString(R.string.ask_date_hint));
        } else {
            ConfigEntry entry = this.owner.findCommand("GELDİĞİMDE HATIRLAT");
            // If that command is not configured, the method returns early: no reminder is added
            // and super.onUpdate() is skipped.
            if (entry == null) {
                return;
            }
            this.owner.addLocationReminder(this.subject, entry.phrase, false);
        }
        super.onUpdate();
    }
}
