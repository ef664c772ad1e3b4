/*
 * Runs once the spoken fuel price ends. It makes the activity resume listening, then runs the base
 * update.
 */
package com.pellatro.com.yardimciga.app;

class FuelPriceReadyListener extends CThreadListener
{

    FuelPriceReadyListener(FuelPriceTask task)
    {
        this.task = task;
    }

    @Override
    public void onUpdate()
    {
        task.parent.owner.resumeListening(true);
        super.onUpdate();
    }

    final FuelPriceTask task;
}
