package com.pellatro.com.yardimciga.app;

/**
 * Once the weather card has been shown: the forecast card (WeatherHtmlTask) sets the screen
 * ready, the one-value card (WeatherFetchTask) resumes listening; then the base completion runs.
 */
class WeatherDoneListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        if (htmlTask != null)
            htmlTask.loader.activity.setReady(true);
        else
            this.fetchTask.starter.lookup.owner.resumeListening(true);
        super.onUpdate();
    }

    final WeatherHtmlTask htmlTask;
    final WeatherFetchTask fetchTask;

    WeatherDoneListener(WeatherHtmlTask htmlTask)
    {
        super();
        this.htmlTask = htmlTask;
        fetchTask = null;
    }

    WeatherDoneListener(WeatherFetchTask fetchTask) {
        this.htmlTask = null;
        this.fetchTask = fetchTask;
    }
}
