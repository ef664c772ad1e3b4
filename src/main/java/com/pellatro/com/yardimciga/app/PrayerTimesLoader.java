/*
 * Stores the activity, listener, location and region. When updated, it starts a
 * PrayerTimesFetchTask with location and region as its two params in that order, and the task
 * reads the activity and listener back from here.
 */
package com.pellatro.com.yardimciga.app;

class PrayerTimesLoader extends CThreadListener{
    final CEYDActivity activity;
    final CThreadListener listener;
    final String location;
    final String region;
    @Override
    public void onUpdate() {
        (new PrayerTimesFetchTask(this)).execute(new Object[]{
                location, region
        });
        super.onUpdate();
    }
    PrayerTimesLoader(CEYDActivity activity, CThreadListener listener, String location, String region)
    {
        super();
        this.activity = activity;
        this.listener = listener;
        this.location = location;
        this.region = region;
    }
}
