/*
 * Dialog key listener that closes the activity.
 */
package com.pellatro.com.yardimciga.app;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final CEYDActivity activity;

    BackKeyListener(CEYDActivity activity){
        this.activity = activity;
    }

    /**
     * Any key event that reaches the dialog, not only back, finishes the activity; returning true
     * stops the dialog from handling it further.
     */
    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        activity.finish();
        return true; // Consumed
    }
}
