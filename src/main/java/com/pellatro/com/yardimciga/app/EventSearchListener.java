/*
 * Holds the activity, query and optional callback for an event search, and starts an
 * EventSearchTask on each update. The task reads these fields rather than its execute argument.
 */
package com.pellatro.com.yardimciga.app;

class EventSearchListener extends CThreadListener
{

    EventSearchListener(CEYDActivity owner, String query, CThreadListener callback)
    {
        this.owner = owner;
        this.query = query;
        this.callback = callback;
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
