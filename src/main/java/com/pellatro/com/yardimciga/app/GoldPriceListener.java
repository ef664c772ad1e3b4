/*
 * Starts a GoldPriceTask for the stored product code and title when updated, then runs the base
 * update. The task reaches owner, listener, code and title back through its parent reference.
 */
package com.pellatro.com.yardimciga.app;

class GoldPriceListener extends CThreadListener {
    final String code;
    final CThreadListener listener;
    final CEYDActivity owner;
    final String title;

    GoldPriceListener(CEYDActivity activity, CThreadListener cThreadListener, String code, String title) {
        this.owner = activity;
        this.listener = cThreadListener;
        this.code = code;
        this.title = title;
    }

    @Override
    public void onUpdate() {
        // execute returns at once and the task runs in the background, so super.onUpdate() runs
        // before the price arrives.
        new GoldPriceTask(this).execute("https://api.piyasa.com/jsonp/?callback=yardimci&kaynak=metal_guncel_alti", this.code, this.title);
        super.onUpdate();
    }
}
