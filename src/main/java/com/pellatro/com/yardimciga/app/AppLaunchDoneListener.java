/*
 * Completion for the app-not-found dialog. After the base update it marks the activity as having
 * launched an app and makes it ready.
 */
package com.pellatro.com.yardimciga.app;

class AppLaunchDoneListener extends CThreadListener
{

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        task.launcher.activity.appLaunched = true;
        task.launcher.activity.setReady(true);
    }

    final AppLaunchTask task;

    AppLaunchDoneListener(AppLaunchTask task)
    {
        super();
        this.task = task;
    }
}
