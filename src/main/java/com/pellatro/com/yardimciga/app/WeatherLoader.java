/*
 * Holds the activity, location, query and result listener that WeatherHtmlTask reads. Updating it
 * calls toggleProgress, starts that task in the background and then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class WeatherLoader extends CThreadListener
{
    final CEYDActivity activity;
    final ItemState location;
    final CThreadListener listener;
    final ScoredValue query;

    WeatherLoader(CEYDActivity activity, ItemState location, ScoredValue query, CThreadListener listener)
    {
        super();
        this.activity = activity;
        this.location = location;
        this.query = query;
        this.listener = listener;
    }

    @Override
    public void onUpdate()
    {
        activity.toggleProgress();
        (new WeatherHtmlTask(this)).execute(new Object[0]);
        super.onUpdate();
    }
}
