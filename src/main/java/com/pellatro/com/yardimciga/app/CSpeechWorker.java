/*
 * Background job that starts CSpeechService as a foreground service on Android 8.0 (API 26) and
 * later. On older versions it starts nothing, and it reports success either way.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class CSpeechWorker extends Worker {
    private Context context;

    public CSpeechWorker (@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
        this.context = context;
    }

    @NonNull @Override
    public Result doWork(){
        Intent intent = new Intent(context, CSpeechService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }

        return Result.success();
    }
}
