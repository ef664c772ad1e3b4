/*
 * Starts a CurrencyPriceTask for a currency code and buy or sell type on each update, then runs
 * the base update. The task reads owner, type and callback back from this listener.
 */
package com.pellatro.com.yardimciga.app;

class CurrencyPriceListener extends CThreadListener {
    final CEYDActivity owner;
    final String type;
    final CThreadListener callback;
    final String code;

    CurrencyPriceListener(CEYDActivity owner, String type, CThreadListener callback, String code) {
        this.owner = owner;
        this.type = type;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void onUpdate() {
        (new CurrencyPriceTask(this)).execute(new Object[]{
                "https://api.piyasa.com/jsonp/?callback=yardimci&kaynak=doviz_guncel_akba", code, type
        });
        super.onUpdate();
    }
}
