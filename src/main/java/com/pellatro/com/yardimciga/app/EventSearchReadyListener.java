/*
 * Runs after the event table is shown. It makes the activity resume listening, then calls the base
 * update.
 */
package com.pellatro.com.yardimciga.app;

class EventSearchReadyListener extends CThreadListener
{

    EventSearchReadyListener(EventSearchTask task)
    {
        this.task = task;
    }

    @Override
    public void onUpdate()
    {
        task.parent.owner.resumeListening(true);
        super.onUpdate();
    }

    final EventSearchTask task;
}
