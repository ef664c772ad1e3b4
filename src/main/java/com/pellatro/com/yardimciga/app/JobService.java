/*
 * Scheduled job that starts the speech work and keeps running: from Android 12 it enqueues a
 * one-time CSpeechWorker through WorkManager, and before that it starts CSpeechService, as a
 * foreground service from 8.0. It then registers a RestartBroadcastReceiver for RESTART_ACTION and
 * stores itself and its JobParameters in static fields, which finishJob uses to unregister the
 * receiver and end the job. When the scheduler stops the job, onStopJob sends RESTART_ACTION
 * before taking the receiver down.
 */
package com.pellatro.com.yardimciga.app;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {

    private static String TAG = "CYD";
    public static final String RESTART_ACTION = "com.pellatro.com.yardimciga.app";

    private static JobService instance = null;
    private static JobParameters jobParams = null;
    private static RestartBroadcastReceiver restartReceiver = null;

    private void registerRestartReceiver() {
        // A receiver left from an earlier run is unregistered before it is registered again, so
        // the one object is not registered twice.
        if (restartReceiver == null) {
            restartReceiver = new RestartBroadcastReceiver();
        } else {
            try {
                unregisterReceiver(restartReceiver);
            } catch (Exception ignored) {
            }
        }
        // Registration happens one second later, on a Handler bound to the calling thread's
        // Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(RESTART_ACTION);
                try {
                    // Not exported, so only broadcasts from this app reach it; if registering on
                    // the service fails, the application context is tried.
                    ContextCompat.registerReceiver(JobService.this, restartReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } catch (Exception e) {
                    try {
                        ContextCompat.registerReceiver(getApplicationContext(), restartReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    } catch (Exception except) {
                    }
                }
            }
        }, 1000);
    }

    public static void finishJob(Context context) {
        if (instance != null && jobParams != null) {
            try {
                instance.unregisterReceiver(restartReceiver);
            } catch (Exception e) {
            }
            // true asks the scheduler to reschedule the job; before onStartJob has run, finishJob
            // does nothing.
            instance.jobFinished(jobParams, true);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        final Intent intent = new Intent(this, CSpeechService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CSpeechWorker.class)
                    .addTag("CSPEECH_WORKER_TAG")
                    .build();

            WorkManager.getInstance(this).enqueue(workRequest);


        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        registerRestartReceiver();
        JobService.instance = this;
        JobService.jobParams = jobParams;
        // The job stays running until finishJob or the scheduler stops it (onStopJob).
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The broadcast goes out while restartReceiver is still registered; unregistering waits
        // one second so it can be delivered first.
        Intent intent = new Intent(RESTART_ACTION);
        sendBroadcast(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    unregisterReceiver(restartReceiver);
                } catch (Exception ignored) {
                }
            }
        }, 1000);
        // false tells the scheduler not to reschedule after this stop.
        return false;
    }
}
