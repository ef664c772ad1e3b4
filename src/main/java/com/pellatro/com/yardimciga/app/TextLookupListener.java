/*
 * Runs a text message as a script when updated, after resetting the activity state and
 * scriptDepth. The script's answer is routed to TextLookupResultListener, which fills in the
 * wrapped listener. The context is kept for building an HTML page of the result, and keepPayload
 * decides whether the activity state is captured with it.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;

class TextLookupListener extends CThreadListener {
    final CThreadListener listener;
    final String message;
    final CEYDActivity owner;
    final Context context;
    final boolean keepPayload;

    TextLookupListener(CEYDActivity activity, String message, CThreadListener listener, boolean keepPayload, Context context) {
        this.owner = activity;
        this.message = message;
        this.listener = listener;
        this.keepPayload = keepPayload;
        this.context = context;
    }

    @Override
    public void onUpdate() {
        this.owner.resetState();
        this.owner.scriptDepth = 0;
        this.owner.runScript(new String[]{this.message}, new TextLookupResultListener(this));
    }
}
