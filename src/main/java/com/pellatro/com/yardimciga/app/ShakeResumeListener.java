package com.pellatro.com.yardimciga.app;

class ShakeResumeListener extends CThreadListener {
    final ShakeStopListener stopListener;

    ShakeResumeListener(ShakeStopListener shakestoplistener, boolean active) {
        super(active);
        this.stopListener = shakestoplistener;
    }

    @Override
    public void onUpdate() {
    	stopListener.wasSpeaking[0] = false;
    	stopListener.speech.speaking = false;
    	CEYDActivity.saveString(stopListener.speech.context, "staIsShaked", "1");
    	super.onUpdate();
    }
}
