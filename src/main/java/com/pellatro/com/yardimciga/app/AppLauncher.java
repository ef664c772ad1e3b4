/*
 * Stores the activity, app name, extra and listener. When updated, it starts an AppLaunchTask in
 * the background that reads all four fields, then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class AppLauncher extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        (new AppLaunchTask(this)).execute(new Object[0]);
        super.onUpdate();
    }

    final String appName;
    final CThreadListener listener;
    final String extra;
    final CEYDActivity activity;

    AppLauncher(CEYDActivity activity, String appName, String extra, CThreadListener listener)
    {
        super();
        this.activity = activity;
        this.appName = appName;
        this.extra = extra;
        this.listener = listener;
    }
}
