/*
 * Holds a main-thread Handler so runOnUI can post a Runnable from any thread to run later on the
 * UI thread.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

class ClientPlayer extends Activity {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUI(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
