package com.pellatro.com.yardimciga.app;

class NumberDisplayDoneListener extends CThreadListener {
    final NumberDisplayRunnable display;

    NumberDisplayDoneListener(NumberDisplayRunnable r) {
        this.display = r;
    }

    @Override
    public void onUpdate() {
        // Calls setReady(true) once the number message completes, ending this chain.
        this.display.contactResult.lookup.activity.setReady(true);
        super.onUpdate();
    }
}
