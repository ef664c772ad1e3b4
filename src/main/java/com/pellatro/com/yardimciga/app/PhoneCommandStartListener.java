/*
 * Entry step of the call flow. It holds the activity, candidate contacts, call helper, mode and
 * speaker flag that later steps read, then shows progress and waits for the reply with an
 * OrdinalCommandListener.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

class PhoneCommandStartListener extends CThreadListener {
    final PhoneCall call;
    final boolean speakerOn;
    /**
     * 1 makes the reply a confirmation; other values expect a spoken ordinal.
     */
    final int mode;
    final ArrayList<CallRecord> contacts;
    final CEYDActivity activity;

    PhoneCommandStartListener(CEYDActivity activity, boolean bground, int mode, ArrayList<CallRecord> contacts, PhoneCall phoneCall, boolean speakerOn) {
        super(bground);
        this.activity = activity;
        this.mode = mode;
        this.contacts = contacts;
        this.call = phoneCall;
        this.speakerOn = speakerOn;
    }

    @Override
    public void onUpdate() {
        activity.showProgress();
        OrdinalCommandListener ordinalCommand = new OrdinalCommandListener(this, false);
        activity.waitForReply(ordinalCommand);
    }
}
