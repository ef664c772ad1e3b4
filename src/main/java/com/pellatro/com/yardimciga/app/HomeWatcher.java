/*
 * Watches the broadcast the system sends when it closes system dialogs and turns its "reason"
 * extra into listener callbacks: a home key press calls onError and the recent apps key calls
 * onComplete. setHomeListener must run before startWatch, because it creates the receiver; until
 * then startWatch and stopWatch do nothing. Registering and unregistering both use the Context
 * given to the constructor.
 */
package com.pellatro.com.yardimciga.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
    private CallbackListener homeListener;
    private IntentFilter filter;
    private static final String TAG = "hg";
    private InnerRecevier receiver;
    private Context context;

    //init HomeReceiver
    public HomeWatcher(Context context) {
        this.context = context;
        // The filter matches only this action, so the action check in onReceive always passes for
        // broadcasts delivered through startWatch.
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    //set listener
    public void setHomeListener(CallbackListener homeListener) {
        this.homeListener = homeListener;
        receiver = new InnerRecevier();
    }

    //start
    public void startWatch() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    //stop
    public void stopWatch() {
        if (receiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered, for example on a
                // second stopWatch; that exception is caught, so repeated stops do nothing.
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
    }

    class InnerRecevier extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        //callback
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(reasonKey);
                    if (reason != null) {
                        // Every reason is logged, but only homekey and recentapps reach the
                        // listener; globalactions and any other value stop here.
                        Log.e(TAG, "action:" + action + ",reason:" + reason);

                        if (homeListener != null) {

                            if (reason.equals(homeKeyValue)) {
                                homeListener.onError();
                            } else if (reason.equals(recentAppsValue)) {
                                homeListener.onComplete();
                            }
                        }
                    }
                }
            }
        }
    }

}
