/*
 * Sends the waiting listener's captured text, lower-cased with the app's locale code, to the
 * owning activity's processQuery.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Locale;

class DelayedCommandRunnable implements Runnable {

    final WaitingMessageListener listener;

    DelayedCommandRunnable(WaitingMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        listener.parent.owner.processQuery(listener.text.toLowerCase(new Locale(CEYDActivity.localeCode)), -1, -1, false);
    }
}
