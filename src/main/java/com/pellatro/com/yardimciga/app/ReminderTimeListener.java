package com.pellatro.com.yardimciga.app;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds the reminder moment from the date chosen earlier and the time just picked, and saves the
 * reminder for the subject held by ReminderListener. It then replies with a saved confirmation and
 * the subject on a small muted line, and ReminderDoneListener finishes the flow.
 */
class ReminderTimeListener extends CThreadListener {
    final Date selectedDate;
    final ReminderDateListener parent;

    ReminderTimeListener(ReminderDateListener reminderDateListener, boolean active, String title, Date date) {
        super(active, title);
        this.selectedDate = date;
        this.parent = reminderDateListener;
    }

    @Override
    public void onUpdate() {
        // Combines the chosen time of day with the previously chosen date.
        Calendar timeCalendar = Calendar.getInstance();
        // this.date is the inherited field carrying the picked time; only its hour and minute are
        // used.
        timeCalendar.setTime(this.date);
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTime(this.selectedDate);
        // Day D plus 10:00 gives day D at 10:00; seconds come from selectedDate.
        dayCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dayCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        Date time = dayCalendar.getTime();
        CEYDActivity.timeBetween(new Date(), time, TimeUnit.MINUTES);
        // The subject is reached two levels up, through ReminderDateListener to ReminderListener.
        this.parent.parent.owner.addReminder(this.parent.parent.subject, time, true, 0);
        // ReminderDoneListener resumes listening and clears pendingListener once this reply is
        // done.
        this.parent.parent.owner.replyThen(AppStrings.assistantTag, this.parent.parent.owner.appResources().getString(R.string.reminder_saved) + "<br>" + "<mute>" + "<small>" + this.parent.parent.owner.appResources().getString(R.string.reminder_subject) + ":" + this.parent.parent.subject + "</small></mute>", new ReminderDoneListener(this));
    }
}
