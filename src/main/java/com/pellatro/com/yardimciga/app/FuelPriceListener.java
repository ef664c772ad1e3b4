package com.pellatro.com.yardimciga.app;

/**
 * Starts FuelPriceTask, which reads the fuel code at index 1 as the product key.
 */
class FuelPriceListener extends CThreadListener {
    final CEYDActivity owner;
    final CThreadListener callback;
    final String code;
    final String extra;

    FuelPriceListener(CEYDActivity ceydactivity, CThreadListener speechrecognizerstarter, String s, String s1) {
        owner = ceydactivity;
        callback = speechrecognizerstarter;
        code = s;
        extra = s1;
    }

    @Override
    public void onUpdate() {
        (new FuelPriceTask(this)).execute(new Object[]{
                "https://api.piyasa.com/jsonp/?callback=yardimci&kaynak=akaryakit_guncel_%C4%B0stanbul", code, extra
        });
        super.onUpdate();
    }

}
