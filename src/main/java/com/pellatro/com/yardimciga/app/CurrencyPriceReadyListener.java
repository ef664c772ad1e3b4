/*
 * Runs after a spoken currency price ends. It makes the owning activity resume listening, then
 * runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class CurrencyPriceReadyListener extends CThreadListener {
    final CurrencyPriceTask task;

    CurrencyPriceReadyListener(CurrencyPriceTask task) {
        this.task = task;
    }

    @Override
    public void onUpdate() {
        task.parent.owner.resumeListening(true);
        super.onUpdate();
    }
}
