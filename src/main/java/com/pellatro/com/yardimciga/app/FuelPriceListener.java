/*
 * Starts a FuelPriceTask with the fuel code and extra value on each update, then runs the base
 * update. The task reads owner and callback back from this listener.
 */
package com.pellatro.com.yardimciga.app;

class FuelPriceListener extends CThreadListener {
    final CEYDActivity owner;
    final CThreadListener callback;
    final String code;
    final String extra;

    FuelPriceListener(CEYDActivity owner, CThreadListener callback, String code, String extra) {
        this.owner = owner;
        this.callback = callback;
        this.code = code;
        this.extra = extra;
    }

    @Override
    public void onUpdate() {
        (new FuelPriceTask(this)).execute(new Object[]{
                "https://api.piyasa.com/jsonp/?callback=yardimci&kaynak=akaryakit_guncel_%C4%B0stanbul", code, extra
        });
        super.onUpdate();
    }

}
