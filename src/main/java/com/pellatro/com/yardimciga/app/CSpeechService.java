package com.pellatro.com.yardimciga.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

/**
 * The speech service: kept in the foreground, it speaks each message it is handed (extra
 * "message"; "type" tells what it is: a reminder type, "EMAIL", "WEB", or none for an SMS).
 */
public class CSpeechService extends Service {
    static final String CHANNEL_ID = "cspeech";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CEYDActivity.initialize(this);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(getString(R.string.app_name))
                .build();
        startForeground(1001, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message");
        if (message != null && !message.trim().isEmpty()) {
            String engine = CPreferences.getStringSynced("prefSpeechEngine", "3", false);
            if (!engine.equals("3"))
                new CSpeech().speakWithListener(this, engine, null, message, new CThreadListener(false));
            else
            new TTSSpeech(this, false, true, message, new CThreadListener(false), new Locale("tr", "TR"));
        }
        return START_STICKY;
    }
}
