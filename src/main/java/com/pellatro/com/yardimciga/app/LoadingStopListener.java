/*
 * When updated, makes the task's activity resume listening, then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class LoadingStopListener extends CThreadListener
{

    LoadingStopListener(WikiSummaryTask task)
    {
        this.task = task;
    }

    @Override
    public void onUpdate()
    {
        task.owner.resumeListening(true);
        super.onUpdate();
    }

    final WikiSummaryTask task;
}
