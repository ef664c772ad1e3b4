/*
 * Handles the reply to the reminder question. A lowercased reply starting with the U3 resource
 * string schedules an alarm and confirms it, and an exception while scheduling reports failure.
 * Any other reply declines.
 */
package com.pellatro.com.yardimciga.app;

class PrayerReminderTask extends CThreadListener{
    final PrayerReminderPromptListener promptListener;
    @Override
    public void onUpdate(){
        if(text.toLowerCase().startsWith(CEYDActivity.getResString(R.string.U3))) {
            try {
                // The delay passed is minutesLeft minus 5. For example, 30 minutes left gives 25,
                // and the prompt only asks when more than 5 remain, so the delay stays positive.
                TimeAlarm.scheduleDelayedAlarm(promptListener.fetchTask.loader.activity, promptListener.times.name,
                        promptListener.times.city + " için " + promptListener.times.name + " vaktine 5 dakika kalmıştır.", promptListener.minutesLeft - 5L);
                promptListener.fetchTask.loader.activity.showMessage("Sizi 5 dakika kala uyaracağım");
            }catch(Exception e){
                promptListener.fetchTask.loader.activity.showMessage("Bir hata oldu sizi uyaramayacağım");
            }
        }
        else{
            promptListener.fetchTask.loader.activity.showMessage("Peki. Hatırlatmayacağım");
        }
        super.onUpdate();
    }
        PrayerReminderTask(PrayerReminderPromptListener promptListener, boolean active) {
        super(active);
        this.promptListener = promptListener;
    }
}
