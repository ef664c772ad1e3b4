package com.pellatro.com.yardimciga.app;

/**
 * Starts EventSearchTask for the query. The task reads no parameters, so a single null is passed.
 */
class EventSearchListener extends CThreadListener
{

    EventSearchListener(CEYDActivity ceydactivity, String s, CThreadListener speechrecognizerstarter)
    {
        owner = ceydactivity;
        query = s;
        callback = speechrecognizerstarter;
    }

    @Override
    public void onUpdate()
    {
        (new EventSearchTask(this)).execute(new Object[] {
            null
        });
    }

    final CEYDActivity owner;
    final String query;
    final CThreadListener callback;
}
