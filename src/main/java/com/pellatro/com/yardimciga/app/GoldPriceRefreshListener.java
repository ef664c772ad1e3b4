/*
 * Runs after the gold price reply; it calls owner.resumeListening(true) through the task and
 * parent, then the base update.
 */
package com.pellatro.com.yardimciga.app;

class GoldPriceRefreshListener extends CThreadListener {
    final GoldPriceTask task;

    GoldPriceRefreshListener(GoldPriceTask goldPriceTask) {
        this.task = goldPriceTask;
    }

    @Override
    public void onUpdate() {
        this.task.parent.owner.resumeListening(true);
        super.onUpdate();
    }
}
