package com.pellatro.com.yardimciga.app;

class NumberDisplayDoneListener extends CThreadListener {
    final NumberDisplayRunnable display;

    NumberDisplayDoneListener(NumberDisplayRunnable display) {
        this.display = display;
    }

    @Override
    public void onUpdate() {
        // Calls setReady(true) once the number message completes, ending this chain.
        this.display.contactResult.lookup.activity.setReady(true);
        super.onUpdate();
    }
}
