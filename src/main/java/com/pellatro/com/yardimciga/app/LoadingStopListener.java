package com.pellatro.com.yardimciga.app;

/**
 * Resumes listening when a WikiSummaryTask step reports it is done.
 */
class LoadingStopListener extends CThreadListener
{

    LoadingStopListener(WikiSummaryTask wikisummarytask)
    {
        task = wikisummarytask;
    }

    @Override
    public void onUpdate()
    {
        task.owner.resumeListening(true);
        super.onUpdate();
    }

    final WikiSummaryTask task;
}
