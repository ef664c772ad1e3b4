package com.pellatro.com.yardimciga.app;

class WeatherDoneListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        htmlTask.loader.activity.setReady(true);
        super.onUpdate();
    }

    final WeatherHtmlTask htmlTask;

    WeatherDoneListener(WeatherHtmlTask weatherhtmltask)
    {
        htmlTask = weatherhtmltask;
        super();
    }
}
