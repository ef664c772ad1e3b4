/*
 * Offers a prayer reminder only when more than five minutes remain: 6 minutes prompts, while 5
 * does not. The question goes through the activity with a PrayerReminderTask that handles the
 * reply, and the base update runs either way.
 */
package com.pellatro.com.yardimciga.app;

class PrayerReminderPromptListener extends CThreadListener{
    @Override
    public void onUpdate(){
        if (minutesLeft>5)
            fetchTask.loader.activity.ask(times.name + " yaklaştığında size haber vermemi istermisiniz?", new PrayerReminderTask(this,false));
        super.onUpdate();
    }
    final PrayerTimesFetchTask fetchTask;
    final int minutesLeft;
    final Vakit times;
    PrayerReminderPromptListener(PrayerTimesFetchTask fetchTask, boolean active, int minutesLeft, Vakit times) {
        super(active);
        this.fetchTask = fetchTask;
        this.minutesLeft = minutesLeft;
        this.times = times;
    }
}
