/*
 * Starts a WifiRequestTask for the device address. When persistent and no stop has been requested,
 * it reposts itself on the handler every 5 seconds. The shared sent array lets repeated requests
 * and the reply listener see whether the current reply was already passed on.
 */
package com.pellatro.com.yardimciga.app;

import android.os.Handler;

class WifiRetryRunnable implements Runnable {
    final CEYDActivity activity;
    final CThreadListener listener;
    final String address;
    final String mode;
    final boolean[] sent;
    final boolean persistent;
    final Handler handler;

    WifiRetryRunnable(final CEYDActivity activity, final CThreadListener listener, final String address, final String mode, final boolean[] sent, final boolean persistent, final Handler handler) {
        this.activity = activity;
        this.listener = listener;
        this.address = address;
        this.mode = mode;
        this.sent = sent;
        this.persistent = persistent;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            new WifiRequestTask(this).execute();
        }
        catch (Exception ex) {
            // The finally block runs even after this return, so a failed start still schedules the
            // next attempt.
            return;
        }
        finally {
            // persistent polling schedules the next request until it is stopped
            if (!CEYDActivity.stopRequested && this.persistent) {
                this.handler.postDelayed(this, 5000L);
            }
        }
    }
}
